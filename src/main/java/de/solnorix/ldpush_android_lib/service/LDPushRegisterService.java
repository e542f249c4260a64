/*
 * Gets an FCM token for the device and sends a registration request to the backend through the
 * inherited registerAtBackend. register reuses the token stored in shared preferences while the
 * stored app version matches the current one. Otherwise it starts an AsyncTask that asks
 * FirebaseInstanceId for a token, then stores it with the version, puts it into the push
 * configuration and registers at the backend. The singleton shares context and regID across these
 * steps, and LDPushService's configuration must be set before register runs. Listener callbacks
 * are posted to the main thread.
 */
package de.solnorix.ldpush_android_lib.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;
import de.solnorix.ldpush_android_lib.helper.LDPushDeviceHelper;
import de.solnorix.ldpush_android_lib.helper.LDPushRegisterListenerInterface;
import de.solnorix.ldpush_android_lib.provider.RegisterProvider;

import org.slf4j.Logger;

/*
    This class handle the registration at fcm.
 */
public class LDPushRegisterService extends RegisterProvider {

    protected static Logger LOG = LDPushConstants.LOG;
    /**
     * getInstance overwrites context on every call, so all later work uses the context of the most
     * recent caller.
     */
    private static LDPushRegisterService sInstance;
    private LDPushRegisterListenerInterface registerListener = null;
    private String senderID = "";
    private Context context;
    private String regID;

    public void setLDPushRegisterListenerInterface(LDPushRegisterListenerInterface registerListener) {
        this.registerListener = registerListener;
    }

    public static LDPushRegisterService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LDPushRegisterService();
        }
        sInstance.context = context;
        return sInstance;
    }

    /*
        Registers at fcm if needed, otherwise sends the register request to the backend.
     */
    public void register() {
        // Reads LDPushService's configuration, so that configuration must have been set, for
        // example by initFrameworkAndContext, before register is called.
        senderID = LDPushService.getInstance().getPushConfiguration().getSenderID();

        regID = getRegistrationID(context);

        // An empty result means either no token was stored or the app version changed since it was
        // stored.
        if (regID.isEmpty()) {
            LOG.info("Trying to register at fcm.");
            registerAtFCM();
        } else {
            LOG.info("Device is already registered at fcm, skipping fcm registration, but sending register request to solnorix.");

            // This token is the same stored value that getRegistrationID just checked.
            LDPushService.getInstance().getPushConfiguration().setDeviceToken(LDPushSharedPreferencesService.getInstance(context).getRegistrationID());
            sendRegisterRequest(LDPushService.getInstance().getPushConfiguration());
        }

    }

    public String getRegistrationID(Context context) {
        String registrationId = LDPushSharedPreferencesService.getInstance(context).getRegistrationID();

        int registeredVersion = LDPushSharedPreferencesService.getInstance(context).getApplicationVersion();
        // The app version string is parsed as an int; a non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        int currentVersion = Integer.valueOf(LDPushDeviceHelper.getAppVersion(this.context));

        // Example: stored token "abc" with stored version 3 while the app is now at 4 gives "".
        // The old token stays in the preferences until a new one is stored.
        if (registrationId.isEmpty() || registeredVersion != currentVersion) {
            LOG.info("App version changed or never registered.");

            return "";
        }
        LOG.info("Registration found in shared preferences. Skipping renewed registration at fcm");

        setDeviceTokenToKeychain(registrationId);

        return registrationId;
    }

    public void registerAtFCM() {
        new FCMRegistrationTask().execute();
    }

    /**
     * Stores the given token with the current app version and calls register, which now finds a
     * valid stored token and takes the backend branch.
     */
    public void registerAtFCM(String token) {
        LOG.info("Message token: " + token);
        storeRegistrationID(context, token);
        register();
    }

    private void storeRegistrationID(Context context, String regId) {
        // The version is read with the field context, not the parameter; the parameter only picks
        // the preferences instance.
        Integer appVersion = Integer.valueOf(LDPushDeviceHelper.getAppVersion(this.context));

        LOG.info("Saving regId on app version " + appVersion);

        LDPushSharedPreferencesService.getInstance(context).setRegistrationID(regId);
        LDPushSharedPreferencesService.getInstance(context).setApplicationVersion(appVersion);
    }

    private void sendRegisterRequest(LDPushConfiguration pushConfiguration) {
        LOG.info("Trying to register at backend");

        registerAtBackend(pushConfiguration);
    }

    /**
     * postDelayed with 0 queues the call on the main looper. The listener therefore runs on the UI
     * thread and reads regID as it is when the runnable runs.
     */
    public void didGetDeviceTokenFromCallback() {
        if (registerListener != null)
            new Handler(context.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerListener.didGetDeviceToken(regID);
                        }
                    }, 0);

    }



    public void didRegisterWithSuccessNativeCallback(){
        if(registerListener!=null)
            new Handler(context.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerListener.didRegisterWithSuccess();
                        }
                    }, 0);

    }
    public void didRegisterWithErrorNativeCallback(){
        if(registerListener!=null)
            new Handler(context.getMainLooper())
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerListener.didRegisterWithError();
                        }
                    }, 0);


    }

    private void setDeviceTokenToKeychain(String regId) {
        // The token is kept in the shared preferences and the configuration; there is no keychain.
    }

    // internal class to handle token retrieval from firebase FCM
    private class FCMRegistrationTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String[] msg = new String[1];
            try {
                // getInstanceId returns at once with a pending task, so doInBackground does not
                // wait for the listeners. msg[0] has a value only if a listener already ran or the
                // call threw.
                FirebaseInstanceId.getInstance().getInstanceId()
                 .addOnSuccessListener(LDPushRegisterService.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                   // After the token arrives, the order is: the listener is told, the token is
                   // stored with the app version, it is set on the configuration, and the backend
                   // request is sent.
                   regID = instanceIdResult.getToken();
                    msg[0] = "Device registered, registration Token = " + regID;
                    didGetDeviceTokenFromCallback();

                    storeRegistrationID(context, regID);

                    LDPushService.getInstance().getPushConfiguration().setDeviceToken(regID);

                    sendRegisterRequest(LDPushService.getInstance().getPushConfiguration());
                }
            }).addOnFailureListener(LDPushRegisterService.this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed token fetch only notifies the listener; nothing here tries again.
                    didRegisterWithErrorNativeCallback();
                }
            });
            } catch (Exception ex) {
                msg[0] = "Error:" + ex.getMessage();
                didRegisterWithErrorNativeCallback();
            }
            return msg[0];
        }

        @Override
        protected void onPostExecute(String msg) {
            LOG.info("FCM Registration: " + msg);
        }
    }
}
