/*
 * Gathers the app, device and account values that registrationBody sends to the push backend. The
 * public constructor saves the activity class name to shared preferences, checks that the stored
 * name names an existing class, and only then runs initWithLicense, which loads the native
 * libraries and fills license, package name, manufacturer, OS, screen size, language, CPU and
 * tablet flag from the Context, Build and Locale. Token, alias, API key and register URL are set
 * afterwards by callers through their setters. Location, personal and group values go through
 * native methods instead of Java fields.
 */
package de.solnorix.ldpush_android_lib.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.helper.LDPushDeviceHelper;
import de.solnorix.ldpush_android_lib.service.LDPushService;
import de.solnorix.ldpush_android_lib.service.LDPushSharedPreferencesService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import org.slf4j.Logger;

public class LDPushConfiguration {
	
    public long mNativeObject;
    private static Logger LOG = LDPushConstants.LOG;
    /**
     * Kept in memory here and also written to shared preferences by the constructor.
     */
    private String mActivityClassName;
    // The values registrationBody sends to the push backend.
    private String mLicense;
    private String mAppIdentifier;
    private String mAppVersion;
    private String mOsType;
    private String mOsVersion;
    private String mManufacturer;
    private String mDeviceCpuType;
    private boolean mIsTablet;
    private String mLanguageCode;
    private String mResolution;
    private String mDeviceToken;
    private String mAlias;
    private String mRegisterUrl;
    private boolean mSandboxMode;
    private String mRestApiKey;

    private LDPushConfiguration() {}

    public LDPushConfiguration(String license, String path, String activityClassName, Context context) {

        mActivityClassName = activityClassName;
        LDPushSharedPreferencesService prefs = LDPushSharedPreferencesService.getInstance(context);
        prefs.setActivityClassName(activityClassName);
        // The name validated below is the value read back from preferences through the application
        // context, not the argument itself.
        String classname = LDPushSharedPreferencesService.getInstance(context.getApplicationContext()).getPushActivityClassName();
        try {
            Class.forName(classname);
        } catch (ClassNotFoundException e) {
            LOG.info("Activity name: " + activityClassName);
            // AssertionError is an Error, so callers catching Exception do not intercept it, and
            // initWithLicense never runs.
            throw new AssertionError("Invalid activity name!");
        }
        initWithLicense(license, path, context);
    }

    private void initWithLicense(String license, String path, Context context) {

        LDPushService ldPushService = LDPushService.getInstance();
        // Loaded before createNativeObject and before any native method of this class is used.
        ldPushService.loadNativeLibraries();

        mNativeObject = createNativeObject();

        setPath(path);
        setLicense(license);
        setAppIdentifier(context.getPackageName());
        setManufacturer(android.os.Build.MANUFACTURER);
        setOsType("Android");
        setSandboxMode(false);
        setIsTablet(isTablet(context));
        setAppVersion(LDPushDeviceHelper.getAppVersionName(context));
        setResolution(getScreenResolution(context));
        // Language only, such as "de" or "en", without the country part.
        setLanguageCode(Locale.getDefault().getLanguage());
        // JVM architecture property, for example "aarch64" on 64-bit ARM devices.
        setDeviceCpuType(System.getProperty("os.arch"));
        setOsVersion(android.os.Build.VERSION.RELEASE);

    }

    public String getActivityClassName() {
        return this.mActivityClassName;
    }

    /**
     * The registration request of RegisterProvider.registerAtBackend, built from this configuration.
     */
    public JSONObject registrationBody() throws JSONException {
        JSONObject body = new JSONObject();
        // JSONObject.put with a null value removes the key, so string fields never set, such as
        // the token before setDeviceToken, are simply missing from the body.
        body.put("token", mDeviceToken);
        body.put("alias", mAlias);
        body.put("apiKey", mRestApiKey);
        body.put("license", mLicense);
        body.put("appIdentifier", mAppIdentifier);
        body.put("appVersion", mAppVersion);
        body.put("osType", mOsType);
        body.put("osVersion", mOsVersion);
        body.put("manufacturer", mManufacturer);
        body.put("cpu", mDeviceCpuType);
        // The two booleans are always present, false unless set.
        body.put("tablet", mIsTablet);
        body.put("resolution", mResolution);
        body.put("language", mLanguageCode);
        body.put("sandbox", mSandboxMode);
        return body;
    }

    private static boolean isTablet(Context context) {
        // The size bits are compared with LARGE: a large (3) or xlarge (4) screen counts as a
        // tablet, while normal (2) or small (1) does not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private String getScreenResolution(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Width comes first and follows the current orientation, for example 1080x1920 in portrait
        // and 1920x1080 in landscape.
        return String.valueOf(width) + "x" + String.valueOf(height);
    }

	public long createNativeObject() {
		return 0;
	}
	
	public void setPath(String path) {
		// Nothing is stored on disk, so the path is not needed.
	}
	public void setLicense(String license) {
		mLicense = license;
	}
	public void setAppIdentifier(String identifier) {
		mAppIdentifier = identifier;
	}
	public void setAppVersion(String version) {
		mAppVersion = version;
	}
	public void setOsType(String osType) {
		mOsType = osType;
	}
	public void setOsVersion(String systemVersion) {
		mOsVersion = systemVersion;
	}
	public void setManufacturer(String manufacturer) {
		mManufacturer = manufacturer;
	}
	public void setDeviceCpuType(String deviceCpuType) {
		mDeviceCpuType = deviceCpuType;
	}
	
	public void setIsTablet(boolean isTablet) {
		mIsTablet = isTablet;
	}
	
// Language
	public void setLanguageCode(String languageCode) {
		mLanguageCode = languageCode;
	}
	public native String getLanguageCode();
	
// Resolution
	public void setResolution(String resolution) {
		mResolution = resolution;
	}

// Device characteristics
	public void setDeviceToken(String deviceToken) {
		// Fills the "token" field of registrationBody.
		mDeviceToken = deviceToken;
	}
	public native void setSenderID(String senderID);
	public String getDeviceToken() {
		return mDeviceToken;
	}
	public native String getDeviceId();
	public String getSenderID() {
		return "";
	}

// Location
	public native void setLongitude(double longitude);
	/**
	 * These location methods, and the user and group methods below, are native, so they neither
	 * read nor write the Java fields above and never appear in registrationBody.
	 */
	public native double getLongitude();
	
	public native void setLatitude(double latitude);
	public native double getLatitude();

// User info
	public native void setFirstName(String firstName);
	public native void setLastName(String lastName);
	public native void setEmail(String email);
	public native void setPhoneNumber(String phoneNumber);
	public void setAlias(String alias) {
		mAlias = alias;
	}
	public native void setGroupAlias(String groupAlias);
    public native void setCity(String city);
    public String getAlias() {
        return mAlias;
    }
    public native String getGroupAlias();
    public native String getFirstName();
	public native String getLastName();
	public native String getEmail();
	public native String getPhoneNumber();
	public native String getCity();

    /**
     * The register URL is kept only here; registrationBody does not include it.
     */
    public String getRegisterUrl() {
        return mRegisterUrl;
    }
	public void setRegisterUrl(String registerUrl) {
		mRegisterUrl = registerUrl;
	}
	
    public void setSandboxMode(boolean isSandboxMode) {
        mSandboxMode = isSandboxMode;
    }
    public native boolean isSandboxMode();

    public native void setBadgeNumber(int badgeNumber);
    
    public String getRestApiKey() {
        return mRestApiKey;
    }
    /**
     * Sent as "apiKey" by registrationBody.
     */
    public void setRestApiKey(String restApiKey) {
        mRestApiKey = restApiKey;
    }

}
