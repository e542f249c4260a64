package de.evrovel.deliveryinformation.fragment.delivery_state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.SignatureActivity;
import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.location.LocationService;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.OrderStateControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.image.ApiAttachment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;

/*
 * This class is the base fragment class for all order state fragments.
 * It implements all callbacks necessary for the order controller process.
 * Furthermore it handles the registration of the activity result launchers
 * and handles shared properties of order state fragments like the options menu.
 */
public class OrderStateBaseFragment extends Fragment implements OrderStateControllerCallbackInterface {

    // region event handler

    // Register the signature activity result launcher
    private final ActivityResultLauncher<Intent> mSignatureActivityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleSignatureActivityResult);

    // endregion

    // region abstract methods - Android view handling

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Call setupOrderStateController() to setup the order state controller instance and its callback
        setupOrderStateController();

        // Fragment's default onCreateView is used here only for its return value. Subclasses call
        // this method for the controller setup, menu flag and location update, then inflate their
        // own layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // Update the last known location
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateLastKnownLocation();
        }

        return view;
    }

    /**
     * Runs setup again on resume. This makes this fragment the controller callback again, and
     * hands over the current order, when returning from another screen.
     */
    @Override
    public void onResume() {
        // Call setupOrderStateController() to setup the order state controller instance and its callback
        setupOrderStateController();

        super.onResume();
    }

    private void setupOrderStateController() {
        // Without a controller, setup is skipped and this fragment receives no controller
        // callbacks.
        if(OrderControllerHandler.getInstance().getOrderStateController() != null) {
            // Set this fragment as callback for the order state controller
            OrderControllerHandler.getInstance().getOrderStateController().setOrderStateControllerCallback(this);
            // Update the current order for the order state controller
            OrderControllerHandler.getInstance().getOrderStateController().setApiOrder(OrderControllerHandler.getInstance().getCurrentApiOrder());
        }
    }

    // endregion

    // region callbacks - SignatureActivity

    private void handleSignatureActivityResult(ActivityResult activityResult) {
        int result = activityResult.getResultCode();
        Intent data = activityResult.getData();

        // Only RESULT_OK with data saves the order state. Cancelling, a result without data, or no
        // order state controller (as after the process was started anew) leaves the state unsaved
        // and the back stack unchanged.
        if (result == Activity.RESULT_OK && data != null && OrderControllerHandler.getInstance().getOrderStateController() != null) {
            String signature = data.getStringExtra("SIGNATURE_PATH");

            // A result without SIGNATURE_PATH still saves the state, just with no signature path
            // set.
            if (signature != null) {
                OrderControllerHandler.getInstance().getOrderStateController().setSignaturePath(signature);
            }

            // The state is saved before the fragments are refreshed and the back stack is popped,
            // so the refreshed lists can show the new state.
            OrderControllerHandler.getInstance().getOrderStateController().saveOrderState();
            onSaveOrderState();
        }
    }

    // endregion

    // region actions - order state controller

    private void onSaveOrderState() {
        // Refresh fragments
        OrderControllerHandler.getInstance().registerActiveFragment(OrderControllerHandler.getInstance().mLastFragmentListener);
        // The last registered listeners are registered again before the refresh calls, so the
        // refresh reaches the fragments shown after the pops.
        OrderDetailControllerHandler.getInstance()
                .registerOrderDetailTabLayoutFragmentListener(OrderDetailControllerHandler.getInstance().mLastFragmentListener);
        OrderControllerHandler.getInstance().shouldRefresh();
        OrderDetailControllerHandler.getInstance().refresh();

        // Reapply the currently selected language without restarting the activity.
        LanguageService.INSTANCE.setConfigLanguageToCurrentSelectedLanguageWithoutRestartActivity(requireContext());

        // Remove two fragments in backstack.
        requireActivity().getSupportFragmentManager().popBackStack();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    // endregion

    // region menu methods & properties

    // Hide the search and filter items in the toolbar.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the activity menu already holds the search and filter items. findItem returns
        // null for a missing id.
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.activity_main_toolbar_item_search);
        searchMenuItem.setVisible(false);

        MenuItem filterMenuItem = menu.findItem(R.id.activity_main_toolbar_item_filter);
        // filterMenuItem.isVisible() is always false at this point, so the switch button is told
        // the filter is hidden.
        filterMenuItem.setVisible(false);
        ((MainActivity) requireActivity()).setAppModeSwitchButtonVisibility(false, filterMenuItem.isVisible());
    }

    /**
     * Sets the toolbar title, enables up navigation
     * and locks the drawer layout.
     *
     * @param title - the title to set.
     */
    protected void setToolbarTitle(String title) {
        // Set the title for the toolbar
        MainActivity activity = (MainActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The drawer is locked even when the activity has no action bar.
        activity.lockDrawerLayout(true);
    }

    // endregion

    // region methods

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation restores the orders title and turns off the up arrow before leaving this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            // Disable up navigation and reset the ActionBar
            ActionBar actionBar = ((MainActivity)requireActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                String title = getResources().getString(R.string.orders);
                actionBar.setTitle(title);
            }

            // Pending transactions are run first, so the pop acts on the fully committed back
            // stack.
            getParentFragmentManager().executePendingTransactions();
            getParentFragmentManager().popBackStackImmediate();
        }

        // Returns Fragment's default of false, so the item is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void shouldShowCurrentOrderState(ApiStatusInformation statusInformation) {
        ((MainActivity) requireActivity()).showCurrentOrderState(statusInformation);
    }

    //region unused / empty implementation methods

    @Override
    public void didAddAttachment(ApiAttachment attachment) {
        // Unused
    }

    @Override
    public void didRemoveOrderAttachment(ApiAttachment attachment) {
        // Unused
    }

    @Override
    public void closeOrderStateController() {
        // Unused
    }

    @Override
    public void didUploadOrderState() {
        // Unused
    }

    @Override
    public void didUploadOrderStateAttachment(long orderStateAttachmentId) {
        // Unused
    }

    //endregion

    @Override
    public double getLongitude() {
        // With no known location, the location getters return 0. This is the same value as a real
        // reading of 0.
        Location location = LocationService.LastLocation;
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public double getLatitude() {
        Location location = LocationService.LastLocation;
        return location != null ? location.getLatitude() : 0;
    }

    @Override
    public double getVelocity() {
        Location location = LocationService.LastLocation;
        // Location.getSpeed is in meters per second.
        return location != null ? location.getSpeed() : 0;
    }

    @Override
    public long getBearing() {
        Location location = LocationService.LastLocation;
        // The cast drops the fraction of the bearing, for example 359.7 becomes 359.
        return location != null ? (long) location.getBearing() : 0;
    }

    @Override
    public void showSignatureView(boolean signatureOptional) {
        Intent intent = new Intent(getActivity(), SignatureActivity.class);
        // These extra keys must match the ones SignatureActivity reads. The result comes back
        // under SIGNATURE_PATH.
        intent.putExtra("OPTIONAL_SIGNATURE", signatureOptional);
        intent.putExtra("ORDER_INSTANCE", OrderControllerHandler.getInstance().getCurrentApiOrder());
        mSignatureActivityResultLauncher.launch(intent);
    }

    @Override
    public void onDestroy() {
        // The fragment is still attached during onDestroy, so requireActivity can be used here.
        super.onDestroy();
        // Hide the keyboard after leaving the current fragment.
        hideKeyboard(requireActivity());
    }

    private static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hide the keyboard if a view has focus
        View currentFocusedView = activity.getCurrentFocus();
        if(currentFocusedView != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // endregion
}
