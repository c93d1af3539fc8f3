/*
 * Drives AlertActivity under Robolectric with a fake ten-second sound and a main looper whose
 * clock the tests advance by hand. One test sets a replay interval on the setup screen, then
 * checks when the alarm plays, pauses, plays again and stays silent once stopped. The other
 * follows a call from the permission request to the dialed number, and back to MainActivity when
 * the phone goes idle.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.back;
import static com.fenrania.imedalert.TestSupport.chooseItem;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.grant;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.open;
import static com.fenrania.imedalert.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    @Before
    public void setUp() {
        // The device plays the alert sound for ten seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Reads AlertActivity's private static player field "mp" by reflection; a null player counts
     * as not playing.
     */
    private static boolean playing() {
        MediaPlayer player = ReflectionHelpers.getStaticField(AlertActivity.class, "mp");
        return player != null && player.isPlaying();
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due, so delayed
     * replays fire without real waiting.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void alarmReplaysAtTheSetUpIntervalUntilStopped() {
        AlertActivity alert = open(launch(), R.id.btnAlert, AlertActivity.class);
        AlertSetupActivity setup = open(alert, R.id.btnSetup, AlertSetupActivity.class);
        click(setup, R.id.btnAlertMinute);
        // Picks the third entry of the list that the minute button opens.
        chooseItem(2);
        click(setup, R.id.btnSave);
        back(setup, alert);

        click(alert, R.id.btnAlarm);
        assertEquals("Stop Alarm", text(alert, R.id.btnAlarm));
        // Timeline in simulated seconds: playing at 1, done by 16 since the sound lasts ten, still
        // silent at 176, and playing again at 181. The replay therefore comes between 176 and 181
        // seconds after the start.
        wait(1);
        assertTrue(playing());
        wait(15);
        assertFalse(playing());
        wait(160);
        assertFalse(playing());
        wait(5);
        assertTrue(playing());

        // After the stop, 200 more seconds pass, longer than the gap seen above, with no replay.
        click(alert, R.id.btnAlarm);
        assertEquals("Start Alarm", text(alert, R.id.btnAlarm));
        wait(200);
        assertFalse(playing());
    }

    @Test
    public void callAsksForThePermissionThenCallsAndTheAppComesBackAfterTheCall() {
        AlertActivity alert = open(launch(), R.id.btnAlert, AlertActivity.class);
        assertEquals("Call 911", text(alert, R.id.btnCall));

        // The first tap only requests CALL_PHONE; no call intent is started yet.
        click(alert, R.id.btnCall);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(alert).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(alert).getNextStartedActivity().getAction());

        grant(Manifest.permission.CALL_PHONE);
        // Delivers the grant by calling the callback directly with request code 1001.
        alert.onRequestPermissionsResult(1001, new String[] { Manifest.permission.CALL_PHONE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        Intent call = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());

        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // Going off-hook and then idle marks a finished call; wait(0) runs the queued work, after
        // which the activity has started MainActivity.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        wait(0);
        Intent back = shadowOf(alert).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }
}
