/*
 * Runs the app's home screen. Each editor button starts its screen for a result, and every return
 * rebuilds the summary from a freshly loaded DataApp. On creation it also reschedules the reminder
 * notification. Once location permission is granted, it feeds GPS fixes into DataApp's static
 * latitude and longitude, which the alert texts read. Sending the alert and calling a contact each
 * check a runtime permission first; when it is missing they request it and stop, and
 * onRequestPermissionsResult calls the same method again after a grant. startLocation registers
 * the location listener and onDestroy removes it.
 */
package com.fenrania.imedalert;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.fenrania.imedalert.google_drive.SyncActivity;
import com.fenrania.util.DateOnly;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Main screen: shows the profile summary, opens each editor, sets the blood type and sends the
 * alert to the emergency contacts.
 */
public class MainActivity extends OActivity {

    /**
     * Request codes for the three runtime permissions. onRequestPermissionsResult switches on them
     * to resume the action that asked, and the tests pass 1001 and 1002 directly.
     */
    private static final int PERMISSION_CALL = 1001;
    private static final int PERMISSION_SMS = 1002;
    private static final int PERMISSION_LOCATION = 1003;
    /**
     * Id handed to NotificationPublisher with the reminder date and texts.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Keeps DataApp's location current, so the map link of the alert points at the device.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // These fields are static, so any DataApp built later, such as the one onSendAlert
            // creates, sees the newest fix. startLocation also calls this method directly with the
            // last known fix.
            DataApp.latitude = location.getLatitude();
            DataApp.longitude = location.getLongitude();
        }

        // Status and provider changes are ignored; when GPS is turned off, the last coordinates
        // stay in DataApp.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Runs again whenever the activity is recreated, so the reminder is rescheduled and the
     * location permission checked on every creation. update() comes last and only reads stored
     * data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        setButtonOnClickListener(R.id.btnPatient, new btnOpenListener(PatientActivity.class));
        setButtonOnClickListener(R.id.btnDoctor, new btnOpenListener(DoctorActivity.class));
        setButtonOnClickListener(R.id.btnAllergies, new btnOpenListener(AllergiesActivity.class));
        setButtonOnClickListener(R.id.btnMedications, new btnOpenListener(MedicationsActivity.class));
        setButtonOnClickListener(R.id.btnHistories, new btnOpenListener(HistoriesActivity.class));
        setButtonOnClickListener(R.id.btnContacts, new btnOpenListener(ContactsActivity.class));
        setButtonOnClickListener(R.id.btnNote, new btnOpenListener(NoteActivity.class));
        setButtonOnClickListener(R.id.btnAlert, new btnOpenListener(AlertActivity.class));
        setButtonOnClickListener(R.id.btnSync, new btnOpenListener(SyncActivity.class));
        setButtonOnClickListener(R.id.btnBloodType, new btnBloodTypeListener());
        setButtonOnClickListener(R.id.btnSendAlert, new btnSendAlertListener());
        setButtonOnClickListener(R.id.btnCallContact, new btnCallContactListener());

        scheduleReminder();
        checkLocationPermission();
        update();
    }

    @Override
    protected void onDestroy() {
        // Stops the GPS updates requested in startLocation. Without this, the anonymous listener,
        // which holds a reference to this activity, would stay registered after the screen is
        // gone.
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    /**
     * Every screen opened from here may have changed the data, so any return reads it again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked, so a Cancel from an editor also triggers the
        // reload.
        update();
    }

    /**
     * Builds a new DataApp from the application context on each call instead of keeping one, so
     * values saved by other screens since the last draw show up here.
     */
    private void update() {
        DataApp app = new DataApp(getApplicationContext());
        setTextView(R.id.txtPatientName, app.patient.name.displayName());
        setTextView(R.id.txtPatient, app.patient.getDisplayString());
        setTextView(R.id.txtBloodType, "Blood Type: " + app.bloodType);
        setTextView(R.id.txtDoctor, app.doctor.getDisplayString());
        setTextView(R.id.txtAllergies, app.getAllergyList());
        setTextView(R.id.txtMedications, app.getMedicationList());
        setTextView(R.id.txtHistories, app.getHistoryList());
    }

    /**
     * The id must name a TextView in activity_main, or the cast fails.
     */
    private void setTextView(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * An unset or past reminder date moves to today plus notifyInterval days. It is saved without
     * stamping a change, so the sync dates stay as they are.
     */
    private void scheduleReminder() {
        DataApp app = new DataApp(getApplicationContext());
        // getTimeInMillis is local midnight at the start of the stored date, so a reminder dated
        // today already counts as past once the day has begun, and is moved on. With
        // notifyInterval 7, an unset or past date becomes the date seven days from now.
        if (app.notifyDate.isZero() || app.notifyDate.getTimeInMillis() < System.currentTimeMillis()) {
            Calendar c = Calendar.getInstance();
            // Calendar rolls over month and year ends: day 28 of a 30-day month plus 7 days gives
            // day 5 of the next month. DateOnly then drops the time of day.
            c.add(Calendar.DAY_OF_MONTH, app.notifyInterval);
            app.notifyDate = new DateOnly(c);
            app.save(false);
        }
        // Runs on every creation with the same NOTIFICATION_ID; when the stored date still lies
        // ahead, it is passed on unchanged.
        NotificationPublisher.scheduleNotification(this, app.notifyDate, app.notifyTitle, app.notifyText, NOTIFICATION_ID);
    }

    private void checkLocationPermission() {
        // Without the permission, the answer comes back through onRequestPermissionsResult with
        // PERMISSION_LOCATION, which starts the updates only on a grant. A denial leaves DataApp's
        // coordinates as they were.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION);
        else
            startLocation();
    }

    /**
     * Takes the last known fix at once, then follows the GPS while this screen lives.
     */
    private void startLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Null when GPS has no fix yet; the coordinates then stay unchanged until the first update
        // arrives.
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null)
            locationListener.onLocationChanged(location);
        // Asks for GPS updates at most every 60000 ms (one minute) with no minimum distance,
        // delivered to locationListener.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener);
    }

    /**
     * Each request here asks for one permission, so only the first result is looked at. A grant
     * reruns the method that asked, which now passes its own permission check; a denial does
     * nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, and is taken as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;

        switch (requestCode) {
            case PERMISSION_CALL:
                onCallContact();
                break;
            case PERMISSION_SMS:
                onSendAlert();
                break;
            case PERMISSION_LOCATION:
                startLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Texts the SMS message to every SMS contact, then opens an e-mail to the e-mail contacts.
     * Asks for SEND_SMS first; the grant calls back in here.
     */
    public void onSendAlert() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, PERMISSION_SMS);
            return;
        }

        DataApp app = new DataApp(getApplicationContext());
        // The same parts list goes to every number. Passing null for the sent and delivery intents
        // means no report of success or failure comes back.
        SmsManager smsManager = SmsManager.getDefault();
        // A text longer than one SMS is sent in parts.
        ArrayList<String> parts = smsManager.divideMessage(app.getSMSMessage());
        // getSMSList holds the numbers to text; in the tests, a contact marked for SMS but with no
        // phone gets no text.
        for (String phone : app.getSMSList())
            smsManager.sendMultipartTextMessage(phone, null, parts, null, null);

        // The e-mail only goes out through an app the user picks in the chooser; with no e-mail
        // contacts, no chooser opens.
        ArrayList<String> emails = app.getEmailList();
        if (!emails.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, emails.toArray(new String[emails.size()]));
            intent.putExtra(Intent.EXTRA_SUBJECT, app.emailSubject);
            // Html.fromHtml turns the HTML body into styled text, to match the text/html type set
            // above.
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(app.getEmailBody()));
            startActivity(Intent.createChooser(intent, "Send e-mail"));
        }
    }

    /**
     * Calls the one call contact at once, or offers a chooser when there are several. Asks for
     * CALL_PHONE first; the grant calls back in here.
     */
    public void onCallContact() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_CALL);
            return;
        }

        // Reads the call list fresh on each tap, so contacts saved since this screen opened are
        // offered. It is final so the dialog listener can use it. With no numbers, nothing
        // happens.
        final ArrayList<String> phones = new DataApp(getApplicationContext()).getCallList();
        if (phones.size() == 1) {
            call(phones.get(0));
        } else if (phones.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Choose a phone number")
                    .setItems(phones.toArray(new String[phones.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int position) {
                                    // Keeps the chosen position inside the list before indexing
                                    // it.
                                    if (position >= 0 && position < phones.size()) {
                                        call(phones.get(position));
                                    }
                                }
                            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * ACTION_CALL starts the call without a further confirmation and needs CALL_PHONE, which
     * onCallContact checks before any path reaches here.
     */
    private void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    //-----------------------------------------------------------------------------
    //
    //	Button listeners
    //

    /**
     * Opens one screen with request code 1; its return refreshes the summary.
     */
    private class btnOpenListener implements View.OnClickListener {
        private Class<?> screen;

        btnOpenListener(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // The "caller" extra carries the class name from this activity's own launch intent,
            // for the opened screen to read.
            Intent intent = new Intent(MainActivity.this, screen);
            intent.putExtra("caller", getIntent().getComponent().getClassName());
            // Every editor uses request code 1; onActivityResult does not tell them apart and just
            // redraws.
            startActivityForResult(intent, 1);
        }
    }

    private class btnBloodTypeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The eight ABO and Rh types; the tapped index picks the text to store.
            final CharSequence[] itemsBloodType = { "A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-" };

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setItems(itemsBloodType, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item >= 0 && item < itemsBloodType.length) {
                        DataApp app = new DataApp(getApplicationContext());
                        // toString turns the CharSequence choice into the String field; for
                        // example, index 4 stores "AB+".
                        app.bloodType = itemsBloodType[item].toString();
                        app.save();
                        // Redraws the summary so the Blood Type line shows the new value at once,
                        // since this dialog does not pass through onActivityResult.
                        update();
                    }
                }
            });

            // Cancel keeps the stored blood type.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Button taps go through onSendAlert and onCallContact, the same methods the permission
     * callback reruns after a grant, so a tap and a late grant take one path.
     */
    private class btnSendAlertListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onSendAlert();
        }
    }

    private class btnCallContactListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onCallContact();
        }
    }
}
