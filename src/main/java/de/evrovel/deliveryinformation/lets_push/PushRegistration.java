/*
 * Prepares and starts push registration through the push library. initPushFramework builds a
 * configuration from the license and API key constants, the app's files directory, the login
 * activity's class name, a register URL from a string resource and the user id as alias, then
 * hands it to the push service. registerPush runs that first, attaches a listener that only prints
 * outcomes and starts registration. The message receiver also calls initPushFramework before
 * handling each incoming message.
 */
package de.evrovel.deliveryinformation.lets_push;

import android.content.Context;

import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;
import de.solnorix.ldpush_android_lib.helper.LDPushRegisterListenerInterface;
import de.solnorix.ldpush_android_lib.service.LDPushRegisterService;
import de.solnorix.ldpush_android_lib.service.LDPushService;
import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;

import java.io.File;

public class PushRegistration {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static PushRegistration instance;

    private PushRegistration() {

    }

    public static PushRegistration getInstance() {
        if (instance == null) {
            instance = new PushRegistration();
        }
        return instance;
    }

    public void registerPush(Context context) {
        initPushFramework(context);
        // The listener is set before register() is called, so it is attached when registration
        // starts.
        LDPushRegisterService.getInstance(context.getApplicationContext()).setLDPushRegisterListenerInterface(new LDPushRegisterListenerInterface() {

            @Override
            public void didRegisterWithSuccess() {
                System.out.println("Push register with success");
            }

            @Override
            public void didRegisterWithError() {
                System.out.println("Push register with error");
            }

            @Override
            public void didGetDeviceToken(String deviceToken) {
                System.out.println("Push did get device token");
            }

        });
        LDPushRegisterService.getInstance(context.getApplicationContext()).register();
    }

    public void initPushFramework(Context context) {
        File fileDir = context.getFilesDir();
        // Without a files directory no configuration is built and the push service is not
        // initialized by this call.
        if (fileDir != null) {
            String filesPath = fileDir.getAbsolutePath();
            String alias = DeliveryInformationAppManager.getInstance().getUserId();
            LDPushConfiguration ldPushConfiguration = new LDPushConfiguration(SolnoRixConstants.PUSH_LICENSE, filesPath, LoginActivity.class.getName(), context.getApplicationContext());

            ldPushConfiguration.setRestApiKey(SolnoRixConstants.PUSH_API_KEY);
            // The register URL comes from the push_register_url setting.
            ldPushConfiguration.setRegisterUrl(context.getString(context.getResources().getIdentifier("push_register_url", "string", "de.evrovel.deliveryinformation")));
            ldPushConfiguration.setAlias(alias);

            // Set your push configuration which has been initialized with push license
            LDPushService.getInstance().initFrameworkAndContext(ldPushConfiguration, context.getApplicationContext());
        }
    }
}
