/*
 * Hosts the main screen: a toolbar with search, filter, settings, user and an optional demo-mode
 * switch, a filter drawer on the right side, and a content container into which loadFragment
 * stacks screens. Fragments register as ActivityFragmentListener to receive search queries and
 * changes to the demo-mode switch. The show methods first store the selected order, tour or status
 * in the OrderControllerHandler singleton, then load the fragment that reads it. The drawer stays
 * locked closed until showFilterView opens it. Saving a filter goes to
 * OrderControllerHandler.applyFilter, and haulier selection makes a round trip through
 * HaulierActivity and the result launcher.
 */
package de.evrovel.deliveryinformation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.evrovel.deliveryinformation.activity.DebugInformationActivity;
import de.evrovel.deliveryinformation.activity.HaulierActivity;
import de.evrovel.deliveryinformation.activity.ImagePresentationActivity;
import de.evrovel.deliveryinformation.constants.ActivityResult;
import de.evrovel.deliveryinformation.custom_elements.FilterView;
import de.evrovel.deliveryinformation.fragment.delivery_state.OrderStateSelectionFragment;
import de.evrovel.deliveryinformation.fragment.delivery_state.OrderStateSelectionInformationFragment;
import de.evrovel.deliveryinformation.fragment.main_tab_layout.MainTabLayoutFragment;
import de.evrovel.deliveryinformation.fragment.order.order_details.OrderDetailTabLayoutFragment;
import de.evrovel.deliveryinformation.fragment.settings.SettingsFragment;
import de.evrovel.deliveryinformation.fragment.tour.TourDetailFragment;
import de.evrovel.deliveryinformation.helper.SearchViewHelper;
import de.evrovel.deliveryinformation.helper.SwitchButtonViewHelper;
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl;
import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.lets_push.PushRegistration;
import de.evrovel.deliveryinformation.listener.ActivityFragmentListener;
import de.evrovel.deliveryinformation.listener.FilterViewListener;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

import java.util.ArrayList;

/**
 * Main activity that holds the main TabLayout and the filter drawer
 */
public class MainActivity extends BaseActivity implements FilterViewListener{

    private Toolbar mToolbar;
    private SwitchButtonViewHelper mSwitchButtonViewHelper;
    private DrawerLayout mDrawerLayout;
    private ArrayList<ActivityFragmentListener> mActivityFragmentListeners;
    private FilterView mFilterView;

    /**
     * Singleton that is queried for the current demo-mode state when the switch changes.
     */
    AppEnvironmentFacadeImpl appEnvironmentFacade = AppEnvironmentFacadeImpl.INSTANCE;

    /*
     * receives the hauliers selected in the HaulierActivity
     */
    private ActivityResultLauncher<Intent> mActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Any result other than RESULT_OK, for example RESULT_CANCELED after the user presses Back
        // in HaulierActivity, leaves the filter unchanged.
        if (RESULT_OK != result.getResultCode()) {
            return;
        }

        Intent data = result.getData();
        if (data != null) {
            // Update configuration (if needed) again to prevent the loss of the language
            LanguageService.INSTANCE.setConfigLanguageToCurrentSelectedLanguageWithoutRestartActivity(this);
            // Haulier primary keys come back as a long[], because intent extras carry primitive
            // arrays rather than ApiShipper objects.
            long[] selectedHaulierPrimaryKeys = data.getLongArrayExtra(ActivityResult.RESULT_SELECTED_HAULIERS_INTENT);
            mFilterView.updateHauliers(selectedHaulierPrimaryKeys);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, otherwise the toolbar, drawer
        // and filter view would be null.
        setContentView(R.layout.activity_main);

        // Check if AppLanguage is set and system language is the same as the actual used then don't set the language again
        if (LanguageService.INSTANCE.getCurrentSetAppLanguageCode(this) != null
                && !((DeliveryInformationApplication) getApplication()).isFirstAppStart()
                && !LanguageService.INSTANCE.getCurrentSetAppLanguageCode(this).equals(LanguageService.INSTANCE.getSystemLanguage(this))) {
            // The language is applied again only when an app language is stored, this is not the
            // first start, and that language differs from the system language. On the first start,
            // BaseActivity.onCreate has already called updateLanguageIfNeeded. Passing this as the
            // listener lets setNewLanguage restart the activity through updateActivity.
            Log.d(this.getLocalClassName(), "onCreate");
            LanguageService.INSTANCE.setNewLanguage(this, LanguageService.INSTANCE.getCurrentSetAppLanguageCode(this), this);
        }
        // mark the first app start as done once the MainActivity is created
        ((DeliveryInformationApplication) getApplication()).setIsFirstAppStart(false);

        // register for push-notifications
        PushRegistration.getInstance().registerPush(this);

        // Set up Toolbar (Top-Bar)
        mToolbar = findViewById(R.id.activity_main_toolbar);
        // The title is left empty on the main screen; setFragmentTitleAndBackButton sets titles
        // for the screens stacked on top of it.
        mToolbar.setTitle("");
        mToolbar.setPopupTheme(R.style.menu_popup);

        // Set up an optional side navigation drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mFilterView = null;

                // Initiate FilterView to prevent null-pointer
                mFilterView = findViewById(R.id.activity_main_view_filter);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Set up the filter view
        mFilterView = findViewById(R.id.activity_main_view_filter);
        // This activity receives the filter view's close, save and add-shippers callbacks.
        mFilterView.setFilterViewListener(this);

        // Setup toolbar
        setSupportActionBar(mToolbar);  // needed for menu items

        // Create ArrayList for fragment listeners
        mActivityFragmentListeners = new ArrayList<>();

        // Set drawer to locked mode
        lockDrawerLayout(true);
        // The tab layout becomes the first back-stack entry, which onBackPressed treats as the
        // bottom screen.
        loadFragment(new MainTabLayoutFragment());
        // Starts the location service when the main screen is created; in BaseActivity this sets
        // the mode to START unless a language restart is pending.
        startLocationService();
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED blocks opening by swipe; unlocking lets the user swipe the drawer
     * and also allows openDrawer.
     */
    public void lockDrawerLayout(boolean lock) {
        if (lock) {
            // Lock the drawer to prevent swiping
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            // Enable the drawer
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_toolbar, menu);
        MenuItem mode = menu.findItem(R.id.activity_main_toolbar_item_switch_button);
        // The switch item is hidden by default. Its helper is created only in the training
        // environment, so mSwitchButtonViewHelper stays null otherwise.
        mode.setVisible(false);

        // Set up the top-bar switch button for the Demo-Mode
        if (isTrainingEnvActive()) {
            SwitchCompat switchButton = (SwitchCompat) mode.getActionView();
            mSwitchButtonViewHelper = new SwitchButtonViewHelper(switchButton, this, mToolbar, () -> {
                Log.d("app mode switch button is changed", "" + appEnvironmentFacade.isDemoModeActive());

                // update fragments when user change the app mode (demoMode isActive or not)
                for (ActivityFragmentListener fragmentListener : mActivityFragmentListeners) {
                    // Every registered fragment receives the new demo-mode state after each change
                    // of the switch.
                    fragmentListener.didChangedAppModeSwitchButton(appEnvironmentFacade.isDemoModeActive());
                }
            });
            // Apply custom colors to the switch button
            mSwitchButtonViewHelper.setCustomColors(switchButton);
            // Setup toolbar color
            mSwitchButtonViewHelper.setToolbarColor();
        }

        // Associates searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.activity_main_toolbar_item_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The helper forwards each submitted query to every fragment registered at that moment.
        new SearchViewHelper(getSupportActionBar(), getApplicationContext(), query -> {
            for (ActivityFragmentListener fragmentListener : mActivityFragmentListeners) {
                fragmentListener.didSubmitSearchQuery(query);
            }
        }, searchView);

        // Reset title and back button
        mToolbar.setTitle("");

        // Hides the Up arrow on the main screen; setFragmentTitleAndBackButton can turn it on
        // again for screens stacked above.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean itemSelected;

        // Both filter item ids lead to the same action in the order controller.
        if (item.getItemId() == R.id.activity_main_toolbar_item_filter || item.getItemId() == R.id.activity_main_toolbar_item_filter_toolbar) {
            OrderControllerHandler.getInstance().getOrderController().didSelectFilter();
            itemSelected = true;
        } else if (item.getItemId() == R.id.activity_main_toolbar_item_search) {
            // handled by the SearchView itself
            itemSelected = true;
        } else if (item.getItemId() == R.id.activity_main_toolbar_item_settings) {
            // Open SettingsFragment
            SettingsFragment settingsFragment  = new SettingsFragment();
            // SettingsFragment receives a reference to this activity through its public field.
            settingsFragment.mBaseActivity = this;
            loadFragment( settingsFragment );
            itemSelected = true;
        } else if (item.getItemId() == R.id.activity_main_toolbar_item_user) {

            // alert dialog to inform the user about login-information (user, e-mail)
            final DeliveryInformationAppManager appManager = DeliveryInformationAppManager.getInstance();

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            // Format arguments are first name, last name and email, in that order, matching
            // dlg_session_text.
            String infoText = getString(R.string.dlg_session_text, appManager.getUserFirstName(), appManager.getUserLastName(), appManager.getUserEmail());
            alertBuilder.setMessage(infoText);
            alertBuilder.setTitle(R.string.dlg_session_title);

            alertBuilder.setPositiveButton(R.string.btn_logout, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    appManager.logout();
                    Log.i(getClass().getName(), "User logged out.");
                }
            });

            // A null listener makes the abort button only dismiss the dialog.
            alertBuilder.setNegativeButton(R.string.btn_abort, null);

            alertBuilder.setIcon(R.drawable.ic_user);

            AlertDialog alert = alertBuilder.create();
            alert.show();

            itemSelected = true;
        } else {
            // Unhandled items, including the Up arrow, go to the default handling.
            itemSelected = super.onOptionsItemSelected(item);
        }

        return itemSelected;
    }

    public void showFilterView(){
        // If the handler has no filter, the view keeps the filter object it already holds; setUp
        // runs on every open.
        ApiFilter apiFilterObject = OrderControllerHandler.getInstance().getFilter();
        if (apiFilterObject != null) {
            mFilterView.setFilterObject(apiFilterObject);
        }
        mFilterView.setUp();

        // The drawer is unlocked so the user can interact with it; the drawer then opens on the
        // END side.
        lockDrawerLayout(false);

        // open the filter drawer on the right side
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    public void registerListener(ActivityFragmentListener activityFragmentListener){
        // ArrayList allows duplicates, so registering the same listener twice delivers every event
        // to it twice.
        mActivityFragmentListeners.add(activityFragmentListener);
    }

    public void deregisterListener(ActivityFragmentListener activityFragmentListener){
        // ArrayList.remove removes only the first equal occurrence, and does nothing if the
        // listener is absent.
        mActivityFragmentListeners.remove(activityFragmentListener);
    }

    //FilterViewListener
    @Override
    public void closeFilterView() {
        // closeDrawers closes every open drawer in the layout.
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void saveApiFilter(ApiFilter apiFilter) {
        mDrawerLayout.closeDrawers();

        // The drawer closes before the filter is applied; applyFilter stores the filter and
        // refreshes the data.
        OrderControllerHandler.getInstance().applyFilter(apiFilter); // sets the ApiFilter and triggers data refresh
    }

    @Override
    public void onClickAddShippers(final ApiShipper[] selectedApiShippers) {
        Intent intent = new Intent(this, HaulierActivity.class);
        if (selectedApiShippers != null){
            // we can only put primitive values as extras in intents, therefore we give a long[]
            long[] shipperPrimaryKeys = new long[selectedApiShippers.length];
            // Example: two selected shippers with primary keys 7 and 9 give the array {7, 9}. A
            // null array adds no extra at all.
            for (int i = 0; i < selectedApiShippers.length; i++) {

                shipperPrimaryKeys[i] = selectedApiShippers[i].getPrimaryKey();
            }
            intent.putExtra(ActivityResult.SELECTED_HAULIERS_INTENT, shipperPrimaryKeys);
        }
        // The result arrives in mActivityResultLauncher, which hands the selected keys to
        // FilterView.
        mActivityResultLauncher.launch(intent);
    }

    public void showOrderDetailFragment(long apiOrderPrimaryKey) {
        OrderDetailTabLayoutFragment orderDetailTabLayoutFragment = new OrderDetailTabLayoutFragment();
        // The id is stored before the fragment loads, because loadFragment attaches it at once and
        // the fragment may read the current order during attachment.
        OrderControllerHandler.getInstance().setCurrentApiOrderId(apiOrderPrimaryKey);
        loadFragment(orderDetailTabLayoutFragment);
    }

    public void showDeliveryStateFragment(long apiOrderPrimaryKey) {
        OrderStateSelectionFragment orderStateSelectionFragment = new OrderStateSelectionFragment();
        OrderControllerHandler.getInstance().setCurrentApiOrder(apiOrderPrimaryKey);
        // A new OrderStateController is created on each call, so no state-selection state carries
        // over from an earlier order.
        OrderControllerHandler.getInstance().setOrderStateController(new OrderStateController());
        loadFragment(orderStateSelectionFragment);
    }

    public void showCurrentOrderState(ApiStatusInformation statusInformation) {
        OrderStateSelectionInformationFragment selectionInformationFragment = new OrderStateSelectionInformationFragment();
        // The status is stored in the shared handler for the fragment to read, rather than passed
        // as an argument.
        OrderControllerHandler.getInstance().setCurrentStatusInformation(statusInformation);
        loadFragment(selectionInformationFragment);
    }

    public void showTourDetailFragment(long tourId) {
        TourDetailFragment tourDetailFragment = new TourDetailFragment();
        // The tour id is stored in the shared handler before the fragment is attached, in the same
        // way as for orders.
        OrderControllerHandler.getInstance().setCurrentTourId(tourId);
        loadFragment(tourDetailFragment);
    }

    /**
     * Called when user click on the info button to see debug information screen
     */
    @Override
    public void showDebugInformation() {
        Intent intent = new Intent(this, DebugInformationActivity.class);
        startActivity(intent);
    }

    @Override
    public int getFragmentResId() {
        return R.id.activity_main_view_content;
    }

    @Override
    public void onBackPressed() {
        // One entry means only the tab layout is left. Back then moves the task to the background
        // instead of popping to an empty container. Example: with the tab layout and an order
        // detail on the stack, the count is 2, so Back pops the detail screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1){
            // move the app to the background instead of removing the last fragment
            super.moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    public void showImagePresentationActivity(String path, String size) {
        // Passes the file path under "path" and the size text under "size".
        Intent intent = new Intent(this, ImagePresentationActivity.class);
        // ImagePresentationActivity must read these extras under the same keys, "path" and "size".
        intent.putExtra("path", path);
        intent.putExtra("size", size);
        startActivity(intent);
    }

    public void setFragmentTitleAndBackButton(String title, Boolean enabled) {
        // Without an action bar, neither the title nor the Up arrow changes.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
            getSupportActionBar().setTitle(title);
        }
    }

    public void setAppModeSwitchButtonVisibility(Boolean isSwitchButtonVisible, Boolean isFilterVisible) {
        // Same guard as in onCreateOptionsMenu, because the helper exists only in the training
        // environment.
        if (isTrainingEnvActive()) {
            mSwitchButtonViewHelper.setAppModeSwitchButtonVisibility(isSwitchButtonVisible, isFilterVisible);
        }
    }

}
