/*
 * Lets the user edit the alert phone number and the alarm repeat interval, both filled in from
 * DataApp when the screen opens. The interval is picked from a dialog offering 1 to 5 minutes and
 * is held only as the text of its own button. Save reads both values back, stores them with
 * DataApp.save and returns RESULT_OK. Cancel returns RESULT_CANCELED without storing anything.
 */
package com.fenrania.imedalert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class AlertSetupActivity extends OActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_alert_setup);

		setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
		setButtonOnClickListener(R.id.btnSave, new btnSaveListener());
        setButtonOnClickListener(R.id.btnAlertMinute, new btnAlertMinuteListener());

        DataApp app = new DataApp(getApplicationContext());
        setEditText(R.id.edtPhone, app.alertPhone);

        Button btnAlertMinute = (Button)findViewById(R.id.btnAlertMinute);
        // The button text is the only place this screen keeps the interval; Save parses it back
        // into an int.
        btnAlertMinute.setText(Integer.toString(app.alertMinute));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.alert_setup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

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

	private class btnSaveListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent resultIntent = new Intent();
			// The result is set before finish, so the caller sees RESULT_OK and refreshes its
			// labels.
			setResult(RESULT_OK, resultIntent);

			DataApp app = new DataApp(getApplicationContext());
            app.alertPhone = getEditText(R.id.edtPhone);

            Button btnAlertMinute = (Button)findViewById(R.id.btnAlertMinute);
            // The text is set only from the stored int or from the dialog's digits 1 to 5, so it
            // parses as an int.
            app.alertMinute = Integer.valueOf(btnAlertMinute.getText().toString());

            app.save();
			finish();
		}
	}

    private class btnAlertMinuteListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final CharSequence[] itemsAlertMinute = { "1", "2", "3", "4", "5" };

            AlertDialog.Builder builder = new AlertDialog.Builder(AlertSetupActivity.this);
            builder.setItems(itemsAlertMinute, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int item)
                {
                    // Checks the tapped index against the five entries before copying that digit
                    // to the button; the choice is not stored until Save.
                    if (item >= 0 && item < itemsAlertMinute.length)
                    {
                        String s = itemsAlertMinute[item].toString();
                        Button btnAlertMinute = (Button) findViewById(R.id.btnAlertMinute);
                        btnAlertMinute.setText(s);
                    }
                }
            });

            // Cancel only closes the dialog, and the button keeps its previous value.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }
}
