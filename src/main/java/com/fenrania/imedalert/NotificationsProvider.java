/*
 * Lazily created singleton that hands out notification builders. On Android O and later it first
 * registers a notification channel; below O it uses the builder constructors that take no channel.
 * The ids of channels it has created are remembered, so each channel is registered once per
 * process. The Context given to instance is not kept.
 */
package com.fenrania.imedalert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NotificationsProvider {
    private static final String TAG = NotificationsProvider.class.getSimpleName();
    private static final String BASE_NOTIFICATION_CHANNEL = "BASE_NOTIFICATION_CHANNEL";

    /**
     * Static, so one provider and its list of created channels last for the whole process.
     */
    private static NotificationsProvider instance;

    /**
     * Channel ids already registered by this instance. It is read and written only inside the
     * synchronized createNotificationChannel.
     */
    private List<String> notificationChannelsIds = new ArrayList<>();

    private NotificationsProvider(final Context context) {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized NotificationsProvider instance(final Context context) {
        if (instance == null) {
            instance = new NotificationsProvider(context);
        }
        return instance;
    }

    public NotificationCompat.Builder createNotificationBuilder(final Context context) {
        return createNotificationBuilder(context, BASE_NOTIFICATION_CHANNEL);
    }

    public NotificationCompat.Builder createNotificationBuilder(final Context context,
                                                                final String channelId) {
        if (needNotificationChannel()) {
            createNotificationChannel(context, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        }
        // Below O the channelId argument is ignored.
        return needNotificationChannel() ?
                new NotificationCompat.Builder(context, channelId) :
                new NotificationCompat.Builder(context);
    }

    /**
     * Variant using the framework Notification.Builder with a chosen importance.
     */
    public Notification.Builder createNotificationBuilder(final Context context,
                                                          final String channelId,
                                                          final int importance) {
        if (needNotificationChannel()) {
            createNotificationChannel(context, channelId, importance);
        }
        return needNotificationChannel() ?
                new Notification.Builder(context, channelId) :
                new Notification.Builder(context);
    }

    private boolean needNotificationChannel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private synchronized void createNotificationChannel(final Context context,
                                                        final String channelId,
                                                        final int importance) {
        // The early return means a later call for the same channel id cannot change the importance
        // set by the first call.
        if (notificationChannelsIds.contains(channelId)) {
            Log.d(TAG, "notification channel with name '" + channelId + "' already exists");
            return;
        }
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id also serves as the name shown to the user.
        final NotificationChannel mChannel = new NotificationChannel(channelId, channelId, importance);
        mNotificationManager.createNotificationChannel(mChannel);
        Log.d(TAG, "create notification channel : " + mChannel.getId()
                + " importance : " + importance);
        notificationChannelsIds.add(channelId);
    }
}
