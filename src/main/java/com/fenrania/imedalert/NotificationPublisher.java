/*
 * Shows, schedules and cancels notifications. scheduleNotification packs id, title and message
 * into a broadcast addressed to this receiver and sets an RTC alarm for the given date. When the
 * alarm fires, onReceive unpacks the extras and calls notify. notify builds the notification
 * through NotificationsProvider, which creates a channel where one is needed, and posts it under
 * the id. Tapping a notification opens MainActivity.
 */
package com.fenrania.imedalert;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenrania.util.DateOnly;

public class NotificationPublisher extends BroadcastReceiver {
    private static String NOTIFICATION_ID = "id";
    private static String NOTIFICATION_TITLE = "title";
    private static String NOTIFICATION_MESSAGE = "message";

    // show notification
    public static void notify(Context context, String title, String message, int id) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because the context may come from a broadcast receiver rather than
        // an activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags gives every notification the same tap PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder =
                NotificationsProvider.instance(context).createNotificationBuilder(context)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentIntent(intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id already shown replaces that notification.
        manager.notify(id, builder.build());
    }

    // schedule notification
    public static void scheduleNotification(Context context, DateOnly date, String title, String message, int id){
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NOTIFICATION_ID, id);
        notificationIntent.putExtra(NOTIFICATION_TITLE, title);
        notificationIntent.putExtra(NOTIFICATION_MESSAGE, message);
        // The id is the request code, so scheduling the same id again replaces that alarm and its
        // extras, while other ids keep their own alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set notification on device
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            manager.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
        } else {
            manager.setExact(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
        }
    }

    // cancel notification
    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only a notification already shown. An alarm scheduled under the same id stays
        // set.
        manager.cancel(id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String message = intent.getStringExtra(NOTIFICATION_MESSAGE);
        notify(context, title, message, id);
    }
}
