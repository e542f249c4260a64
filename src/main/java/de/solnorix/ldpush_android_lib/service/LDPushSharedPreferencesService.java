/*
 * Persists the library's registration id, app version, register URL, REST API key and push
 * activity class name in one private SharedPreferences file. Getters load a value lazily,
 * defaulting to "" or 0, and cache it in a field. Setters update the cache, write synchronously
 * with commit, and then drop the preferences handle so the next access fetches it again. The
 * singleton keeps the context from its first getInstance call.
 */
package de.solnorix.ldpush_android_lib.service;

import android.content.Context;
import android.content.SharedPreferences;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;

import org.slf4j.Logger;

/*
    this class stores persistent data like registration id, application version and the url where to register to.
 */
public class LDPushSharedPreferencesService {
    private static Logger LOG = LDPushConstants.LOG;

    private static final String PROPERTY_REGISTRATION_ID = "registration_id";
    private static final String PROPERTY_REST_API_KEY = "rest_api_key";
    private static final String PROPERTY_APPLICATION_VERSION = "application_version";
    private static final String PROPERTY_REGISTER_URL = "register_url";
    private static final String PUSH_ACTIVITY_CLASS_NAME = "push_activity_class_name";

    private Context context;
    private static LDPushSharedPreferencesService _instance;
    private SharedPreferences sharedPreferences = null;
    private String registrationID = null;
    private Integer applicationVersion = null;
    private String registerURL = null;
    private String restApiKey = null;
    private String pushActivityClassName = null;

    private LDPushSharedPreferencesService(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is kept; the context passed to later calls is ignored.
     */
    public static LDPushSharedPreferencesService getInstance(Context context) {
        if (_instance == null) {
            _instance = new LDPushSharedPreferencesService(context);
        }
        return _instance;
    }

    /**
     * Clears only the preferences handle, not the cached values, so getters keep returning what
     * the setters stored.
     */
    private void invalidate() {
        this.sharedPreferences = null;
    }

    private SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            // Example: package "com.example.app" uses the file "com.example.app.ld-push-lib".
            sharedPreferences = context.getSharedPreferences(context.getPackageName() + ".ld-push-lib", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public String getRegistrationID() {
        if (registrationID == null) {
            // Once cached, even as "", the value is not read from the file again; only
            // setRegistrationID changes it.
            registrationID = getPreferences().getString(PROPERTY_REGISTRATION_ID, "");
        }
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        LOG.info("Saving registrationID: " + registrationID);
        this.registrationID = registrationID;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PROPERTY_REGISTRATION_ID, registrationID);
        // commit writes to disk on the calling thread before returning, so the value is stored
        // before the next step.
        editor.commit();
        invalidate();
    }


    public String getPushActivityClassName() {
        if (pushActivityClassName == null) {
            pushActivityClassName = getPreferences().getString(PUSH_ACTIVITY_CLASS_NAME, "");
        }
        return pushActivityClassName;
    }

    public void setActivityClassName(String activityClassName) {
        this.pushActivityClassName = activityClassName;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PUSH_ACTIVITY_CLASS_NAME, activityClassName);
        editor.commit();
        invalidate();
    }
    public Integer getApplicationVersion() {
        if (applicationVersion == null) {
            // Defaults to 0 when nothing was stored. LDPushRegisterService treats a mismatch with
            // the current app version as needing a new FCM registration.
            applicationVersion = getPreferences().getInt(PROPERTY_APPLICATION_VERSION, 0);
        }
        return applicationVersion;
    }

    public void setApplicationVersion(Integer appVersion) {
        LOG.info("Saving applicationVersion: " + appVersion);
        this.applicationVersion = appVersion;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(PROPERTY_APPLICATION_VERSION, appVersion);
        editor.commit();
        invalidate();
    }

    public String getRegisterURL() {
        if (registerURL == null) {
            registerURL = getPreferences().getString(PROPERTY_REGISTER_URL, "");
        }
        return registerURL;
    }
    public void setRegisterURL(String registerURL) {
        LOG.info("Saving registerURL: " + registerURL);
        this.registerURL = registerURL;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PROPERTY_REGISTER_URL, registerURL);
        editor.commit();
        invalidate();
    }

    public String getRestApiKey() {
        if (restApiKey == null) {
            restApiKey = getPreferences().getString(PROPERTY_REST_API_KEY, "");
        }
        return restApiKey;
    }
    public void setRestApiKey(String restApiKey) {
        // Unlike the other setters, this log leaves out the value.
        LOG.info("Saving restApiKey");
        this.restApiKey = restApiKey;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(PROPERTY_REST_API_KEY, restApiKey);
        editor.commit();
        invalidate();
    }

}
