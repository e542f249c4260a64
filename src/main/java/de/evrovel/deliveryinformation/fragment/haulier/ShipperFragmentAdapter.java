/*
 * Supplies shipper rows to a RecyclerView from an array snapshot taken from a ShipperController,
 * showing each shipper's name and a checkbox. Selection is never stored here; each bind asks the
 * controller whether the row's primary key is selected. shouldUpdateDatasource takes a new
 * snapshot and redraws everything, and the click listener set through setListener is attached to
 * each row as it is inflated.
 */
package de.evrovel.deliveryinformation.fragment.haulier;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.ShipperController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

public class ShipperFragmentAdapter extends RecyclerView.Adapter<ShipperFragmentAdapter.HaulierViewHolder> {

    public class HaulierViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private CheckBox mCheckBox;

        public HaulierViewHolder(@NonNull final View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.view_line_hauler_checkbox);
            mTitle = itemView.findViewById(R.id.view_line_hauler_title);
        }
    }

    /**
     * A snapshot of the controller's shippers that may be null; getItemCount reports zero rows in
     * that case.
     */
    private ApiShipper[] mDataSource;
    private ShipperController mShipperController;
    private View.OnClickListener mOnClickListener;

    public ShipperFragmentAdapter(@NonNull final ShipperController shipperController) {
        mShipperController = shipperController;
        mDataSource = shipperController.getAllApiShippers();
    }

    public void shouldUpdateDatasource() {
        mDataSource = mShipperController.getAllApiShippers();
        // Every row is rebound because the new snapshot may differ from the old one in length and
        // order.
        notifyDataSetChanged();
    }

    public ApiShipper getApiShipperAtPosition(int position) {
        // The position must come from the rows currently shown, since it indexes the current
        // snapshot directly.
        return mDataSource[position];
    }

    @Override
    public ShipperFragmentAdapter.HaulierViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_line_haulier, viewGroup, false);
        // Only the listener set at inflation time is attached, so setListener must be called
        // before rows are created to reach them all.
        v.setOnClickListener(mOnClickListener);
        return new HaulierViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShipperFragmentAdapter.HaulierViewHolder holder, int position) {
        ApiShipper apiShipper = mDataSource[position];
        holder.mTitle.setText(apiShipper.getShipperName());
        // Reading the checked state from the controller on each bind keeps recycled holders from
        // carrying another row's checkbox state.
        holder.mCheckBox.setChecked(mShipperController.isShipperSelected(apiShipper.getPrimaryKey()));
    }

    public void setListener(@NonNull final View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataSource == null ? 0 : mDataSource.length;
    }

}
