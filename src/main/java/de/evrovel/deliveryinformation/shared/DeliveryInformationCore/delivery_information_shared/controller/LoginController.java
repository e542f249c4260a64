/*
 * Runs an OAuth authorization-code login. initialize either starts the main workflow for a stored
 * session or hands the callback an authorize URL carrying the client id, redirect URI and this
 * instance's state. login exchanges the returned code for an access token by form POST, reads /me
 * with that token, stores the session on the main thread and reports success with the user's
 * language. An empty code, or a backend or JSON error on the way, goes through didFail, which
 * reports failure and offers the login URL again.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller;

import android.net.Uri;
import android.util.Log;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.LoginControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendClient;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.BackendException;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Login in the app's WebView: the login page URL, then the code exchanged for a session.
 */
public class LoginController
{
    private long mNativeObject = 0;

    private static final String CLIENT_ID = "deliveryinformation-app";
    private static final String REDIRECT_URI = "deliveryinformation://login-callback";
    private LoginControllerCallbackInterface mCallback = null;
    /**
     * Random per instance; every login URL this controller builds carries the same value.
     */
    private final String mState = UUID.randomUUID().toString();

    private long createNativeObject() { return 0; }

    private void setNativeObject(long nativeObject)
    {
        mNativeObject = nativeObject;
        initializeMember();
    }

    private void initializeMember()
    {

    }

    private long getNativeObject()
    {
        return mNativeObject;
    }

	public LoginController()
	{
		mNativeObject = createNativeObject();
		initializeMember();
	}

	@Override
	protected void finalize() throws Throwable
	{
		deleteNativeObject();
		mNativeObject = 0;
		super.finalize();
	}

	/**
	 * Does nothing until a callback is set.
	 */
	public void initialize() {
		// Answers at once: the callback loads the login page into its WebView.
		if (mCallback == null) {
			return;
		}
		if (DataStore.get().isLoggedIn()) {
			mCallback.startMainWorkflow(DataStore.get().getUserId());
		} else {
			mCallback.showLogin(loginUrl());
		}
	}
	/**
	 * The same constant is sent as redirect_uri in both the authorize URL and the token request.
	 */
	public String getRedirectUri() { return REDIRECT_URI; }
	public void login(String authorizationCode) {
		// A null or empty code fails at once, without a network call.
		if (authorizationCode == null || authorizationCode.isEmpty()) {
			didFail();
			return;
		}
		// Code -> token -> profile, off the main thread; the session is stored on the main thread.
		CoreEnvironment.runInBackground(() -> {
			try {
				Map<String, String> form = new LinkedHashMap<>();
				form.put("grant_type", "authorization_code");
				form.put("code", authorizationCode);
				form.put("client_id", CLIENT_ID);
				form.put("redirect_uri", REDIRECT_URI);
				// getString throws JSONException when the response has no access_token; it is
				// caught below and treated as a failed login.
				String token = BackendClient.postForm("/oauth/token", form).getString("access_token");
				JSONObject me = BackendClient.get("/me", token);
				CoreEnvironment.runOnMain(() -> {
					// The session is stored before the callback runs, so the callback already sees
					// the store logged in.
					DataStore.get().setSession(token, me);
					if (mCallback != null) {
						// JSONObject.isNull is true for a missing key as well as for JSON null, so
						// both pass null as the language.
						mCallback.didLoginWithSuccess(me.isNull("lang") ? null : me.optString("lang"));
					}
				});
			} catch (BackendException | JSONException e) {
				Log.w("LoginController", "login failed: " + e.getMessage());
				// Failure is reported on the main thread, like success.
				CoreEnvironment.runOnMain(this::didFail);
			}
		});
	}
    public void setLoginControllerCallback(LoginControllerCallbackInterface loginControllerCallbackInterface) { mCallback = loginControllerCallbackInterface; }
    public native void resetLoginControllerCallback();
    public native boolean existsLoginControllerCallback();
    public void deleteNativeObject() { }

	private String loginUrl() {
		// Each value is Uri.encode'd, so the ':' and '/' of the redirect URI are percent-encoded
		// in the query.
		return BackendClient.serverBaseUrl() + "/oauth/authorize?client_id=" + Uri.encode(CLIENT_ID)
				+ "&redirect_uri=" + Uri.encode(REDIRECT_URI) + "&state=" + Uri.encode(mState);
	}

	// The app does nothing on failure itself, so the login page is shown again.
	private void didFail() {
		if (mCallback != null) {
			mCallback.didLoginWithFailure();
			mCallback.showLogin(loginUrl());
		}
	}
}
