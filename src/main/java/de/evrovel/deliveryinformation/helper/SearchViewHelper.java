/*
 * Connects a SearchView to a callback. Typed text is debounced, so a search starts only 500 ms
 * after the last change, while a submit starts one at once. Whenever the view is attached or
 * detached, the helper resets the action bar to the primary color, but only in production mode.
 */
package de.evrovel.deliveryinformation.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl;

public class SearchViewHelper implements View.OnAttachStateChangeListener, SearchView.OnQueryTextListener {

    private static final int SEARCH_DELAY_MILLIS = 500;
    /**
     * Holds at most one pending search runnable, since every text change and every submit first
     * clears it.
     */
    private Handler mHandler;
    private Context mContext;
    private ActionBar mActionBar;
    private SearchViewHelperCallback mSearchViewHelperCallback;

    public SearchViewHelper(ActionBar actionBar, Context context, SearchViewHelperCallback searchViewHelperCallback, SearchView searchView) {
        mActionBar = actionBar;
        mContext = context;
        mSearchViewHelperCallback = searchViewHelperCallback;
        searchView.setOnQueryTextListener(this);
        searchView.addOnAttachStateChangeListener(this);
        searchView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        // A Handler made without a Looper binds to the constructing thread's looper, so the helper
        // must be created on a looper thread and the searches run there.
        mHandler = new Handler();
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        setActionBarDefaultBackgroundDrawable();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        setActionBarDefaultBackgroundDrawable();
    }

    private void setActionBarDefaultBackgroundDrawable() {
        int color = ContextCompat.getColor(mContext, R.color.colorPrimary);
        ColorDrawable defaultColor = new ColorDrawable(color);

        // Outside production mode the action bar background is left as it is.
        if (AppEnvironmentFacadeImpl.INSTANCE.isProductionModeActive()) {
            mActionBar.setBackgroundDrawable(defaultColor);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String searchText) {
        // The search runs now, so the one still waiting for the typing pause is dropped.
        mHandler.removeCallbacksAndMessages(null);
        mSearchViewHelperCallback.shouldStartSearch(searchText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String searchText) {
        // For example, typing "a", "ab" and "abc" less than 500 ms apart cancels each earlier
        // post, so only "abc" is searched, 500 ms after the last key.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchViewHelperCallback.shouldStartSearch(searchText);
            }
        }, SEARCH_DELAY_MILLIS);

        return false;
    }

    public interface SearchViewHelperCallback {
        void shouldStartSearch(String searchText);
    }
}
