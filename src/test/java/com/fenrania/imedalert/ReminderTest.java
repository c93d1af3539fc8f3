/*
 * Checks the reminder alarm: launching the app stores a notify date and schedules an RTC alarm for
 * it, and firing that alarm posts a notification that opens the main screen. alarm() reads the
 * next scheduled alarm from Robolectric's shadow AlarmManager. Other tests check that a stored
 * future date is kept, a past one is moved past the present, and reminders with different ids hold
 * separate alarms.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.idle;
import static com.fenrania.imedalert.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenrania.util.DateOnly;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void startSchedulesTheReminderAndItsAlarmPostsTheNotification() throws Exception {
        launch();

        Calendar ahead = Calendar.getInstance();
        // With no stored date, the expected reminder falls 90 days from today.
        ahead.add(Calendar.DAY_OF_MONTH, 90);
        DateOnly expected = new DateOnly(ahead);
        assertTrue(data().getData("data.xml").contains("<notifydate>" + expected + "</notifydate>"));
        // The launch's own write of the notify date leaves the change date at 0.
        assertEquals(0, data().getChangedDateFile());
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);

        // Fires the alarm's PendingIntent; idle then runs the broadcast that posts the
        // notification.
        alarm.operation.send();
        idle();

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        DataApp app = data();
        assertEquals(app.notifyTitle, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.notifyText, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aStoredFutureDateIsKeptAndAPastOneMoved() {
        DataApp app = data();
        // A date far ahead is kept as stored and the alarm is set for its start.
        app.notifyDate.fromString("2999-01-31");
        app.save();
        launch();
        assertEquals(app.notifyDate, data().notifyDate);
        assertEquals(app.notifyDate.getTimeInMillis(), alarm().triggerAtTime);

        app = data();
        // A past date must be replaced by one later than now.
        app.notifyDate.fromString("2000-01-31");
        app.save();
        launch();
        assertTrue(data().notifyDate.getTimeInMillis() > System.currentTimeMillis());
    }

    @Test
    public void remindersWithTheirOwnIdsKeepTheirOwnAlarms() {
        DateOnly first = new DateOnly();
        first.fromString("2999-01-31");
        DateOnly second = new DateOnly();
        second.fromString("2999-02-28");
        // Ids 1 and 2 differ, so the second schedule must not take the first one's place.
        NotificationPublisher.scheduleNotification(context(), first, "First", "one", 1);
        NotificationPublisher.scheduleNotification(context(), second, "Second", "two", 2);

        assertEquals(2, shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().size());
    }
}
