/*
 * Loads a given URL into a WebView and shows a given title in the hosting activity's toolbar with
 * a back button. Both values come only from the constructor. onCreateView starts the load and
 * turns on the options menu, which makes the framework call onCreateOptionsMenu, and that is where
 * the title is set.
 */
package de.evrovel.deliveryinformation.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;

/**
 * Shows a bundled HTML page (file:///android_asset/...) with its title in the toolbar.
 */
public class WebViewFragment extends Fragment {

    private final String mUrl;
    private final String mTitle;

    public WebViewFragment(String url, String title) {
        mUrl = url;
        mTitle = title;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_informations_webview, container, false);

        WebView webView = view.findViewById(R.id.webview);
        webView.loadUrl(mUrl);

        // Needed so that onCreateOptionsMenu sets the title
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The cast requires the host to be MainActivity. getActivity() is null when the fragment
        // is detached, and then no title is set.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setFragmentTitleAndBackButton(mTitle, true);
        }
    }
}
