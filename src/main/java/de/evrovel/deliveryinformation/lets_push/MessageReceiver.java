package de.evrovel.deliveryinformation.lets_push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.solnorix.ldpush_android_lib.service.LDPushRegisterService;
import de.solnorix.ldpush_android_lib.service.LDPushService;
import de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService;
import de.evrovel.deliveryinformation.util.NotificationHelper;

import java.util.Objects;

/**
 * Firebase messaging service: shows each incoming message as a notification and forwards new
 * tokens to the push library.
 */
public class MessageReceiver extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);

        // always initialize the push framework so that a valid push configuration is present
        PushRegistration.getInstance().initPushFramework(getApplicationContext());

        // Runs after the framework is configured, since the library calls below depend on that
        // configuration.
        onMessageReceivedPushInternal(message);
    }

    /**
     * Expects a notification payload. requireNonNull throws NullPointerException for a message
     * without one.
     */
    private void onMessageReceivedPushInternal(RemoteMessage message) {

        // Load Push native libraries
        LDPushService.getInstance().loadNativeLibraries();

        // Initialize keychain and database
        LDPushService.getInstance().initializeKeychainAndDatabase();

        //Get Push ID
        String pushId = message.getData().get("push_id");

        //Get Title and message from API
        String title = Objects.requireNonNull(message.getNotification()).getTitle();
        String body = Objects.requireNonNull(message.getNotification()).getBody();
        //build the intent to open when the notification is tapped
        Intent intent = null;
        try {
            //the activity to open is read from shared preferences
            String pushActivityClassName = LDPushSharedPreferencesService.getInstance(getApplicationContext()).getPushActivityClassName();
            // The target activity comes from the class name stored in the push library's shared
            // preferences.
            intent = new Intent(getApplicationContext(), Class.forName(pushActivityClassName));
            //pass the push id to the opened activity
            intent.putExtra("solnorix-notification-id", pushId);
        } catch (ClassNotFoundException ignored) {
            // the app's launcher activity opens instead
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }

        intent.addCategory(Intent.CATEGORY_HOME);
        if (pushId != null && !pushId.isEmpty()) {
            // The push id is also stored under "push_id", but only when non-empty. The
            // "solnorix-notification-id" extra is set on every intent to the stored activity.
            intent.putExtra("push_id", pushId);
        }
        // setFlags replaces any earlier flags. SINGLE_TOP delivers the intent to onNewIntent when
        // the activity is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Show Notification
        NotificationHelper.showPushNotification(getApplicationContext(), intent, title, body);
    }


    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        // onNewToken runs off the main thread, so the registration is posted to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            // Without a push configuration the token is not registered.
            if (LDPushService.getInstance().getPushConfiguration() != null) {
                // Register token at Firebase Cloud Messaging
                LDPushRegisterService.getInstance(getApplicationContext()).registerAtFCM(token);
            }
        });
    }
}
