/*
 * Checks MainActivity's alert actions under Robolectric: texts to SMS contacts, the e-mail
 * chooser, the map link's number format, and the call button with one or several numbers. A
 * recording SmsManager shadow stores every multipart send as one string. setUp gives the location
 * service a fixed last known fix and grants location permission, so the link in each message is
 * predictable. Contacts are written straight into stored data before the screen launches, and each
 * permission test checks that nothing happens until the grant arrives.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.chooseItem;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.grant;
import static com.fenrania.imedalert.TestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Installs RecordingSmsManager in place of Robolectric's own SmsManager shadow for every test
 * here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlertSendTest.RecordingSmsManager.class)
public class AlertSendTest {

    /**
     * The device's SMS service: keeps every text sent, where Robolectric's own shadow keeps only the
     * last, and splits a text into parts of 160 characters.
     */
    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        /**
         * Static, so it outlives each shadow instance; setUp clears it before every test.
         */
        static final List<String> sent = new ArrayList<>();

        /**
         * Cuts the text every 160 characters: 160 characters give one part, 189 give parts of 160
         * and 29, and an empty text gives an empty list.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 160)
                parts.add(text.substring(i, Math.min(text.length(), i + 160)));
            return parts;
        }

        @Implementation
        protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            // Stores "number: part1|part2", so a test can compare number, content and split points
            // in one string.
            sent.add(destination + ": " + String.join("|", parts));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Makes SmsManager's default instance again, so that it is shadowed by the recorder even
        // when an earlier test of this sandbox made it.
        RobolectricInternals.performStaticInitialization(SmsManager.class);
        // The coordinates are static in DataApp and would carry over from an earlier test, so they
        // are zeroed before launch copies in the fix below.
        RecordingSmsManager.sent.clear();
        DataApp.latitude = 0;
        DataApp.longitude = 0;
        // 48.85, 2.35 becomes the GPS last known location, which startLocation copies into DataApp
        // at launch because location permission is granted.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void contact(String name, String phone, String email, boolean call, boolean sms, boolean mail) {
        // Each call loads stored data, appends one contact with the given channels and saves, so
        // contacts accumulate across calls.
        DataApp app = data();
        DataContact contact = new DataContact();
        contact.name = name;
        contact.phone = phone;
        contact.email = email;
        contact.forCall = call;
        contact.forSMS = sms;
        contact.forEmail = mail;
        app.contacts.add(contact);
        app.save();
    }

    @Test
    public void sendAlertTextsTheSmsContactsAndMailsTheProfile() {
        DataApp app = data();
        // Seven characters repeated 20 times make 140; with the 49-character map link, the text is
        // 189 long and must be split.
        app.sms = "Help me".repeat(20);
        app.emailSubject = "Emergency";
        app.patient.name.first = "Ann";
        app.save();
        contact("A", "5550101", "", false, true, false);
        contact("B", "5550102", "", false, true, false);
        // Marked for SMS but with no number, so no text should go to it.
        contact("No phone", "", "", false, true, false);
        contact("C", "", "c@example.com", false, false, true);
        grant(Manifest.permission.SEND_SMS);
        MainActivity main = launch();

        click(main, R.id.btnSendAlert);

        String text = "Help me".repeat(20) + " http://maps.google.com/maps?q=48.850000,2.350000";
        // The expected split falls at 160, matching divideMessage in the recorder.
        text = text.substring(0, 160) + "|" + text.substring(160);
        assertEquals(List.of("5550101: " + text, "5550102: " + text), RecordingSmsManager.sent);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real e-mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] { "c@example.com" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Emergency", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Name: Ann"));
        assertTrue(body.contains("48.850000,2.350000"));
    }

    @Test
    public void theMapLinkKeepsADecimalPointInAnyLocale() {
        contact("A", "5550101", "", false, true, false);
        grant(Manifest.permission.SEND_SMS);
        Locale locale = Locale.getDefault();
        // German formatting writes decimals with a comma; the check below requires a point and six
        // places.
        Locale.setDefault(Locale.GERMANY);
        try {
            click(launch(), R.id.btnSendAlert);
        } finally {
            Locale.setDefault(locale);
        }

        assertTrue(RecordingSmsManager.sent.get(0).endsWith("?q=48.850000,2.350000"));
    }

    @Test
    public void sendAlertAsksForSmsPermissionFirst() {
        contact("A", "5550101", "", false, true, false);
        MainActivity main = launch();

        click(main, R.id.btnSendAlert);
        assertTrue(RecordingSmsManager.sent.isEmpty());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        grant(Manifest.permission.SEND_SMS);
        // Code 1002 is MainActivity's SMS request code; the rerun sends the one text.
        main.onRequestPermissionsResult(1002, new String[] { Manifest.permission.SEND_SMS },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(1, RecordingSmsManager.sent.size());
    }

    @Test
    public void callContactCallsOneAtOnceAndOffersSeveral() {
        contact("A", "5550101", "", true, false, false);
        grant(Manifest.permission.CALL_PHONE);
        MainActivity main = launch();

        click(main, R.id.btnCallContact);
        assertEquals("tel:5550101", shadowOf(main).getNextStartedActivity().getDataString());

        // Added while the screen is open. onCallContact reads the list anew, so the second tap
        // sees two numbers and shows a chooser instead of calling.
        contact("B", "5550102", "", true, false, false);
        click(main, R.id.btnCallContact);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Index 1 picks the second number in the chooser.
        chooseItem(1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550102", call.getDataString());
    }

    @Test
    public void callContactAsksForCallPermissionFirst() {
        contact("A", "5550101", "", true, false, false);
        MainActivity main = launch();

        click(main, R.id.btnCallContact);
        // Without CALL_PHONE nothing dials; the permission request comes instead.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
