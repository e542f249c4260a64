/*
 * Holds the library-wide push configuration as a singleton, together with three handlers for
 * in-app events keyed by type strings. initFrameworkAndContext must run first: it stores the
 * context, creates the handlers and saves the configuration. parseUrl takes the host and query
 * parameters of a URI and has handleParsedUrl dispatch to the handler chosen by the "type"
 * parameter and the host. showMediaNotificationHandler starts EventActivity with a handler key.
 * Several methods have empty bodies, and the rest are declared native.
 */
package de.solnorix.ldpush_android_lib.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.solnorix.ldpush_android_lib.activities.EventActivity;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;
import de.solnorix.ldpush_android_lib.fragments.LDPAppRatingHandler;
import de.solnorix.ldpush_android_lib.fragments.LDPInAppHandler;
import de.solnorix.ldpush_android_lib.fragments.LDPInterstitialHandler;
import de.solnorix.ldpush_android_lib.listener.EventUrlMethods;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * This class Interact with the native library. and can provide the operations with the native library.
 */
public class LDPushService {

    private static LDPushService sInstance;
    private LDPushConfiguration mPushConfiguration;
    private static Logger LOG = LDPushConstants.LOG;
    /**
     * Filled by initMediaNotificationHandler with the keys "APP_RATING", "IN_APP_MESSAGE" and
     * "INTERSTITIAL". Each handler is given this service when it is initialised.
     */
    private Map<String, EventUrlMethods> mHandlerMap = new HashMap<>();
    /**
     * Set only by initFrameworkAndContext; showMediaNotificationHandler starts its activity from
     * it.
     */
    private Context mContext;

    private LDPushService( ) {

    }

    private void initMediaNotificationHandler() {
        LOG.info("initMediaNotificationHandler called");
        // The containsKey checks mean that a repeat initialisation keeps the existing handlers
        // instead of replacing them.
        if (!mHandlerMap.containsKey("APP_RATING")) {
            LDPAppRatingHandler appRatingHandler = new LDPAppRatingHandler();
            appRatingHandler.initAppRatingHandler(this);
            mHandlerMap.put("APP_RATING", appRatingHandler);
        }
        if (!mHandlerMap.containsKey("IN_APP_MESSAGE")) {
            LDPInAppHandler inAppHandler = new LDPInAppHandler();
            inAppHandler.initInAppHandler(this);
            mHandlerMap.put("IN_APP_MESSAGE", inAppHandler);
        }
        if (!mHandlerMap.containsKey("INTERSTITIAL")) {
            LDPInterstitialHandler interstitialHandler = new LDPInterstitialHandler();
            interstitialHandler.initInterstitialHandler(this);
            mHandlerMap.put("INTERSTITIAL", interstitialHandler);
        }
    }

    public static LDPushService getInstance() {
        if (sInstance == null) {
            sInstance = new LDPushService();
        }
        return sInstance;
    }

    public EventUrlMethods getMediaNotificationHandlerForHandlerKey(String key) {
        // Returns null for any key other than the three registered ones, and for all keys before
        // initialisation.
        return mHandlerMap.get(key);
    }

    public void showMediaNotificationHandler(String key) {

        if(mHandlerMap.get(key)!=null) {

            // EventActivity receives the key in the "handler" extra. FLAG_ACTIVITY_NEW_TASK is
            // needed because mContext may not be an Activity.
            Intent intent = new Intent(mContext,EventActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("handler", key);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LOG.info("start new event Activity");
            mContext.startActivity(intent);
        }
        else if (mHandlerMap==null){
            LOG.info("mHandlerMap is null");

        }else{
            LOG.info("no such handler in mHandlerMap");
        }

    }

    /**
     * This method load the native libraries.
     */
    public void loadNativeLibraries() {
        // The native methods that are called have Java bodies, so there is nothing to load.
    }

    /**
     * This method initiate the native libraries.
     * first parameter is the configurations the second parameter is the context
     *
     * @param pushConfiguration
     * @param context
     */
    public void initFrameworkAndContext(LDPushConfiguration pushConfiguration, Context context) {
        // The context is stored before the handlers are created, and the configuration is saved
        // last through setPushConfiguration.
        this.mContext = context;
        initFrameworkNative(pushConfiguration);
        initMediaNotificationHandler();
        setPushConfiguration(pushConfiguration);
    }


    /**
     * Example: a URI with host "redirect" and query "type=INTERSTITIAL&mode=m&url=u" calls
     * handleRedirect("u", "m") and returns true. For a non-hierarchical URI all parameters stay
     * null, so no handler is found and the result is false.
     */
    public boolean parseUrl(Uri data) {
        String mode = null;
        String inAppType = null;
        String urlString = null;
        String applicationIdentifier = null;

        String host = data.getHost();
        if (data.isHierarchical()) {
            urlString = data.getQueryParameter("url");
            inAppType = data.getQueryParameter("type");
            mode = data.getQueryParameter("mode");
            applicationIdentifier = data.getQueryParameter("applicationIdentifier");
        }

        return LDPushService.getInstance().handleParsedUrl(mode, inAppType, urlString, host , applicationIdentifier);
    }

    /**
     * Returns true only when a handler exists for inAppType and the host is one of the four cases,
     * matched case-sensitively. A null type finds no handler in the HashMap; a null host is no case.
     */
    private boolean handleParsedUrl(String mode, String inAppType, String urlString, String host, String applicationIdentifier) {
        boolean handled = false;
        EventUrlMethods eventUrlMethods = mHandlerMap.get(inAppType);

        if (mHandlerMap.get(inAppType) != null && host != null) {
        switch (host) {
            case "deeplink":
                handled = true;

                LOG.info("URL_EVENT_DEEPLINK for type: " + inAppType);
                // The second argument is the host, which in this case is always "deeplink".
                eventUrlMethods.handleDeeplink(urlString, host);

            break;
            case "appStore":
                handled = true;
                LOG.info("URL_EVENT_APP_STORE for type: " + inAppType);
                eventUrlMethods.handleAppStore();

                break;
            case "closeView":
                handled = true;
                LOG.info("URL_EVENT_CLOSE_VIEW for type: " + inAppType);
                eventUrlMethods.handleClose();
                break;
            case "redirect":
                handled = true;
                LOG.info("URL_EVENT_REDIRECT for type: " + inAppType);
                eventUrlMethods.handleRedirect(urlString,mode);
                break;
            default:
                LOG.info("wrong host was set");
                break;
        }
        } else {
            LOG.info("mHandlerMap is not initialized");
        }

        return handled;
    }

    public LDPushConfiguration getPushConfiguration() {
        return mPushConfiguration;
    }

    public void setPushConfiguration(LDPushConfiguration pushConfiguration) {
        // Other classes read this field through getPushConfiguration, for example
        // LDPushRegisterService for the sender id and device token.
        this.mPushConfiguration = pushConfiguration;
        setPushConfigurationNative(pushConfiguration);
    }

    //Native Methods

    private void initFrameworkNative(LDPushConfiguration pushConfiguration) {
        // The configuration is kept by setPushConfiguration; nothing else to set up.
    }

    private void setPushConfigurationNative(LDPushConfiguration pushConfiguration) {
        // mPushConfiguration is the only copy.
    }

    public void initializeKeychainAndDatabase() {
        // The token lives in the shared preferences; there is no keychain or database to open.
    }

    /**
     * These native methods resolve only if a native library providing them has been loaded;
     * otherwise calling them throws UnsatisfiedLinkError.
     */
    public native void removeCurrentRegistration();

    public native void handleAppLaunching();

    public native void handleAppOpening();

    public native String getDeviceTokenFromKeychain();

    public native String getSenderIdFromKeychain();

    public native String getApiKeyFromKeychain();

    public native String getBaseUrlFromKeychain();

    public native void userOptIn();

    public native boolean getPushReceiveFromKeychain();

    public native void setPushReceiveToKeychain(boolean pushReceive);

    public native void userOptOut();
}
