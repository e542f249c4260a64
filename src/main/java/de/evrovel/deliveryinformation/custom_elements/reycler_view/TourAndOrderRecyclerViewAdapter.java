/*
 * Builds the cards of a RecyclerView from a flat list of orders and passes taps on them to an
 * OrdersRecyclerViewListener; each card is either a tour card or a single-order card. The
 * constructor filters the input once. Orders of a tour collapse into one entry that holds the
 * tour's first qualifying order, and all of that tour's qualifying orders are gathered per tour
 * id. Standalone orders keep their own entry. onBindViewHolder then styles each card by its kind
 * and state: it tints the icon and shows the tracking box only for the tour whose id matches the
 * one passed in. Every created holder is remembered so deleteListener can detach the listener from
 * the adapter and from all holders.
 */
package de.evrovel.deliveryinformation.custom_elements.reycler_view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.listener.OrdersRecyclerViewListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.TourController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourAndOrderRecyclerViewAdapter extends RecyclerView.Adapter<TourAndOrderRecyclerViewAdapter.OrdersViewHolder> {
    /**
     * One entry per card, in input order. Positions index into it, and click handlers read it at
     * tap time, so replacing it through setOrderList changes which item later taps report.
     */
    public ArrayList<ApiOrder> mDataSource;
    /**
     * Every holder created so far, kept so deleteListener can clear their listener references; the
     * code only ever adds to it.
     */
    private final ArrayList<OrdersViewHolder> mViewHolders;
    /**
     * Holds the most recently inflated card view; each onCreateViewHolder call overwrites it.
     */
    protected View contentView;
    private final Context mContext;
    private OrdersRecyclerViewListener mOrdersRecyclerViewListener;
    /**
     * On bind, each tour card's tour id is compared with this value; only the matching card shows
     * the GPS tracking box.
     */
    private final long mCurrentTrackingTourId;
    /**
     * Maps a tour id to all qualifying orders of that tour. A key being present also marks that
     * the tour already has its card in mDataSource.
     */
    private final Map<Long, ArrayList<ApiOrder>> mGroupedTours = new HashMap<>();

    public TourAndOrderRecyclerViewAdapter(ArrayList<ApiOrder> apiOrderArrayList,
                                           OrdersRecyclerViewListener ordersRecyclerViewListener, Context context,
                                           long currentTrackingTourId) {
        this.mOrdersRecyclerViewListener = ordersRecyclerViewListener;
        this.mContext = context;
        this.mViewHolders = new ArrayList<OrdersViewHolder>();
        this.mDataSource = new ArrayList<ApiOrder>();
        this.mCurrentTrackingTourId = currentTrackingTourId;
        // Runs once. The input list is only read; the filtered entries go into mDataSource and
        // mGroupedTours.
        prepareOrderAndTourDataSource(apiOrderArrayList);
    }

    /**
     * get the orders and loading orders of a tour and check the driver change information
     *
     * @param tourId id of tour
     * @return true if at least one order of this tour has read the driver change hint, false otherwise
     */
    private boolean isDriverChangeHintReadForTour(long tourId) {
        TourController tourController = new TourController();
        ApiOrder[] tourOrders = tourController.getOrdersForTour(tourId);
        ApiOrder[] loadingOrders = tourController.getLoadingOrdersForTour(tourId);
        // The controller is cleaned up right after the two queries, before the returned arrays are
        // scanned.
        tourController.cleanup();
        List<ApiOrder> orders = new ArrayList<>();
        orders.addAll(Arrays.asList(tourOrders));
        orders.addAll(Arrays.asList(loadingOrders));
        // Loading orders count too: a single order in either array with the hint read makes the
        // whole tour count as read.
        for (ApiOrder order : orders) {
            if (order.hasReadDriverChangeHint()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: the input is A (tour 7), B (tour 7), C (single, not done), then A again, and tour 7
     * is not done with no hint read. A becomes tour 7's card and joins its group, B only joins the
     * group, C gets its own card, and the second A is skipped by its order id.
     */
    private void prepareOrderAndTourDataSource(ArrayList<ApiOrder> orders) {
        ArrayList<Long> alreadyHandledOrders = new ArrayList<>();
        for (ApiOrder apiOrder : orders) {
            // Duplicate order ids are skipped and the first occurrence wins; contains on an
            // ArrayList scans the list once per order.
            if (!alreadyHandledOrders.contains(apiOrder.getOrderId())) {
                alreadyHandledOrders.add(apiOrder.getOrderId());
                if (apiOrder.isStationOfTour()) {
                    // A tour is dropped when it is done or when any of its orders, fetched fresh
                    // through TourController, has read the driver change hint. This check runs
                    // again for every order of the same tour.
                    if (!apiOrder.getApiTour().isDone() &&
                            !isDriverChangeHintReadForTour(apiOrder.getApiTour().getTourId())) {
                        // Only the first qualifying order of a tour becomes the card; later orders
                        // of that tour only join its group.
                        if (!mGroupedTours.containsKey(apiOrder.getApiTour().getTourId())) {
                            mDataSource.add(apiOrder);
                            mGroupedTours.put(apiOrder.getApiTour().getTourId(), new ArrayList<ApiOrder>());
                        }
                        mGroupedTours.get(apiOrder.getApiTour().getTourId()).add(apiOrder);
                    }
                } else {
                    // A single order stays only if it is not done and has not read the hint
                    // itself.
                    if (!apiOrder.isDone() && !apiOrder.hasReadDriverChangeHint()) {
                        mDataSource.add(apiOrder);
                    }
                }
            }
        }
    }

    /**
     * Clears the adapter's listener, so holders created afterwards receive null, and also the
     * listener of each holder made so far. Click handlers check for null, so taps then do nothing.
     */
    public void deleteListener() {
        this.mOrdersRecyclerViewListener = null;
        for (OrdersViewHolder orderViewHolder : mViewHolders) {
            orderViewHolder.deleteListener();
        }
    }

    @NonNull
    @Override
    public OrdersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, because RecyclerView attaches the
        // item view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        this.contentView = layoutInflater.
                inflate(R.layout.card_view_tour_and_order, parent, false);
        // The holder copies the adapter listener that is current at creation time.
        OrdersViewHolder ordersViewHolder = new OrdersViewHolder(this.contentView, this.mOrdersRecyclerViewListener);
        mViewHolders.add(ordersViewHolder);
        return ordersViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersViewHolder holder, int position) {
        ApiOrder item = mDataSource.get(position);
        // The tracking box and icon tint are reset first because holders are recycled and may
        // still show a previous card's state.
        holder.hideGpsTrackingBox();
        holder.showAsNotInProgress();

        if (item.isStationOfTour()) {
            holder.showAsTour(item);
            // Tour icon colour: orange if the current user drives and the tour is in progress, the
            // primary colour if they drive and it is not in progress, green if the tour is done or
            // the current user is not the driver.
            if (!item.getApiTour().isDone() && item.isCurrentUserDriver()) {
                if (item.getApiTour().isInProgress()) {
                    holder.showAsInProgress();
                } else {
                    holder.showAsNotInProgress();
                }
            } else {
                holder.showAsDone();
            }
            if (item.getApiTour().getTourId() == mCurrentTrackingTourId) {
                holder.showRunningGpsTracking();
            }
        } else {
            holder.showAsSingleOrder(item);
            // A single order keeps the primary tint from the reset unless it is in progress; an
            // order that is done, or whose driver is not the current user, turns green.
            if (!item.isDone() && item.isCurrentUserDriver()) {
                if (item.isInProgress()) {
                    holder.showAsInProgress();
                }
            } else {
                holder.showAsDone();
            }
        }
    }

    /**
     * Replaces the list used by getItemCount, binding and clicks. Callers must notify the adapter
     * themselves before the RecyclerView redraws.
     */
    public void setOrderList(ArrayList<ApiOrder> list) {
        this.mDataSource = list;
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * Holds one card and serves both card kinds: showAsTour or showAsSingleOrder fills the same
     * header views and reassigns the click handlers on each bind.
     */
    public class OrdersViewHolder extends RecyclerView.ViewHolder {
        View mTourTrackingView;
        View mTourInformationView;
        View mTourInformationSeparatorView;
        ImageView mTourImageView;
        TextView mTourNumber;
        TextView mTourNumberLabel;
        TextView mTourDate;
        TextView mTourDateLabel;
        LinearLayout mLayoutContainer;
        /**
         * Copied from the adapter at creation and cleared by deleteListener, after which taps are
         * ignored.
         */
        OrdersRecyclerViewListener mViewHolderOrdersRecyclerViewListener;

        public void deleteListener() {
            this.mViewHolderOrdersRecyclerViewListener = null;
        }

        public OrdersViewHolder(@NonNull View itemView, final OrdersRecyclerViewListener ordersRecyclerViewListener) {
            super(itemView);
            this.mViewHolderOrdersRecyclerViewListener = ordersRecyclerViewListener;
            this.mLayoutContainer = itemView.findViewById(R.id.card_view_order_and_tour_container);
            this.mTourTrackingView = itemView.findViewById(R.id.card_view_order_and_tour_tracking_container);
            this.mTourInformationView = itemView.findViewById(R.id.card_view_order_and_tour_informations);
            this.mTourInformationSeparatorView = itemView.findViewById(R.id.card_view_order_and_tour_informations_separator);
            // The header views are looked up inside the information view, so that view must be
            // found first.
            findHeaderViews();
        }

        void findHeaderViews() {
            this.mTourImageView = this.mTourInformationView.findViewById(R.id.tour_information_tour_image);
            this.mTourNumber = this.mTourInformationView.findViewById(R.id.tour_information_tour_number);
            this.mTourNumberLabel = this.mTourInformationView.findViewById(R.id.tour_information_tour_number_label);

            // One LayoutParams object is shared by the date and its label, giving each weight 1,
            // full height and end gravity.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1f;
            layoutParams.gravity = Gravity.END;
            this.mTourDate = this.mTourInformationView.findViewById(R.id.tour_information_tour_date);
            mTourDate.setLayoutParams(layoutParams);
            this.mTourDateLabel = this.mTourInformationView.findViewById(R.id.tour_information_tour_date_label);
            mTourDateLabel.setLayoutParams(layoutParams);
        }

        void showAsTour(ApiOrder apiOrder) {
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_tour, null);
            this.mTourImageView.setImageDrawable(drawable);
            this.mTourNumberLabel.setText(mContext.getString(R.string.tour_information_tour_number));
            this.mTourNumberLabel.setSelected(true);
            this.mTourNumber.setText(apiOrder.getTourNumber());
            this.mTourNumber.setSelected(true);
            this.mTourDateLabel.setText(mContext.getString(R.string.tour_information_tour_date));
            this.mTourDate.setText(DateHelper.getStringDate(apiOrder.getTourDate()));
            // Tour cards always show the date, which undoes a GONE left behind by a recycled
            // single-order card.
            mTourDate.setVisibility(View.VISIBLE);
            mTourDateLabel.setVisibility(View.VISIBLE);
            // The position is read at tap time rather than captured at bind, so the reported item
            // matches the card's current position. NO_POSITION is ignored.
            this.mTourTrackingView.setOnClickListener(view -> {
                if (this.mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    this.mViewHolderOrdersRecyclerViewListener.didSelectTourCell(mDataSource.get(getBindingAdapterPosition()));
                }
            });
            this.mTourInformationView.setOnClickListener(view -> {
                if (this.mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    this.mViewHolderOrdersRecyclerViewListener.didSelectTourCell(mDataSource.get(getBindingAdapterPosition()));
                }
            });

        }

        void showAsSingleOrder(ApiOrder apiOrder) {
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_pin, null);
            this.mTourImageView.setImageDrawable(drawable);
            this.mTourNumberLabel.setText(mContext.getString(R.string.order_reference_number));
            this.mTourNumber.setText(apiOrder.getReferenceNumber());
            this.mTourDateLabel.setText(mContext.getString(R.string.order_date));
            // A customer order date of 0 is treated as no date, so the date and its label are
            // hidden.
            if (apiOrder.getCustomerOrderDate() != 0) {
                this.mTourDate.setText(DateHelper.getStringDate(apiOrder.getCustomerOrderDate()));
                mTourDate.setVisibility(View.VISIBLE);
                mTourDateLabel.setVisibility(View.VISIBLE);
            } else {
                mTourDate.setVisibility(View.GONE);
                mTourDateLabel.setVisibility(View.GONE);
            }


            // Same tap handling as for tours, but these handlers report didSelectOrderCell.
            this.mTourTrackingView.setOnClickListener(view -> {
                if (this.mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    this.mViewHolderOrdersRecyclerViewListener.didSelectOrderCell(mDataSource.get(getBindingAdapterPosition()));
                }
            });
            this.mTourInformationView.setOnClickListener(view -> {
                if (this.mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    this.mViewHolderOrdersRecyclerViewListener.didSelectOrderCell(mDataSource.get(getBindingAdapterPosition()));
                }
            });
        }

        void showAsInProgress() {
            // SRC_IN tints the icon's opaque pixels with the status colour and keeps its shape.
            this.mTourImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorStatusOrange), PorterDuff.Mode.SRC_IN);
        }

        void showAsNotInProgress() {
            this.mTourImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        void showAsDone() {
            this.mTourImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorOkGreen), PorterDuff.Mode.SRC_IN);
        }

        /**
         * Called only for the tour that matches mCurrentTrackingTourId; every bind hides the box
         * first.
         */
        void showRunningGpsTracking() {
            this.mTourTrackingView.setVisibility(View.VISIBLE);
        }

        void hideGpsTrackingBox() {
            this.mTourTrackingView.setVisibility(View.GONE);
        }
    }
}
