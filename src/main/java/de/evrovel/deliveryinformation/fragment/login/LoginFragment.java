/*
 * Runs a browser-based login inside a WebView and passes the result to a LoginController.
 * onViewCreated creates the controller, registers this fragment as its callback and initializes
 * it. The controller answers through showLogin with the login page URL. A WebViewClient checks
 * each navigation. Once a URL contains the controller's redirect URI, the code and lang query
 * parameters are read from it and the code goes to LoginController.login. On success the captured
 * language is applied and LoginActivity starts the main workflow. mWebView is set in onCreateView
 * and must exist before showLogin or backPressed run.
 */
package de.evrovel.deliveryinformation.fragment.login;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.LoginActivity;
import de.evrovel.deliveryinformation.helper.UrlHelper;
import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.LoginController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.LoginControllerCallbackInterface;

import java.util.HashMap;
import java.util.Objects;

public class LoginFragment extends Fragment implements LoginControllerCallbackInterface {

    /**
     * Header name under which the app language code is sent with the initial login page request.
     */
    private final String ACCEPT_LANGUAGE_KEY = "Accept-Language";
    /**
     * Language code from the lang parameter of the caught redirect URL. It is null when that
     * parameter is absent, and didLoginWithSuccess reads it later.
     */
    String mLanguageCode;
    WebView mWebView;
    LoginController mLoginController;

    public LoginFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login,
                container, false);
        mWebView = v.findViewById(R.id.fragment_login_web_view);

        // Must come after mWebView is assigned, because clearCacheAndCookies uses it. This drops
        // any session left from an earlier login.
        clearCacheAndCookies();

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoginController = new LoginController();
        mLoginController.setLoginControllerCallback(this);
        // The callback is set first, so any callback the controller makes during initialize
        // reaches this fragment.
        mLoginController.initialize();
    }

    @Override
    public void startMainWorkflow(String userId) {
        // Assumes the host is LoginActivity; the userId argument is not passed on.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.startMainWorkflow();
    }

    @Override
    public void showLogin(String loginUrl) {
        // Clear cache and cookies every time a login screen is shown
        clearCacheAndCookies();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Send the app language as Accept-Language header if one is set
        if (LanguageService.INSTANCE.getCurrentSetAppLanguageCode(requireContext()) != null) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(ACCEPT_LANGUAGE_KEY, LanguageService.INSTANCE.getCurrentSetAppLanguageCode(requireContext()));
            // The extra header goes only with this initial request; later navigations inside the
            // WebView do not carry it.
            mWebView.loadUrl(loginUrl, headers);
        } else {
            mWebView.loadUrl(loginUrl);
        }

        // Both overloads route to handleUrl. The WebResourceRequest one is used from API 24 (N)
        // on, and the String one on older platforms. Returning true stops the WebView from loading
        // that URL.
        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(Build.VERSION_CODES.N)
            @Override // New API
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url);
            }

            @Override // Old API
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
    }

    public void backPressed() {
        // Walks back through earlier login pages first, and closes the host activity only when the
        // WebView has no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // No more history, finish the activity
            getActivity().finish();
        }
    }

    private boolean handleUrl(String url) {
        if (url.contains(mLoginController.getRedirectUri())) {
            didCatchRedirectUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void didLoginWithSuccess(String userSelectedLanguageCode) {
        // Applies the language captured in didCatchRedirectUrl, then hands over to LoginActivity.
        setNewLanguage(mLanguageCode);
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.startMainWorkflow();
    }

    @Override
    public void didLoginWithFailure() {
    }

    /**
     * A missing code or lang parameter gives null from the map. mLanguageCode is stored before
     * login runs, because the success callback reads it.
     */
    private void didCatchRedirectUrl(String url) {
        HashMap<String, String> paramMap = UrlHelper.getUrlParameter(url);
        String authCode = paramMap.get("code");
        mLanguageCode = paramMap.get("lang");
        mLoginController.login(authCode);
    }

    private void clearCacheAndCookies() {
        // Passing true also removes the cache's disk files. The null callback means nothing is
        // notified when cookie removal finishes.
        mWebView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void setNewLanguage(String newLanguageCode) {
        // Null or empty falls back to en. Example: with lang missing, the code becomes en. If the
        // system language is also en, only storeAppLanguage runs; otherwise setNewLanguage is
        // called with the LoginActivity.
        if (newLanguageCode == null || newLanguageCode.isEmpty()) {
            newLanguageCode = "en";
        }
        if (!Objects.equals(LanguageService.INSTANCE.getSystemLanguage(requireContext()), newLanguageCode)) {
            LanguageService.INSTANCE.setNewLanguage(requireContext(), newLanguageCode, (LoginActivity) requireActivity());
        } else {
            LanguageService.INSTANCE.storeAppLanguage(requireContext(), newLanguageCode);
        }
    }

}
