/*
 * Creates notification channels and posts two kinds of notification: auto-cancelling push messages
 * under a fixed id, and an ongoing location notification. The location notification is passed to
 * LocationService.startForeground to keep that service in the foreground. Both paths build the
 * notification through createNotificationBuilder, with a PendingIntent that opens the given
 * activity intent. Each registers its channel before posting, on every call. On API 26 and later a
 * notification posted to a channel that does not exist is not displayed, so this order matters.
 */
package de.evrovel.deliveryinformation.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.location.LocationService;

public class NotificationHelper {

    // Notification Channel IDs
    private static final String LOCATION_NOTIFICATION_CHANNEL_ID = "notification_channel_location_notifications";
    private static final String PUSH_NOTIFICATION_CHANNEL_ID = "notification_channel_push_notifications";

    private static final String LOCATION_NOTIFICATION_CHANNEL_NAME = "ePod GPS Location";
    private static final String PUSH_NOTIFICATION_CHANNEL_NAME = "Push Notifications";

    /**
     * A fixed id means posting again replaces the earlier notification, so only one push
     * notification is visible at a time. The location id is also what the duplicate check in
     * showLocationNotification looks for.
     */
    private static final int PUSH_NOTIFICATION_NOTIFICATION_ID = 1;
    private static final int LOCATION_NOTIFICATION_NOTIFICATION_ID = 2;

    /**
     * Request code 0 is used for every call. With FLAG_UPDATE_CURRENT, a new intent that matches
     * an existing one replaces its extras. FLAG_IMMUTABLE keeps the extras from being changed by
     * the receiver.
     */
    public static PendingIntent createNotificationPendingIntent(Context context, Intent callingIntent) {
        return PendingIntent.getActivity(
                context,
                0,
                callingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * The channel id only takes effect on API 26 and later. FOREGROUND_SERVICE_IMMEDIATE asks the
     * system to show a foreground service notification at once instead of delaying it.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String title, String content, PendingIntent pendingNotificationIntent, String channelId) {
        return new NotificationCompat.Builder(context, channelId)
                .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingNotificationIntent);
    }

    /**
     * Does nothing below API 26, where channels do not exist. Lights are switched off for the
     * channel, and a null NotificationManager is skipped without error.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName, int notificationImportance) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, notificationImportance);
            notificationChannel.enableLights(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts nothing if the NotificationManager is unavailable.
     */
    public static void showNotification(NotificationCompat.Builder notificationBuilder, Context context, int notificationId) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    public static void showPushNotification(Context applicationContext, Intent callingIntent, String title, String message) {
        NotificationCompat.Builder notificationBuilder = NotificationHelper.createNotificationBuilder(
                applicationContext,
                title,
                message,
                NotificationHelper.createNotificationPendingIntent(
                        applicationContext,
                        callingIntent
                ),
                PUSH_NOTIFICATION_CHANNEL_ID
        );
        // Tapping the notification dismisses it.
        notificationBuilder.setAutoCancel(true);

        // Below API 24 the importance is 0, but createNotificationChannel does nothing below API
        // 26, so that value never reaches a channel.
        createNotificationChannel(
                applicationContext,
                PUSH_NOTIFICATION_CHANNEL_ID,
                PUSH_NOTIFICATION_CHANNEL_NAME,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : 0);
        showNotification(
                notificationBuilder,
                applicationContext,
                PUSH_NOTIFICATION_NOTIFICATION_ID
        );
    }

    public static void showLocationNotification(Context applicationContext, Intent callingIntent, LocationService locationService) {
        int notificationImportance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_MAX : 0;

        NotificationManager notificationManager = getNotificationManager(applicationContext);
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        // The location notification is already shown
        for (StatusBarNotification notification: notifications) {
            // Returning early avoids rebuilding and restarting the foreground notification when
            // this is called again while it is still shown.
            if (notification.getId() == LOCATION_NOTIFICATION_NOTIFICATION_ID) {
                return;
            }
        }

        NotificationCompat.Builder notificationBuilder = NotificationHelper.createNotificationBuilder(
                applicationContext,
                LanguageService.INSTANCE.getLocalizedResourcesForCurrentLocale(applicationContext).getString(R.string.tour_tracking_service_running_title),
                LanguageService.INSTANCE.getLocalizedResourcesForCurrentLocale(applicationContext).getString(R.string.tour_tracking_service_running_message),
                NotificationHelper.createNotificationPendingIntent(
                        applicationContext,
                        callingIntent
                ),
                LOCATION_NOTIFICATION_CHANNEL_ID
        );
        // Ongoing keeps the user from swiping the location notification away while tracking runs.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true);
        createNotificationChannel(
                applicationContext,
                LOCATION_NOTIFICATION_CHANNEL_ID,
                LOCATION_NOTIFICATION_CHANNEL_NAME,
                notificationImportance
        );
        // startForeground posts the notification under the location id and marks the service as
        // foreground, so no separate showNotification call is needed.
        locationService.startForeground(
                LOCATION_NOTIFICATION_NOTIFICATION_ID,
                notificationBuilder.build()
        );
    }

    /**
     * Cancels the notifications this app has posted through the manager.
     */
    public static void removeAllNotifications(Context context) {
        getNotificationManager(context).cancelAll();
    }
}
