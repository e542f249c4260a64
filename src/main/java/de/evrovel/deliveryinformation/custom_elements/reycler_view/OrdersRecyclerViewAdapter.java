/*
 * Binds a list of orders into card views for a RecyclerView, using one of two layouts chosen by
 * OrdersRecyclerViewOptions. The first is a single-order card; the second is a tour-style card
 * with a pin timeline, a collapsible header and content, and sender and receiver address lines.
 * setOrderList builds the data source by resolving each order through the shared
 * OrderDetailControllerHandler controller and dropping duplicate reference numbers, and
 * onBindViewHolder then fills each holder from that list by position. Each OrdersViewHolder keeps
 * its own copy of the listener and forwards taps on the card, details, contact, navigation, tour
 * and state views, passing the order at its current binding position. The options flag is read
 * both when the layout is chosen and when the holder looks up its views, so it must be set before
 * any holder is created.
 */
package de.evrovel.deliveryinformation.custom_elements.reycler_view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.helper.DriverChangeHelper;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.listener.OrdersRecyclerViewListener;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;
import de.evrovel.deliveryinformation.view_model.OrderParticipantsPropertyHolder;

import java.util.ArrayList;

public class OrdersRecyclerViewAdapter extends RecyclerView.Adapter<OrdersRecyclerViewAdapter.OrdersViewHolder> {

    /**
     * Holds the most recently inflated item view and is overwritten on every onCreateViewHolder
     * call.
     */
    protected View view;
    /**
     * The orders actually shown, rebuilt by setOrderList and indexed by adapter position both
     * while binding and in every click handler.
     */
    private ArrayList<ApiOrder> mDataSource;

    private OrdersRecyclerViewListener mOrdersRecyclerViewListener;

    private Context mContext;

    /**
     * Defaults to tour detail mode, which uses the single-order card, until replaced through
     * setOrdersRecyclerViewOptions.
     */
    private OrdersRecyclerViewOptions mOrdersRecyclerViewOptions = new OrdersRecyclerViewOptions();

    /**
     * Every holder created so far, kept so that deleteListener can clear the listener copy that
     * each holder stores.
     */
    private ArrayList<OrdersViewHolder> mViewHolders;

    // Provide a suitable constructor (depends on the kind of dataset)
    public OrdersRecyclerViewAdapter(ArrayList<ApiOrder> dataSet, OrdersRecyclerViewListener ordersRecyclerViewListener, Context context) {

        // Builds mDataSource first, so getItemCount is valid once construction ends; dataSet must
        // be non-null because it is iterated.
        this.setOrderList(dataSet);
        this.mOrdersRecyclerViewListener = ordersRecyclerViewListener;
        this.mContext = context;
        this.mViewHolders = new ArrayList<>();
    }

    /**
     * Only holders created afterwards see the new flag, because existing holders already inflated
     * their layout and looked up their views under the old one; this call does not rebind
     * anything.
     */
    public void setOrdersRecyclerViewOptions(OrdersRecyclerViewOptions ordersRecyclerViewOptions) {
        mOrdersRecyclerViewOptions = ordersRecyclerViewOptions;
    }

    /**
     * Clears the adapter listener and each holder's copy, after which taps are ignored because
     * every click handler checks for a null listener; holders created later also receive the now
     * null listener.
     */
    public void deleteListener() {
        mOrdersRecyclerViewListener = null;
        for (OrdersViewHolder orderViewHolder : mViewHolders) {
            orderViewHolder.deleteListener();
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public OrdersViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        // Tour detail mode inflates the single-order card, and any other mode inflates the tour
        // card that contains the pin views.
        int layout = (mOrdersRecyclerViewOptions.isTourDetailViewActivated) ? R.layout.card_view_single_order : R.layout.card_view_tour;
        view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);

        OrdersViewHolder viewHolder = new OrdersViewHolder(view, mOrdersRecyclerViewListener);
        // Registered here so that deleteListener can reach this holder later.
        mViewHolders.add(viewHolder);
        return viewHolder;


    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final OrdersViewHolder holder, final int position) {

        ApiOrder item = mDataSource.get(position);
        boolean isVisible = true;

        // The state button is hidden for a loading order whose tour has no active loading order,
        // or else for an order whose status is final; with no status information it stays visible.
        // For example, a normal order with a final status hides it, and the same order without
        // status information shows it. INVISIBLE keeps the button's space in the layout.
        if (item.isLoadingOrder() && item.getApiTour() != null && !item.getApiTour().isLoadingOrderActive()) {
            isVisible = false;
        } else if (item.getApiStatusInformation() != null) {
            isVisible = !item.getApiStatusInformation().isFinal();
        }

        holder.mStateView.setVisibility((isVisible) ? View.VISIBLE : View.INVISIBLE);

        // Contact is usable when either the receiver or the sender has a non-empty phone number;
        // getReceiver and getSender are dereferenced, so both must be non-null.
        boolean phoneReceiver = item.getReceiver().getPhone() != null && !item.getReceiver().getPhone().isEmpty();
        boolean phoneSender = item.getSender().getPhone() != null && !item.getSender().getPhone().isEmpty();
        boolean hasPhoneNumber = phoneReceiver || phoneSender;

        // Both branches set every property, because a recycled holder may still carry the
        // greyed-out or active look of the previous order.
        if (!hasPhoneNumber) {
            holder.mContactView.setEnabled(false);
            holder.mContactImageView.setEnabled(false);
            holder.mContactImageView.setColorFilter(mContext.getResources().getColor(R.color.colorLightGrey2), PorterDuff.Mode.SRC_IN);
            holder.mContactTextView.setTextColor(mContext.getResources().getColor(R.color.colorLightGrey2));
        } else {
            holder.mContactView.setEnabled(true);
            holder.mContactImageView.setEnabled(true);
            holder.mContactImageView.clearColorFilter();
            holder.mContactTextView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        }

        holder.mHaulierName.setText(item.getShipper().getShipperName());
        ViewHelper.fillOrdersParticipantsPropertyHolderWithOrder(holder.mOrderParticipantsPropertyHolder, item, mContext.getString(R.string.sender_label), mContext.getString(R.string.recipient_label));
        holder.mOrderReferenceNumber.setText(item.getReferenceNumber());

        // PickUp Value
        String pickUpDateFrom = DateHelper.getStringDateTime(item.getPickUpDateFrom());
        String pickUpDateTo = DateHelper.getStringDateTime(item.getPickDateTo());
        // An empty formatted date is shown as three dashes; the helper's result is dereferenced,
        // so it must not be null.
        holder.mPickUpDateFrom.setText(pickUpDateFrom.isEmpty() ? "---" : pickUpDateFrom);
        holder.mPickUpDateTo.setText(pickUpDateTo.isEmpty() ? "---" : pickUpDateTo);

        // Delivery Value
        String deliveryDateFrom = DateHelper.getStringDateTime(item.getDeliveryDateFrom());
        String deliveryDateTo = DateHelper.getStringDateTime(item.getDeliveryTo());
        holder.mDeliveryDateFrom.setText(deliveryDateFrom.isEmpty() ? "---" : deliveryDateFrom);
        holder.mDeliveryDateTo.setText(deliveryDateTo.isEmpty() ? "---" : deliveryDateTo);

        // If it is in tour
        if (item.isStationOfTour() && mOrdersRecyclerViewOptions.isTourDetailViewActivated) {
            holder.mTourInformationView.setVisibility(View.VISIBLE);
            holder.mTourInformationViewSeparator.setVisibility(View.VISIBLE);

            holder.mTourNumber.setText(item.getTourNumber());
            holder.mTourDate.setText(DateHelper.getStringDate(item.getTourDate()));
            holder.mTourDate.setVisibility(View.VISIBLE);

        } else {

            // The pin timeline views exist only in the tour card layout, so they are touched only
            // when tour detail mode is off, matching the lookups in the holder constructor.
            if (!mOrdersRecyclerViewOptions.isTourDetailViewActivated) {
                holder.mOrderPinConnectorBottomView.setVisibility(View.VISIBLE);
                holder.mOrderPinConnectorTopView.setVisibility(View.VISIBLE);

                // The last card drops its bottom connector entirely, and the first hides its top
                // connector but keeps its space. With three orders, position 0 has no top line,
                // position 2 has no bottom line, and position 1 shows both. Both connectors are
                // reset to VISIBLE just above because holders are reused.
                if (position == mDataSource.size() - 1) {
                    holder.mOrderPinConnectorBottomView.setVisibility(View.GONE);
                }

                if (position == 0) {
                    holder.mOrderPinConnectorTopView.setVisibility(View.INVISIBLE);
                }

                Resources resources = mContext.getResources();
                Drawable pinImage;

                // Done is checked before in progress, so an order flagged as both gets the green
                // done pin.
                if (item.isDone()) {
                    pinImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_done, null);
                    holder.mOrderPinImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorOkGreen), PorterDuff.Mode.SRC_IN);

                } else if (item.isInProgress()) {
                    pinImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_in_progress, null);
                    holder.mOrderPinImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorStatusOrange), PorterDuff.Mode.SRC_IN);

                } else {
                    pinImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_pin, null);
                    holder.mOrderPinImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                }

                holder.mOrderPinImageView.setImageDrawable(pinImage);
                // The address text views are looked up only in this mode, so this call must stay
                // inside this branch.
                holder.setupOrderParticipantAddressView(item);
            }

            holder.mTourInformationView.setVisibility(View.GONE);
            // Null-checked because findViewById returns null when the inflated layout has no view
            // with this id.
            if (holder.mTourInformationViewSeparator != null) {
                holder.mTourInformationViewSeparator.setVisibility(View.GONE);
            }

            holder.mTourDate.setVisibility(View.GONE);

        }

        // Runs for every position in both modes, and also replaces the state click listener that
        // was set for the previous order.
        holder.setupStateView(position);

    }

    /**
     * Replaces the data source without notifying the adapter, so callers must trigger a refresh
     * themselves. Each incoming order supplies only its primary key: that key is set as the
     * selected order on the shared detail controller, and the controller's own ApiOrder is stored
     * in its place. Once the loop ends, the controller keeps the last order of the input selected.
     */
    public void setOrderList(ArrayList<ApiOrder> list) {

        mDataSource = new ArrayList<>();

        ArrayList<String> referenceNumberValues = new ArrayList<>();

        for (ApiOrder apiOrder : list) {
            OrderDetailControllerHandler.getInstance().getOrderDetailController().setSelectedApiOrderId(apiOrder.getPrimaryKey());
            ApiOrder orderDetailOrder = OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder();

            // Only the first order per reference number is kept, so inputs with references A, B, A
            // give a list of A then B; an empty input gives an empty list.
            if (!referenceNumberValues.contains(orderDetailOrder.getReferenceNumber())) {
                referenceNumberValues.add(orderDetailOrder.getReferenceNumber());
                mDataSource.add(orderDetailOrder);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the deduplicated list, which can be shorter than the list passed in.
        return mDataSource.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class OrdersViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mHeaderContainer;
        LinearLayout mContentContainer;
        TextView mHaulierName;
        TextView mOrderReferenceNumber;
        TextView mCustomerOrderNumber;
        TextView mPickUpDateLabel;
        TextView mPickUpDateFrom;
        TextView mPickUpDateTo;
        TextView mDeliveryDateLabel;
        TextView mDeliveryDateFrom;
        TextView mDeliveryDateTo;
        View mContactView;
        ImageView mContactImageView;
        TextView mContactTextView;
        View mStateView;
        View mTourInformationView;
        View mTourInformationViewSeparator;
        TextView mTourNumber;
        TextView mTourDate;
        View mOrderPinConnectorBottomView;
        View mOrderPinConnectorTopView;
        ImageView mOrderPinImageView;
        MaterialCardView mTourCardView;

        /**
         * A copy of the adapter's listener taken at creation, cleared separately through
         * deleteListener.
         */
        OrdersRecyclerViewListener mViewHolderOrdersRecyclerViewListener;
        OrderParticipantsPropertyHolder mOrderParticipantsPropertyHolder;

        /**
         * Found only when tour detail mode is off; in tour detail mode these stay null.
         */
        TextView mSenderCompanyNameTextView;
        TextView mSenderStreetTextView;
        TextView mSenderAddressTextView;

        TextView mReceiverCompanyNameTextView;
        TextView mReceiverStreetTextView;
        TextView mReceiverAddressTextView;

        public void deleteListener() {
            mViewHolderOrdersRecyclerViewListener = null;
        }

        public OrdersViewHolder(View view, final OrdersRecyclerViewListener ordersRecyclerViewListener) {
            super(view);

            mOrderParticipantsPropertyHolder = ViewHelper.fillOrdersParticipantsPropertyHolder(view);

            View baseInfo = view.findViewById(R.id.card_view_single_order_base_informations);
            View haulierContainer = baseInfo.findViewById(R.id.card_view_single_order_haulier_container);
            // The haulier container is hidden in both modes.
            haulierContainer.setVisibility(View.GONE);

            mHaulierName = baseInfo.findViewById(R.id.card_view_single_order_haulier_name);
            mOrderReferenceNumber = baseInfo.findViewById(R.id.card_view_single_order_reference_number_value);
            mCustomerOrderNumber = baseInfo.findViewById(R.id.card_view_single_order_customer_order_number_value);

            ViewGroup customerOrderNumberContainer = baseInfo.findViewById(R.id.card_view_single_order_customer_order_number_container);
            customerOrderNumberContainer.setVisibility(View.GONE);


            View dateHeader = view.findViewById(R.id.card_view_single_order_view_date);
            // The date block starts hidden and is shown again further down only when tour detail
            // mode is off.
            dateHeader.setVisibility(View.GONE);

            // PickUp Value
            mPickUpDateLabel = dateHeader.findViewById(R.id.view_dates_left_value_label);
            mPickUpDateFrom = dateHeader.findViewById(R.id.view_dates_left_value_first_line);
            mPickUpDateTo = dateHeader.findViewById(R.id.view_dates_left_value_second_line);

            // Delivery Value
            mDeliveryDateLabel = dateHeader.findViewById(R.id.view_dates_right_value_label);
            mDeliveryDateFrom = dateHeader.findViewById(R.id.view_dates_right_value_first_line);
            mDeliveryDateTo = dateHeader.findViewById(R.id.view_dates_right_value_second_line);

            this.mViewHolderOrdersRecyclerViewListener = ordersRecyclerViewListener;

            mHeaderContainer = view.findViewById(R.id.orderCardViewHeaderContainer);
            mContentContainer = view.findViewById(R.id.orderCardViewContentContainer);

            LinearLayout orderContainer = view.findViewById(R.id.card_view_single_order_container);
            orderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In the tour card layout a tap first swaps header and content and then
                    // informs the listener; the listener is called only while it is set and the
                    // holder is bound to a position.
                    if (!mOrdersRecyclerViewOptions.isTourDetailViewActivated) {
                        toggleCardView(mContentContainer, mHeaderContainer);
                    }

                    if (mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        mViewHolderOrdersRecyclerViewListener.didSelectOrderCell(mDataSource.get(getBindingAdapterPosition()));
                    }
                }
            });

            Resources resources = mContext.getResources();
            View ordersView = view.findViewById(R.id.card_view_single_order_view_details);

            TextView detailsTitle = ordersView.findViewById(R.id.view_image_title_title);
            detailsTitle.setText(R.string.details_label);

            Drawable detailsImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_search, null);
            ImageView detailsImageView = ordersView.findViewById(R.id.view_image_title_image_view);
            detailsImageView.setImageDrawable(detailsImage);
            ordersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        mViewHolderOrdersRecyclerViewListener.didSelectDetails(mDataSource.get(getBindingAdapterPosition()));
                    }
                }
            });

            mContactView = view.findViewById(R.id.card_view_single_order_view_contact);
            mContactTextView = mContactView.findViewById(R.id.view_image_title_title);

            mContactTextView.setText(mContext.getString(R.string.contact_dialog_title));

            Drawable contactImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_local_phone, null);
            mContactImageView = mContactView.findViewById(R.id.view_image_title_image_view);

            mContactImageView.setImageDrawable(contactImage);


            mContactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        mViewHolderOrdersRecyclerViewListener.didSelectContact(mDataSource.get(getBindingAdapterPosition()));
                    }
                }
            });

            View navigationView = view.findViewById(R.id.card_view_single_order_view_navigation);
            TextView navigationViewTitle = navigationView.findViewById(R.id.view_image_title_title);
            navigationViewTitle.setText(mContext.getString(R.string.navigation_start_label));

            Drawable navigationImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_navigation, null);
            ImageView navigationViewImage = navigationView.findViewById(R.id.view_image_title_image_view);
            navigationViewImage.setImageDrawable(navigationImage);

            navigationView.setOnClickListener(v -> {
                if (mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    mViewHolderOrdersRecyclerViewListener.didSelectNavigation(mDataSource.get(getBindingAdapterPosition()));
                }
            });


            mStateView = view.findViewById(R.id.card_view_single_order_view_state);

            mTourInformationView = view.findViewById(R.id.card_view_single_order_tour_informations);
            mTourInformationView.setOnClickListener(v -> {
                if (mViewHolderOrdersRecyclerViewListener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    mViewHolderOrdersRecyclerViewListener.didSelectTourCell(mDataSource.get(getBindingAdapterPosition()));
                }
            });

            mTourInformationViewSeparator = view.findViewById(R.id.card_view_single_order_tour_information_separator);
            mTourNumber = mTourInformationView.findViewById(R.id.tour_information_tour_number);
            mTourDate = mTourInformationView.findViewById(R.id.tour_information_tour_date);

            // Reads the flag at construction time; in tour detail mode the pin and address views
            // stay null, which onBindViewHolder relies on by touching them only in the other mode.
            if (!mOrdersRecyclerViewOptions.isTourDetailViewActivated) {
                dateHeader.setVisibility(View.VISIBLE);

                mOrderPinConnectorBottomView = view.findViewById(R.id.orderCardViewPinConnectorBottomView);
                mOrderPinConnectorTopView = view.findViewById(R.id.orderCardViewPinConnectorTopView);
                mOrderPinImageView = view.findViewById(R.id.orderCardViewPinImageView);
                mTourCardView = view.findViewById(R.id.orderCardView);
                // The card's own click toggles header and content without informing the listener.
                mTourCardView.setOnClickListener(v -> toggleCardView(mContentContainer, mHeaderContainer));

                this.findOrderParticipantAddressView();
            }
        }

        /**
         * Looks up the sender and receiver text views in the whole item view; it is called only
         * from the constructor, in tour card mode.
         */
        void findOrderParticipantAddressView() {
            mSenderCompanyNameTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerSenderCompanyTextView);
            mSenderStreetTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerSenderStreetTextView);
            mSenderAddressTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerSenderAddressTextView);

            mReceiverCompanyNameTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerReceiverCompanyTextView);
            mReceiverStreetTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerReceiverStreetTextView);
            mReceiverAddressTextView = itemView.findViewById(R.id.orderCardViewHeaderContainerReceiverAddressTextView);
        }

        /**
         * Requires findOrderParticipantAddressView to have run first, otherwise these text views
         * are null.
         */
        void setupOrderParticipantAddressView(ApiOrder order) {
            mSenderCompanyNameTextView.setText(order.getSender().getName());
            mSenderStreetTextView.setText(order.getSender().getStreet());
            mSenderAddressTextView.setText(formatParticipantAddress(order.getSender()));

            mReceiverCompanyNameTextView.setText(order.getReceiver().getName());
            mReceiverStreetTextView.setText(order.getReceiver().getStreet());
            mReceiverAddressTextView.setText(formatParticipantAddress(order.getReceiver()));
        }

        /**
         * Joins country, postcode and city with single spaces, so DE, 10115 and Berlin give DE
         * 10115 Berlin; a null part appears as the text null through Java string concatenation.
         */
        String formatParticipantAddress(ApiOrderParticipant orderParticipant) {
            return orderParticipant.getCountry() + " " + orderParticipant.getPostcode() + " " + orderParticipant.getCity();
        }

        /**
         * Leaves exactly one of the two containers visible: content that is VISIBLE switches to
         * header only, and content in any other state, GONE or INVISIBLE, switches to content
         * only.
         */
        void toggleCardView(LinearLayout contentContainer, LinearLayout headerContainer) {
            if (contentContainer.getVisibility() == View.VISIBLE) {
                headerContainer.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            } else {
                headerContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Sets the state look from the order at the bound position right away, then installs a
         * click handler that reads the order again at the holder's current binding position.
         */
        void setupStateView(final int position) {

            Resources resources = mContext.getResources();
            boolean driverHasChanged = DriverChangeHelper.INSTANCE.hasDriverChanged(mDataSource.get(position));

            setStateImageAndTitle(resources, driverHasChanged);

            mStateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewHolderOrdersRecyclerViewListener == null || getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // The driver check is repeated on tap, so the icon and title match the current
                    // state before the listener gets either the error callback or the normal
                    // delivery state callback.
                    boolean driverHasChanged = DriverChangeHelper.INSTANCE.hasDriverChanged(mDataSource.get(getBindingAdapterPosition()));
                    setStateImageAndTitle(resources, driverHasChanged);

                    if (driverHasChanged) {
                        mViewHolderOrdersRecyclerViewListener.didSelectDeliveryStateError(mDataSource.get(getBindingAdapterPosition()));
                    } else {
                        mViewHolderOrdersRecyclerViewListener.didSelectDeliveryState(mDataSource.get(getBindingAdapterPosition()));
                    }
                }
            });
        }

        /**
         * Uses the error icon and error title in warning red when the driver has changed, and
         * otherwise the done icon and delivery state title in the accent color; both image and
         * text color are set every time so a recycled view does not keep the other look.
         */
        private void setStateImageAndTitle(Resources resources, boolean driverHasChanged) {

            ImageView stateImageView = mStateView.findViewById(R.id.view_image_title_image_view);
            TextView stateTitle = mStateView.findViewById(R.id.view_image_title_title);

            Drawable stateImage;
            int title;

            if (driverHasChanged) {
                stateImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_error_outline, null);
                title = R.string.state_error_title;
                stateImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWarningRed), PorterDuff.Mode.SRC_IN);
                stateTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorWarningRed));
            } else {
                stateImage = ResourcesCompat.getDrawable(resources, R.drawable.ic_done_all, null);
                title = R.string.delivery_state;
                stateImageView.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                stateTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            }

            stateImageView.setImageDrawable(stateImage);
            stateTitle.setText(title);
        }
    }
}
