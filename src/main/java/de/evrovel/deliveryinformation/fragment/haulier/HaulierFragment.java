/*
 * Lists shippers in a RecyclerView and lets the user pick them, while a ShipperController owns the
 * selection and the list data. Taps go from each row to onClick, then to the controller, and the
 * controller's callbacks (select, deselect, refresh) make the adapter redraw. Ids reported through
 * didSetSelectedShippers build up in a list that getSelectedShippers returns as an array.
 * setCheckedHauliers must be called before onCreateView so those ids are preselected. While
 * resumed, the fragment is registered with the hosting HaulierActivity, which forwards search
 * queries that go on to the controller.
 */
package de.evrovel.deliveryinformation.fragment.haulier;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.HaulierActivity;
import de.evrovel.deliveryinformation.listener.ActivityFragmentListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.ShipperController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.ShipperControllerCallbackInterface;

import java.util.ArrayList;

public class HaulierFragment extends Fragment implements View.OnClickListener, ActivityFragmentListener, ShipperControllerCallbackInterface {

    private RecyclerView mRecyclerView;
    private ShipperFragmentAdapter mShipperFragmentAdapter;
    private ShipperController mShipperController;
    /**
     * Null until the controller first reports an id; ids are kept in report order, and a repeated
     * report adds a duplicate.
     */
    private ArrayList<Long> mSelectedShippersOnClose;
    /**
     * Ids to preselect, stored by setCheckedHauliers and read only when the view is created.
     */
    private long[] mCheckedShipperIds;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh controller is built each time the view is created, so selection lives only as
        // long as this view plus the replayed preselection.
        mShipperController = new ShipperController();
        mShipperController.setShipperControllerCallback(this);

        // The callback is registered before the preselected ids are replayed, so any callbacks
        // those selections trigger reach this fragment.
        if (mCheckedShipperIds != null) {
            for (long id : mCheckedShipperIds) {
                mShipperController.selectShipperWithId(id);
            }
        }

        View view = inflater.inflate(R.layout.fragment_haulier, container, false);

        mRecyclerView = view.findViewById(R.id.fragment_haulier_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        mShipperFragmentAdapter = new ShipperFragmentAdapter(mShipperController);
        mShipperFragmentAdapter.setHasStableIds(true);
        // The fragment handles clicks on every row; setListener runs before setAdapter, so rows
        // created afterwards get it.
        mShipperFragmentAdapter.setListener(this);
        mRecyclerView.setAdapter(mShipperFragmentAdapter);

        return view;
    }

    @Override
    public void didSetSelectedShippers(long id) {
        if (mSelectedShippersOnClose == null) {
            mSelectedShippersOnClose = new ArrayList<>();
        }

        mSelectedShippersOnClose.add(id);
    }

    @Override
    public void closeShipperView() {
        // The cast assumes the host is a HaulierActivity, which the view is handed back to for
        // closing.
        HaulierActivity activity = (HaulierActivity) getActivity();
        activity.closeShipperView();
    }

    private void runLayoutAnimation(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void selectShipperWithId(long id) {
        // The id is ignored: every row is rebound, and each checkbox reads its state from the
        // controller again.
        mShipperFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void deselectShipperWithId(long id) {
        mShipperFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void didChangedAppModeSwitchButton(Boolean localDbSelection) {

    }

    @Override
    public void shouldRefreshApiShippers() {
        // The adapter takes a new snapshot of the controller's shippers and rebinds all rows.
        mShipperFragmentAdapter.shouldUpdateDatasource();
    }

    public void setCheckedHauliers(long[] checkedHaulier) {
        mCheckedShipperIds = checkedHaulier;
    }

    private HaulierActivity haulierActivity() {
        return (HaulierActivity)getActivity();
    }

    /**
     * Closing goes through the controller; closeShipperView above is the callback that passes the
     * close on to the activity.
     */
    public void close() {
        mShipperController.closeShipperView();
    }

    /**
     * Unboxes the collected ids into a new array, so a list of 3 and 7 yields {3, 7}, and an empty
     * array comes back when nothing was reported.
     */
    @NonNull
    public long[] getSelectedShippers() {
        long[] selectedShippers;
        if (mSelectedShippersOnClose != null) {
            selectedShippers = new long[mSelectedShippersOnClose.size()];
            for (int i = 0 ; i < mSelectedShippersOnClose.size() ; i++) {
                selectedShippers[i] = mSelectedShippersOnClose.get(i);
            }
        } else {
            selectedShippers = new long[0];
        }
        return selectedShippers;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first means this fragment's toolbar items replace any already in the menu
        // instead of being added to them.
        menu.clear();
        inflater.inflate(R.menu.activity_haulier_toolbar, menu);
    }

    @Override
    public void onClick(@NonNull final View view) {
        // Maps the tapped row view to its layout position, then through the adapter's current
        // snapshot to the shipper's primary key.
        final int recyclerViewItemPosition = mRecyclerView.getChildLayoutPosition(view);
        mShipperController.selectShipperWithId(mShipperFragmentAdapter.getApiShipperAtPosition(recyclerViewItemPosition).getPrimaryKey());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the activity forward search queries here while resumed; onPause deregisters.
        haulierActivity().registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Deregistering here means search queries are delivered only while the fragment is
        // resumed.
        haulierActivity().deregisterListener(this);
    }

    @Override
    public void didSubmitSearchQuery(@NonNull final String query) {
        // The list changes only once the controller calls shouldRefreshApiShippers, which reloads
        // the adapter.
        mShipperController.commitQuery(query);
    }
}
