/*
 * Shows an alert screen whose buttons open the setup screen, close this screen with a cancelled
 * result, call the stored alert number, and switch a repeating alarm sound on or off. The alarm is
 * a Runnable posted on a Handler. Each run plays a bundled sound and posts itself again after the
 * interval in minutes taken from DataApp. startAlert and stopAlert build and tear down the
 * MediaPlayer and Handler, and the alarmOn flag gates the loop. All three are static, so an alarm
 * started by one instance of this screen is still seen by the next one.
 */
package com.fenrania.imedalert;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class AlertActivity extends OActivity
{
	/**
	 * Request code for the CALL_PHONE permission prompt; onRequestPermissionsResult matches on it
	 * to retry onCall once the user grants access.
	 */
	private static final int PERMISSION_CALL = 1001;

	/**
	 * Static alarm state shared by every instance of this screen: alarmOn gates the repeating
	 * Runnable, mp is the player it restarts, and handler holds its pending callbacks; stopAlert
	 * clears all three together.
	 */
	private static boolean alarmOn;
    private static MediaPlayer mp;
    private static Handler handler;

	/**
	 * Repeats the alarm: each run plays the sound and posts itself again, e.g. alertMinute 3 gives
	 * 3 * 60000 = 180000 ms between plays.
	 */
	private Runnable runnable = new Runnable()
	{
	    public void run()
	    {
	        // Checking all three lets a run that happens after stopAlert exit without touching a
	        // released player or posting again.
	        if(mp != null && handler != null && alarmOn)
	        {
	            // Calling start again after the sound has finished plays it from the beginning.
	            mp.start();
	            DataApp app = new DataApp(getApplicationContext());
	            // The interval comes from a new DataApp on each pass rather than from a value kept
	            // when the alarm started.
	            handler.postDelayed(this, app.alertMinute * 60000);
	        }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_alert);
		
		setButtonOnClickListener(R.id.btnSetup, new btnSetupListener());
		setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
		setButtonOnClickListener(R.id.btnCall, new btnCallListener());
		setButtonOnClickListener(R.id.btnAlarm, new btnStartAlarmListener());

		// Watches the call state, so the end of a call placed from here brings the app back.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);

        // Labels the call button with the stored number and the alarm button from the static flag,
        // which may already be on from an earlier instance.
        update();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.alert, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings item is consumed with no further action; other items go to the base class.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Closes the screen and reports RESULT_CANCELED to the activity that started it for a result.
	 */
	private class btnCancelListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}
	
	private class btnSetupListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{			
			Intent intent = new Intent(AlertActivity.this, AlertSetupActivity.class);
			intent.putExtra("caller", getIntent().getComponent().getClassName());

			// Request code 1 is what onActivityResult checks before refreshing the labels.
			startActivityForResult(intent, 1);
		}
	}
	
    private class btnStartAlarmListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // Toggles on the shared static flag, so a second press stops the alarm started by
                // the first.
                if (alarmOn)
                    stopAlert();
                else
                    startAlert();
            }
            catch(Exception exc)
            {
            }
        }
    }

    private class btnCallListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onCall();
        }
    }

    private void update()
    {
        DataApp app = new DataApp(getApplicationContext());
        Button btnCall = (Button)findViewById(R.id.btnCall);
        // The number is shown as stored, so an empty number gives the label "Call ".
        btnCall.setText("Call " + app.alertPhone);
        updateAlarm();
    }

    private void updateAlarm()
    {
        Button btnAlarm = (Button)findViewById(R.id.btnAlarm);
        btnAlarm.setText(alarmOn ? "Stop Alarm" : "Start Alarm");
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a saved setup (RESULT_OK with request code 1) refreshes; cancelling setup leaves
		// the labels as they were.
		if(resultCode == RESULT_OK && requestCode == 1)
		{		
            update();
		}
	}

    private void startAlert()
    {
        // Stopping first releases any player and pending callbacks from an earlier start, so
        // repeated starts do not stack loops.
        stopAlert();

        mp = MediaPlayer.create(this, R.raw.alert);
        handler = new Handler();
        // A 1 ms delay makes the first play happen almost at once, through the same Runnable that
        // schedules the repeats.
        handler.postDelayed(runnable, 1);

        // The flag is set after posting, but the Runnable runs later from this thread's message
        // queue, so it already sees alarmOn true on its first pass.
        alarmOn = true;
        updateAlarm();
    }

    private void stopAlert()
    {
        if(mp != null)
        {
            // stop is called only while playing; release frees the player in either case, and
            // clearing mp makes the Runnable's null check end the loop.
            if(mp.isPlaying())
                mp.stop();
            mp.release();

            mp = null;
        }

        if(handler != null)
        {
            // Passing null removes every pending callback and message on this handler, including
            // the posted Runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        alarmOn = false;
        updateAlarm();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case PERMISSION_CALL:
                // The result array can be empty, so its length is checked before the first entry
                // is read; only a grant retries the call.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onCall();
                }
                break;
            default:
                break;
        }
    }

    public void onCall()
    {
        // Without CALL_PHONE it asks for the permission and returns; a grant arrives in
        // onRequestPermissionsResult, which calls onCall again.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL);
        else
        {
            DataApp app = new DataApp(getApplicationContext());
            // An empty stored number places no call.
            if(!app.alertPhone.isEmpty())
            {
                // ACTION_CALL starts the call directly, which is why the CALL_PHONE check above is
                // needed.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + app.alertPhone));
                startActivity(intent);
            }
        }
    }

    /**
     * OFFHOOK marks a call in progress; the next IDLE then relaunches the app's launch activity
     * and clears the mark, so later idle reports with no call between them do nothing.
     */
    private class PhoneCallListener extends PhoneStateListener
    {
        private boolean isPhoneCalling = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            if(TelephonyManager.CALL_STATE_OFFHOOK == state)
            {
                isPhoneCalling = true;
            }

            if(TelephonyManager.CALL_STATE_IDLE == state)
            {
                if(isPhoneCalling)
                {
                    Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    // CLEAR_TOP finishes any activities above an existing instance of the launch
                    // activity rather than stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    isPhoneCalling = false;
                }
            }
        }
    }
}
