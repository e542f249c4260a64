/*
 * Robolectric tests for MessageReceiver. onNewToken must lead to a registration request carrying
 * the new token. onMessageReceived must post a notification whose tap opens LoginActivity with the
 * push id. The PushBackendProcess rule records the requests the push library sends, and last()
 * returns the latest recorded body.
 */
package de.evrovel.deliveryinformation.lets_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.PushBackendProcess;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest extends AppTestBase {

    @Rule
    public PushBackendProcess pushBackend = new PushBackendProcess();

    @Test
    public void newTokenIsSentInARegistration() throws Exception {
        // The push framework is initialised before the token arrives. The test then expects
        // onNewToken to produce a registration request.
        PushRegistration.getInstance().initPushFramework(RuntimeEnvironment.getApplication());

        Robolectric.setupService(MessageReceiver.class).onNewToken("new-token");
        // The request goes out asynchronously, so waitFor polls the latest body until the token
        // appears. The JSON check below pins it to the "token" field.
        waitFor("registration", () -> last().contains("new-token"));

        assertEquals("new-token", new JSONObject(last()).getString("token"));
    }

    @Test
    public void messageShowsNotificationThatOpensLoginWithThePushId() {
        Context context = RuntimeEnvironment.getApplication();
        // A raw RemoteMessage bundle: notification title and body under the keys the Firebase
        // library reads, plus "push_id" as a data entry.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New order");
        bundle.putString("gcm.n.body", "Order 1001 was added to your tour");
        bundle.putString("push_id", "42");

        Robolectric.setupService(MessageReceiver.class).onMessageReceived(new RemoteMessage(bundle));

        // The notification is expected under id 1 in the push channel.
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("notification_channel_push_notifications", notification.getChannelId());
        assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 1001 was added to your tour", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("push_id"));
        // The tap intent must also carry CATEGORY_HOME.
        assertTrue(tap.hasCategory(Intent.CATEGORY_HOME));
    }

    private String last() {
        // Rethrows the IOException unchecked, so the waitFor condition can call this without
        // handling it.
        try {
            return pushBackend.last();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
