/*
 * Builds the details page of the order detail screen from the order held by the shared detail
 * controller. It fills base information, sender and recipient blocks, GLN rows, dates, contact
 * persons, yes/no service flags, notices, free text and tour information. The whole view is filled
 * once in onCreateView, so later changes to the order only appear when the view is created again.
 * It also turns on the up arrow in the main activity's action bar, and the options menu callback
 * asks the activity to adjust its app mode switch button.
 */
package de.evrovel.deliveryinformation.fragment.order.order_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.order_controller_detail_handling.OrderDetailControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.view_model.OrderParticipantsPropertyHolder;

public class OrderDetailFragment extends Fragment {

  /**
   * Line limit of the collapsed transport notice. The click listener compares against it to toggle
   * between this value and unlimited lines.
   */
  private static final int noticeTextViewMaxLines = 3;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    // The order is dereferenced below without null checks. The controller must therefore hold a
    // selected order when this page is created.
    ApiOrder currentApiOrder = OrderDetailControllerHandler.getInstance().getOrderDetailController().getApiOrder();

    View layout = inflater.inflate(R.layout.fragment_order_detail, container, false);

    View baseInformationView = layout.findViewById(R.id.fragment_order_detail_base_information);
    View orderParticipantsView = layout.findViewById(R.id.fragment_order_detail_orders_participant_view_holder);

    ViewHelper.fillBaseInformationView(baseInformationView, currentApiOrder, getContext());
    OrderParticipantsPropertyHolder orderParticipantsPropertyHolder = ViewHelper.fillOrdersParticipantsPropertyHolder(orderParticipantsView);
    ViewHelper.fillOrdersParticipantsPropertyHolderWithOrder(orderParticipantsPropertyHolder, currentApiOrder, getString(R.string.sender_label), getString(R.string.recipient_label));

    ViewHelper.showSenderCoverAddressLabel(orderParticipantsPropertyHolder, currentApiOrder);

    TextView glnReceiverLabel = layout.findViewById(R.id.fragment_order_detail_gln_receiver);
    TextView glnReceiverValue = layout.findViewById(R.id.fragment_order_detail_gln_receiver_value);

    TextView glnSenderLabel = layout.findViewById(R.id.fragment_order_detail_gln_sender);
    TextView glnSenderValue = layout.findViewById(R.id.fragment_order_detail_gln_sender_value);

    // All four GLN rows are hidden only when both GLNs are empty. Otherwise each side is shown or
    // hidden on its own, so a receiver GLN alone hides just the sender rows. getGln() is called
    // without a null check, so both parties must return non-null strings.
    if (currentApiOrder.getSender().getGln().isEmpty() && currentApiOrder.getReceiver().getGln().isEmpty()) {
      glnReceiverLabel.setVisibility(View.GONE);
      glnReceiverValue.setVisibility(View.GONE);
      glnSenderLabel.setVisibility(View.GONE);
      glnSenderValue.setVisibility(View.GONE);
    } else {
      if (!currentApiOrder.getReceiver().getGln().isEmpty()) {
        glnReceiverLabel.setVisibility(View.VISIBLE);
        glnReceiverValue.setVisibility(View.VISIBLE);
        // The colon is appended to the text the layout supplies. The view is inflated fresh on
        // each onCreateView, so the colon is added once per view.
        glnReceiverLabel.setText(glnReceiverLabel.getText() + ":");
        glnReceiverValue.setText(currentApiOrder.getReceiver().getGln());
      } else {
        glnReceiverLabel.setVisibility(View.GONE);
        glnReceiverValue.setVisibility(View.GONE);
      }

      if (!currentApiOrder.getSender().getGln().isEmpty()) {
        glnSenderLabel.setVisibility(View.VISIBLE);
        glnSenderValue.setVisibility(View.VISIBLE);
        glnSenderLabel.setText(glnSenderLabel.getText() + ":");
        glnSenderValue.setText(currentApiOrder.getSender().getGln());
      } else {
        glnSenderLabel.setVisibility(View.GONE);
        glnSenderValue.setVisibility(View.GONE);
      }
    }

    View orderDateView = layout.findViewById(R.id.card_view_single_order_view_date);
    ViewHelper.fillDateView(orderDateView, currentApiOrder, getContext());

    TextView senderContactPersonName = layout.findViewById(R.id.fragment_order_detail_sender_contact_person_name);
    TextView senderContactPersonNumber = layout.findViewById(R.id.fragment_order_detail_sender_sender_contact_person_number);

    TextView recipientContactPersonName = layout.findViewById(R.id.fragment_order_detail_recipient_contact_person_name);
    TextView recipientContactPersonNumber = layout.findViewById(R.id.fragment_order_detail_recipient_contact_person_number);

    senderContactPersonName.setText(currentApiOrder.getSender().getContactPersonName());
    senderContactPersonNumber.setText(currentApiOrder.getSender().getPhone());

    recipientContactPersonName.setText(currentApiOrder.getReceiver().getContactPersonName());
    recipientContactPersonNumber.setText(currentApiOrder.getReceiver().getPhone());


    TextView serviceLiftDelivery = layout.findViewById(R.id.fragment_order_detail_service_lift_delivery);
    // Boolean order flags are shown as the localized yes/no string resources.
    serviceLiftDelivery.setText(currentApiOrder.isServiceLiftDeliveryRequired() ? R.string.yes : R.string.no);

    TextView customsDutyProducts = layout.findViewById(R.id.fragment_order_detail_customs_duty_products);
    customsDutyProducts.setText(currentApiOrder.isCustomsDutyProducts() ? R.string.yes : R.string.no);

    TextView dangerousGoods = layout.findViewById(R.id.fragment_order_detail_dangerous_goods);
    dangerousGoods.setText(currentApiOrder.isDangerousGoods() ? R.string.yes : R.string.no);

    //Set up transport notice
    TextView transportNotice = layout.findViewById(R.id.fragment_order_detail_transport_notice);
    // Tapping switches between the collapsed limit and Integer.MAX_VALUE lines. The test is on the
    // current limit, so if the layout starts with any other maxLines, the first tap collapses the
    // notice to three lines.
    transportNotice.setOnClickListener(v -> {
      if( transportNotice.getMaxLines() == noticeTextViewMaxLines)
        transportNotice.setMaxLines(Integer.MAX_VALUE);
      else
        transportNotice.setMaxLines(noticeTextViewMaxLines);
    });
    // An empty notice shows a dash instead of a blank line.
    transportNotice.setText(!currentApiOrder.getTransportNotice().isEmpty() ? currentApiOrder.getTransportNotice() : "-");

    //Set up temperature notice
    TextView temperature = layout.findViewById(R.id.fragment_order_detail_temperature);
    temperature.setText(!currentApiOrder.getTemperature().isEmpty() ? currentApiOrder.getTemperature() : "-");

    //Setup text with its optional type
    String textValue = currentApiOrder.getText();
    // Only the type is checked for null. For example, text "Fragile" with type "Note" gives
    // "Fragile (Note)". Empty text with type "Note" gives " (Note)", which is not empty, so the
    // label stays visible.
    if(currentApiOrder.getTextType() != null && !currentApiOrder.getTextType().isEmpty()) {
      textValue += " (" + currentApiOrder.getTextType() + ")";
    }

    TextView orderText = layout.findViewById(R.id.fragment_order_detail_text);
    orderText.setText(textValue);

    View orderTextLabel = layout.findViewById(R.id.fragment_order_detail_text_label);
    // INVISIBLE keeps the label's space in the layout, unlike the GONE used for the GLN rows.
    orderTextLabel.setVisibility(textValue.isEmpty() ? View.INVISIBLE : View.VISIBLE );

    setHasOptionsMenu(true);

    MainActivity mainActivity = (MainActivity) getActivity();
    // The cast assumes the host is MainActivity and that it has a support action bar. Otherwise
    // this line throws.
    mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    setupTourInformation(layout, currentApiOrder);

    return layout;
  }

  /**
   * Shows the tour block and its separator only when the order is a station of a tour, and
   * otherwise hides both and returns early. When shown, it fills the tour number and date and
   * makes the block open the tour detail screen for the order's tour.
   */
  private void setupTourInformation(View layout, ApiOrder order) {
    View tourInformationsView = layout.findViewById(R.id.fragment_order_detail_tour_informations);
    View tourInformationSeparatorView = layout.findViewById(R.id.fragment_order_detail_tour_information_separator);

    if(!order.isStationOfTour()) {
      tourInformationsView.setVisibility(View.GONE);
      tourInformationSeparatorView.setVisibility(View.GONE);
      return;
    }

    tourInformationsView.setVisibility(View.VISIBLE);
    tourInformationSeparatorView.setVisibility(View.VISIBLE);

    TextView tourNumberTextView = tourInformationsView.findViewById(R.id.tour_information_tour_number);
    TextView tourDateTextView = tourInformationsView.findViewById(R.id.tour_information_tour_date);

    tourDateTextView.setText(DateHelper.getStringDate(order.getTourDate()));
    tourNumberTextView.setText(order.getTourNumber());

    tourInformationsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // The tour is read at click time. This listener exists only for orders that are tour
        // stations.
        mainActivity.showTourDetailFragment(order.getApiTour().getTourId());
      }
    });
  }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MainActivity mainActivity = (MainActivity) getActivity();

        // The null check skips the call when the fragment is no longer attached to an activity.
        if (mainActivity != null) {
            mainActivity.setAppModeSwitchButtonVisibility(false, true);
        }
    }
}
