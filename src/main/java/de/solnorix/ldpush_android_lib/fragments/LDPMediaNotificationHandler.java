/*
 * Shows HTML content in a WebView inside a fragment and turns the page's navigations into actions.
 * Content arrives through didFinishLoadingWithSuccess, which stores it in mHtmlContent and tries
 * to load it. onCreateView loads it again once the WebView exists, so content and view may arrive
 * in either order. Each URL the page tries to open is handed to LDPushService.parseUrl. The
 * EventUrlMethods callbacks carry out close, deeplink, redirect and app-store actions, either by
 * going back in the host activity or by starting another activity.
 */
package de.solnorix.ldpush_android_lib.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.listener.EventUrlMethods;
import de.solnorix.ldpush_android_lib.listener.EventWebViewListener;
import de.solnorix.ldpush_android_lib.service.LDPushService;

import org.slf4j.Logger;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class LDPMediaNotificationHandler extends Fragment implements EventWebViewListener, EventUrlMethods {

    /**
     * Set in onCreateView and null before it; loadWebView falls back to looking it up in the root
     * view.
     */
    private WebView mWebView;
    /**
     * Last HTML received; kept so onCreateView can load it when the view is created after the
     * content arrived.
     */
    private String mHtmlContent;

    private static Logger LOG = LDPushConstants.LOG;
    private static String MARKET_LAUNCH_QUERY = "market://details?id=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates the layout, installs the client that routes navigations, enables JavaScript and
     * then calls loadWebView, so content that arrived before the view existed is shown now.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("onCreateView", "LDPMediaNotificationHandler");

        View view = inflater.inflate(R.layout.fragment_event, container, false);

        mWebView = view.findViewById(R.id.event_webview);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LOG.info("LDPMediaNotificationHandler::shouldOverrideUrlLoading url: " + url );

                Uri uri = Uri.parse (url);
                // Returning true stops the WebView from loading the URL itself and false lets it
                // load, so the service's parseUrl result decides whether the page navigates.
                return LDPushService.getInstance().parseUrl(uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return LDPushService.getInstance().parseUrl(uri);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LOG.info("LDPMediaNotificationHandler::onLoadResource url: " + url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LOG.info("LDPMediaNotificationHandler::onPageStarted url: " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.info("LDPMediaNotificationHandler::onPageFinished url: " + url);
            }
        });
        // Set before loadWebView runs below, so scripts already run on the first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.bringToFront();
        loadWebView();
        return view;
    }

    /**
     * Loads nothing when the content is null or empty, or when neither the field nor the root view
     * yields a WebView.
     */
    private void loadWebView() {

        if (mHtmlContent == null || (mHtmlContent != null && mHtmlContent.isEmpty())) {
            LOG.info( "HTML Content is null" );
            return;
        }

        if (mWebView != null) {
            LOG.info("Load this WebViewl");
        } else if (getView() != null) {
            mWebView = getView().findViewById(R.id.event_webview);
        } else {
            // onCreateView loads the content once the view exists
            LOG.info("Root view is null");
            return;
        }

        // base64, so that '#' and '%' in the HTML are not read as URL syntax
        mWebView.loadData(Base64.encodeToString(mHtmlContent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
    }


    // No in-app, app rating or interstitial messages are ever loaded, so there is nothing to register.
    protected void initInAppMessagesHandler(LDPushService facade) {
    }

    protected void initAppRatingMessagesHandler(LDPushService facade) {
    }

    protected void initInterstitialMessagesHandler(LDPushService facade) {
    }

    /**
     * Triggers the host activity's back handling, which may remove this fragment or finish the
     * activity; when the fragment is detached nothing happens.
     */
    @Override
    public void handleClose() {
        if (getActivity() != null) {
            LOG.info("URL_EVENT_CLOSE_VIEW");
            if (getActivity() != null) {
                LOG.info("activity should be closed");
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void handleDeeplink(String deeplink, String fallback) {
        LOG.info("LDPMediaNotificationHandler::handleDeeplink url: " + deeplink);
        // Closes the view before launching, so the user does not come back to this page; if no app
        // handles the link, only the error is logged and the view stays closed.
        this.handleClose();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
        try {
            startActivity (intent);
        } catch (ActivityNotFoundException e) {
            LOG.error("no app handles the deeplink " + deeplink);
        }
    }

    @Override
    public void handleRedirect(String url, String mode) {
        LOG.info("LDPMediaNotificationHandler::handleRedirect url: " + url);

        // mode must be non-null, since a switch on a null String throws NullPointerException;
        // "external" leaves this view and opens another app, "internal" loads the URL in this
        // WebView, and any other value is only logged.
        switch (mode) {
            case "external":
                this.handleClose();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity (intent);
                } catch (ActivityNotFoundException e) {
                    LOG.error("no app handles the redirect " + url);
                }
                break;
            case "internal":
                mWebView.loadUrl(url);
                break;
            default:
                LOG.info("wrong mode in redirect was set" + mode);
                break;
        }
    }

    /**
     * Uses the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is set;
     * querying for matching activities first avoids ActivityNotFoundException on devices without a
     * store app.
     */
    @Override
    public void handleAppStore() {

        Context context = getActivity().getApplicationContext();
        Uri marketURI = Uri.parse(MARKET_LAUNCH_QUERY + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketURI);

        myAppLinkToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        List<ResolveInfo> listApps = context.getPackageManager().queryIntentActivities(myAppLinkToMarket, 0);
        if (listApps.size() > 0) {
            context.startActivity(myAppLinkToMarket);
        } else {
            LOG.error("market could not be launched");
        }
    }


    /**
     * Stores the content, then loads it; if the view does not exist yet, loadWebView returns early
     * and onCreateView loads the stored content later.
     */
    @Override
    public void didFinishLoadingWithSuccess(String htmlContent) {
        LOG.info( "didFinishLoadingWithSuccess " + htmlContent );
        LOG.info(this.toString());
        this.mHtmlContent = htmlContent;
        this.loadWebView();
    }
}
