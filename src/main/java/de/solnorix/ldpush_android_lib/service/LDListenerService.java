/*
 * Turns a received push message into a system notification and opens a chosen activity when it is
 * tapped. onMessageReceived hands a non-empty data map to showNotification. That method reports
 * the push id, builds an intent to the activity class stored in LDPushSharedPreferencesService (or
 * the app's launcher intent), and copies every "ldpush_"-prefixed entry onto it as an extra. It
 * can also download a "rich_notification_url" image, which by default happens only on Wi-Fi, and
 * then posts the notification under one fixed id on a default-importance channel.
 * getRichNotificationImageFromUrl reports success through the isRichNotificationImageSet field,
 * which showNotification reads right after the call.
 */
package de.solnorix.ldpush_android_lib.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.provider.PushResponseProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.slf4j.Logger;

/*
 * Receives push messages and shows them as notifications.
 */
public class LDListenerService{

    /**
     * The builder and the channel created on Android 8+ both use this id, so the notification is
     * posted into that channel.
     */
    private static final String channelId = "notification_channel_push_notifications";

    private static final String channelName = "Push Notifications";

    /**
     * Every push is posted with this same id and no tag, so a new notification replaces the one
     * already shown.
     */
    public static final int NOTIFICATION_ID = 1;

    public static final String kConstantTrueKey = "true";

    private static Logger LOG = LDPushConstants.LOG;

    private PushResponseProvider mPushResponseProvider = new PushResponseProvider();

    /**
     * getRichNotificationImageFromUrl sets this on download success or failure, and
     * showNotification reads it right after that call. It is instance state, so it is shared by
     * all calls on this listener.
     */
    private boolean isRichNotificationImageSet;

    private Map<String, String> mData;



    /*
    handles a received message; a data payload with the keys
    push_id
    title
    body
    is shown as notification.
     */
    public void onMessageReceived(RemoteMessage message, Context context) {
        // Both calls have empty bodies in LDPushService, so their only effect here is creating
        // that singleton if needed.
        LDPushService.getInstance().loadNativeLibraries();

        LDPushService.getInstance().initializeKeychainAndDatabase();

        LOG.info("From: " + message.getFrom());

        // Only a non-empty data map produces a notification; a message carrying just a
        // notification part is logged and nothing more.
        if (message.getData().size() > 0) {
            LOG.info("Message data payload: " + message.getData());

            mData =  message.getData();

            showNotification(mData, context);
        }

        if (message.getNotification() != null) {
            LOG.info("Message Notification Body: " + message.getNotification().getBody());
        }

    }

    /**
     * The match is exact and case-sensitive: "true" gives true, while "True", "1" or "yes" give
     * false.
     */
    public static boolean booleanFromString(String booleanAsStringToConvert) {
        return booleanAsStringToConvert.equals(kConstantTrueKey);
    }

    public void showNotification(Map<String, String> data, Context context) {

        // Missing keys yield null, and a null title or body is passed to the builder unchanged.
        String pushId = data.get("push_id");
        String title = data.get("title");
        String message = data.get("body");
        Intent intent = null;

        // The receipt is reported first, before the intent and notification are built.
        mPushResponseProvider.didReceiveNotification(pushId);

        /*
         handle click via intent to the push activity stored in the shared preferences
          */

        // start push activity with all data set by the solnorix containers as extras.


        try {
            // The getter returns "" when no class name was ever stored; an empty or unknown name
            // ends in the ClassNotFoundException branch below.
            String pushActivityClassName = LDPushSharedPreferencesService.getInstance(context).getPushActivityClassName();
            System.out.println("Activity Class will be called on click of notification"+ pushActivityClassName);
            intent = new Intent(context, Class.forName(pushActivityClassName));
            intent.putExtra("solnorix-notification-id", pushId);
        } catch (ClassNotFoundException e) {
            System.out.println("Activity Class Class Not found");
            // the app's launcher activity opens instead
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        intent.addCategory(Intent.CATEGORY_HOME);


        // The push id is also sent above as "solnorix-notification-id" (to the stored activity)
        // without this check; "push_id" is added only when it is non-empty.
        if (pushId != null && !pushId.isEmpty()) {
            intent.putExtra("push_id", pushId);
        }

        // Use this function to extract data from notification payload

        for (Object key : data.keySet()) {
            String currentKey = String.valueOf(key);
            // For example, data key "ldpush_campaign" with value "x" becomes extra "campaign" =
            // "x". Keys without the prefix, such as "title", are not copied.
            if (currentKey.startsWith("ldpush_")){
                String extraKey = currentKey.substring("ldpush_".length());
                String currentValue = data.get(currentKey);

                intent.putExtra(extraKey,currentValue);
                LOG.info("LDListenerService::showNotification data, key: "+extraKey+", value: "+currentValue);
            }
        }

        // If the target activity is already at the top of its task, it receives this intent
        // through onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, so its extras become those of the latest push. FLAG_ONE_SHOT lets it fire
        // only once; from Android 12 a mutability flag is required.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String richImageUrl = data.get("rich_notification_url");
        if (richImageUrl != null)
        {
            System.out.println("The asset url for the rich Notification is "+richImageUrl);

        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        // The image is used only when the download reported success through
        // isRichNotificationImageSet. It is shown both as the large icon and in the expanded
        // big-picture style, with the body as the summary.
        if(richImageUrl!=null){
            Bitmap bitmap= getRichNotificationImageFromUrl(richImageUrl,data,context);
            if(isRichNotificationImageSet) {
                notificationBuilder.setLargeIcon(bitmap);
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(message)
                        .bigPicture(bitmap));
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // leaves it in place, so doing this on every push is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }



    /**
     * Downloads and decodes the image synchronously on the calling thread. It returns null without
     * touching the network when Wi-Fi is required but not connected. Any exception leaves the
     * result null and sets the flag to false.
     */
    public Bitmap getRichNotificationImageFromUrl(String richImageUrl,Map<String, String> data,Context context) {



        // Without the key, Wi-Fi is required. With "rich_notification_only_wifi" = "false",
        // booleanFromString gives false and mobile data is allowed too.
        boolean richNotificationOnlyHappensWithWifi = (data.containsKey("rich_notification_only_wifi")) ? booleanFromString(data.get("rich_notification_only_wifi")) : true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(richNotificationOnlyHappensWithWifi && !networkInfo.isConnected())
            return null;

        Bitmap bitmap=null;
        try {
            URL url = new URL(richImageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the connection is disconnected.
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
            connection.disconnect();
            isRichNotificationImageSet = true;
        } catch (Exception e) {
            e.printStackTrace();
            isRichNotificationImageSet = false;
        }

        return bitmap;
    }



}
