/*
 * Haulier selection screen: onCreate gives a new HaulierFragment the key array from the intent and
 * loads it, and search submissions from the toolbar SearchView go to every listener added through
 * registerListener. Both the home arrow and the back key call the fragment's close, and
 * closeShipperView ends the activity with the fragment's selection as a RESULT_OK result.
 */
package de.evrovel.deliveryinformation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.constants.ActivityResult;
import de.evrovel.deliveryinformation.fragment.haulier.HaulierFragment;
import de.evrovel.deliveryinformation.helper.SearchViewHelper;
import de.evrovel.deliveryinformation.listener.ActivityFragmentListener;

import java.util.ArrayList;

/**
 * Hosts the HaulierFragment. The selected haulier keys come in under SELECTED_HAULIERS_INTENT and go
 * back under RESULT_SELECTED_HAULIERS_INTENT.
 */
public class HaulierActivity extends BaseActivity {

    /**
     * Created in onCreate and used by the menu handler, back handling and closeShipperView.
     */
    private HaulierFragment mHaulierFragment;
    /**
     * Receives submitted search queries; created in onCreate, before any menu exists, so
     * registration and the query callback always find a list.
     */
    private ArrayList<ActivityFragmentListener> mActivityFragmentListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haulier);

        // Set up Toolbar (Top-Bar) with a back button
        Toolbar toolbar = findViewById(R.id.activity_haulier_toolbar);
        toolbar.setTitle(R.string.haulier);
        toolbar.setPopupTheme(R.style.menu_popup);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActivityFragmentListeners = new ArrayList<>();

        // The checked hauliers must be set before the fragment creates its view. A missing extra
        // gives null.
        mHaulierFragment = new HaulierFragment();
        mHaulierFragment.setCheckedHauliers(getIntent().getLongArrayExtra(ActivityResult.SELECTED_HAULIERS_INTENT));
        loadFragment(mHaulierFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_haulier_toolbar, menu);

        // Associates the SearchView with the registered fragments
        MenuItem searchItem = menu.findItem(R.id.fragment_haulier_toolbar_item_search);
        // The menu item's action view must be an androidx SearchView, or this cast throws
        // ClassCastException.
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The lambda sends each query it is given to every registered listener in registration
        // order.
        new SearchViewHelper(getSupportActionBar(), getApplicationContext(), query -> {
            for (ActivityFragmentListener fragmentListener : mActivityFragmentListeners) {
                fragmentListener.didSubmitSearchQuery(query);
            }
        }, searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow does not finish directly; like the back key, it goes through the fragment.
        if (item.getItemId() == android.R.id.home) {
            mHaulierFragment.close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is never called, so the back key ends the screen only by way of the
     * fragment.
     */
    @Override
    public void onBackPressed() {
        // The fragment hands its selection back through closeShipperView
        mHaulierFragment.close();
    }

    /**
     * The list accepts duplicates; a listener added twice receives each query twice.
     */
    public void registerListener(ActivityFragmentListener activityFragmentListener) {
        mActivityFragmentListeners.add(activityFragmentListener);
    }

    /**
     * Removes the first matching entry; an unknown listener is ignored.
     */
    public void deregisterListener(ActivityFragmentListener activityFragmentListener) {
        mActivityFragmentListeners.remove(activityFragmentListener);
    }

    public void closeShipperView() {
        Intent data = new Intent();
        data.putExtra(ActivityResult.RESULT_SELECTED_HAULIERS_INTENT, mHaulierFragment.getSelectedShippers());
        // The result is set before finish so that the calling activity receives the selection.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getFragmentResId() {
        // Overrides BaseActivity's getFragmentResId with the container view of activity_haulier.
        return R.id.activity_haulier_view_content;
    }
}
