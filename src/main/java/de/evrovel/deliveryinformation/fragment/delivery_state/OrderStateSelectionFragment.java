/*
 * Builds one radio button per status offered by the shared order state controller and keeps the
 * apply button disabled until a status is picked. Each status click selects that status in the
 * controller, then configures the comment, driver-name and receiver-name fields from that status's
 * text field configurations and attaches a fresh text watcher, so edits are validated against the
 * current status only. The apply button is enabled only while all three fields pass validation.
 * Tapping it copies the field texts into the controller and loads the attachment step. The
 * controller is reached through the OrderControllerHandler singleton, which the base class wires
 * to this fragment before the view is built.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate.TextFieldConfigurationState;
import de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate.TextFieldConfigurationStateNotVisible;
import de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate.TextFieldConfigurationStateRequired;
import de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate.TextFieldConfigurationStateVisible;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiStatusInformation;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.status.TextFieldConfiguration.TextFieldConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/*
 * This fragment lets the user select a new order status and fill in
 * the comment and name fields before moving on to the attachment step
 * of the order state process.
 */
public class OrderStateSelectionFragment extends OrderStateBaseFragment {

    /**
     * Made visible in enableTextFields only when at least one of the three fields of the selected
     * status is configured as REQUIRED.
     */
    private TextView mRequiredInputFieldLabel;

    private EditText mCommentInput;

    private TextView mCommentLabel;
    private EditText mDriverRealNameInput;
    private TextView mDriverRealNameLabel;
    private EditText mReceiverRealNameInput;
    private TextView mReceiverRealNameLabel;
    /**
     * Holds the watcher attached by the most recent status click, so the next click can detach it
     * before attaching a new one; it is null until the first click.
     */
    private TextWatcher mTextWatcher;

    /**
     * It is necessary to have set-ups for every text views which have direct correlation with
     * mapping of the required, visible and not visible states of the data transfer objects.
     */
    private static final Map<TextFieldConfiguration, TextFieldConfigurationState> sTextFieldConfigurationStateHashMap = new HashMap<TextFieldConfiguration, TextFieldConfigurationState>();

    static {
        // The map is static and shared by every instance. Any configuration without an entry here
        // yields null from get, which the requireNonNull calls in enableTextFields turn into a
        // NullPointerException.
        sTextFieldConfigurationStateHashMap.put(TextFieldConfiguration.NOT_VISIBLE, new TextFieldConfigurationStateNotVisible());
        sTextFieldConfigurationStateHashMap.put(TextFieldConfiguration.REQUIRED, new TextFieldConfigurationStateRequired());
        sTextFieldConfigurationStateHashMap.put(TextFieldConfiguration.VISIBLE, new TextFieldConfigurationStateVisible());
    }

    /**
     * The super call registers this fragment as the controller's callback and refreshes the last
     * known location. Its returned view is discarded because the layout is inflated here instead.
     * The code after it reads getOrderStateController() without a null check, so a controller must
     * already exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Call the OrderStateBaseFragment's onCreateView method
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delivery_state, container, false);

        // Set the progress status icon
        ImageView imageView = view.findViewById(R.id.view_delivery_state_progress_status_icon);
        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null));

        // Current order state
        ApiStatusInformation currentStatusInformation = OrderControllerHandler.getInstance().getOrderStateController().getApiOrder().getApiStatusInformation();
        // The current-state section is shown only when the order held by the controller carries
        // status information; otherwise it is collapsed with GONE.
        RelativeLayout currentOrderStateSection = view.findViewById(R.id.fragment_delivery_state_order_state_section);

        if (currentStatusInformation != null) {
            TextView currentOrderStateLabel = view.findViewById(R.id.fragment_delivery_state_order_reference_number_value);

            String orderStatusName = ViewHelper.getOrderStatusName(getContext(), currentStatusInformation.getStatusName());
            currentOrderStateLabel.setText(orderStatusName);
            // The click listener set next shows the status of the old order from getOldApiOrder,
            // not the status of the order being edited.
            currentOrderStateSection.setVisibility(View.VISIBLE);

            // Show the status information of the original order
            currentOrderStateSection.setOnClickListener(v -> OrderControllerHandler.getInstance().getOrderStateController().shouldShowOrderState(OrderControllerHandler.getInstance().getOrderStateController().getOldApiOrder().getApiStatusInformation()));
        } else {
            currentOrderStateSection.setVisibility(View.GONE);
        }

        RadioGroup radioGroup = view.findViewById(R.id.fragment_delivery_state_radio_group);

        // Submit button
        Button applyButton = view.findViewById(R.id.fragment_delivery_state_button);

        // Layout params with vertical spacing for the status radio buttons
        Resources r = this.getResources();
        // A single LayoutParams instance is shared by all status buttons, so they all get the same
        // full width and vertical margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // getDimension returns pixels as a float and the cast truncates, so a dimension resolving
        // to 12.75px gives a margin of 12.
        int px = (int) r.getDimension(R.dimen.fragment_delivery_state_inner_spacing);

        layoutParams.setMargins(0, px, 0, px);

        // The status count is asked from the controller on every iteration; a count of zero adds
        // no buttons, leaving the apply button disabled.
        for (int i = 0; i < OrderControllerHandler.getInstance().getOrderStateController().getStatusCount(); i++) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setLayoutParams(layoutParams);
            // The RTL direction places the radio circle on the right, while start alignment keeps
            // the label text at the reading start.
            radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            // The view id equals the status index, which the click listener reads back through
            // getId to select the same status; ids therefore run from 0 to count - 1.
            radioButton.setId(i);

            String orderStatusName = OrderControllerHandler.getInstance().getOrderStateController().orderStatusNameAtIndex(i);
            String statusName = ViewHelper.getOrderStatusName(getContext(), orderStatusName);
            radioButton.setText(statusName);

            radioButton.setOnClickListener(clickedButton -> {
                // Order matters here: the status must be selected before enableTextFields, which
                // reads the field configurations of the selected status. The button is first
                // enabled, and validation inside enableTextFields may disable it again, e.g. when
                // the comment is REQUIRED and still empty.
                OrderControllerHandler.getInstance().getOrderStateController().selectStatusAtIndex(clickedButton.getId());
                enableApplyButton(applyButton);
                enableTextFields(applyButton);
            });

            radioGroup.addView(radioButton);
        }

        // The button starts disabled and stays so until some status button is clicked.
        disableApplyButton(applyButton);
        mRequiredInputFieldLabel = view.findViewById(R.id.fragment_delivery_state_required_input_label);

        mCommentLabel = view.findViewById(R.id.fragment_delivery_state_comment_label);
        mDriverRealNameLabel = view.findViewById(R.id.fragment_delivery_state_driver_real_name_label);
        mReceiverRealNameLabel = view.findViewById(R.id.fragment_delivery_state_receiver_real_name_label);

        mCommentInput = view.findViewById(R.id.fragment_delivery_state_comment_input);
        mDriverRealNameInput = view.findViewById(R.id.fragment_delivery_state_driver_real_name_input);
        mReceiverRealNameInput = view.findViewById(R.id.fragment_delivery_state_receiver_real_name_input);

        return view;
    }

    /**
     * Runs on every status click and rebuilds the field setup from scratch: it looks up the state
     * object for each field, prefills the driver name, configures labels and hints, validates
     * once, attaches a new watcher and replaces the apply button's click listener.
     */
    private void enableTextFields(Button applyButton) {
        TextFieldConfiguration commentTextFieldConfiguration = OrderControllerHandler.getInstance().getOrderStateController().getCommentTextFieldConfiguration();
        TextFieldConfigurationState commentTextFieldConfigurationState = sTextFieldConfigurationStateHashMap.get(commentTextFieldConfiguration);

        TextFieldConfiguration driverRealNameTextFieldConfiguration = OrderControllerHandler.getInstance().getOrderStateController().getDriverRealNameTextFieldConfiguration();
        TextFieldConfigurationState driverRealNameTextFieldConfigurationState = sTextFieldConfigurationStateHashMap.get(driverRealNameTextFieldConfiguration);

        TextFieldConfiguration receiverRealNameTextFieldConfiguration = OrderControllerHandler.getInstance().getOrderStateController().getReceiverRealNameTextFieldConfiguration();
        TextFieldConfigurationState receiverRealNameTextFieldConfigurationState = sTextFieldConfigurationStateHashMap.get(receiverRealNameTextFieldConfiguration);

        // Start by setting up the driver input field.
        DeliveryInformationAppManager appManager = DeliveryInformationAppManager.getInstance();
        // The driver's full name is built from the logged-in user's first and last name
        String driverRealName = appManager.getUserFirstName() + " " + appManager.getUserLastName();
        // The watcher of an earlier status click is removed, so only the chosen status validates.
        mCommentInput.removeTextChangedListener(mTextWatcher);
        mDriverRealNameInput.removeTextChangedListener(mTextWatcher);
        mReceiverRealNameInput.removeTextChangedListener(mTextWatcher);
        // setText runs while no watcher is attached, so it triggers no validation by itself. The
        // explicit validation below covers the prefilled name.
        mDriverRealNameInput.setText(driverRealName);

        // Each configure call takes the label, the input and a hint string resource. Only the
        // driver field also receives the prefilled name.
        Objects.requireNonNull(commentTextFieldConfigurationState).configureTextFieldVisibility(mCommentLabel, mCommentInput, R.string.annotation_optional);
        Objects.requireNonNull(driverRealNameTextFieldConfigurationState).configureTextFieldVisibility(mDriverRealNameLabel, mDriverRealNameInput, R.string.fragment_delivery_state_driver_real_name_hint, driverRealName);
        Objects.requireNonNull(receiverRealNameTextFieldConfigurationState).configureTextFieldVisibility(mReceiverRealNameLabel, mReceiverRealNameInput, R.string.fragment_delivery_state_receiver_real_name_hint);

        // An initial validation is needed because the watcher fires only on later edits, and the
        // fields may keep text from an earlier click.
        validateInputTextFields(commentTextFieldConfigurationState, driverRealNameTextFieldConfigurationState, receiverRealNameTextFieldConfigurationState, applyButton);

        // At the end, start adding the following listeners
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Left intentionally empty. Not needed for this use case.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edit in any of the three fields revalidates all three, using the state
                // objects captured when this watcher was built.
                validateInputTextFields(commentTextFieldConfigurationState, driverRealNameTextFieldConfigurationState, receiverRealNameTextFieldConfigurationState, applyButton);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Left intentionally empty. Not needed for this use case.
            }
        };

        // Stored so the next status click can detach exactly this watcher.
        mTextWatcher = textWatcher;
        mCommentInput.addTextChangedListener(textWatcher);
        mDriverRealNameInput.addTextChangedListener(textWatcher);
        mReceiverRealNameInput.addTextChangedListener(textWatcher);

        // The listener is replaced on each status click. Texts are read at tap time rather than
        // click time, stored in the controller, and the attachment fragment is loaded through
        // MainActivity, so the host activity must be a MainActivity.
        applyButton.setOnClickListener(v -> {
            String comment = mCommentInput.getText().toString();
            String driverRealNameText = mDriverRealNameInput.getText().toString();
            String receiverRealNameText = mReceiverRealNameInput.getText().toString();

            OrderControllerHandler.getInstance().getOrderStateController().setComment(comment);
            OrderControllerHandler.getInstance().getOrderStateController().setDriverRealName(driverRealNameText);
            OrderControllerHandler.getInstance().getOrderStateController().setReceiverRealName(receiverRealNameText);

            OrderStateAttachmentFragment orderStateAttachmentFragment = new OrderStateAttachmentFragment();
            ((MainActivity) getActivity()).loadFragment(orderStateAttachmentFragment);
        });

        // Show the required text label on the bottom if any of the fields is required.
        if (commentTextFieldConfiguration == TextFieldConfiguration.REQUIRED
                || driverRealNameTextFieldConfiguration == TextFieldConfiguration.REQUIRED
                || receiverRealNameTextFieldConfiguration == TextFieldConfiguration.REQUIRED) {
            mRequiredInputFieldLabel.setVisibility(View.VISIBLE);
        } else {
            mRequiredInputFieldLabel.setVisibility(View.GONE);
        }
    }

    private void validateInputTextFields(TextFieldConfigurationState commentTextFieldConfigurationState, TextFieldConfigurationState driverRealNameTextFieldConfigurationState, TextFieldConfigurationState receiverRealNameTextFieldConfigurationState, Button applyButton) {
        // Each state object decides whether its field's input is acceptable. The button is enabled
        // only when all three pass, and any single failure disables it.
        boolean requiredCommentIsValid = Objects.requireNonNull(commentTextFieldConfigurationState).isTextFieldInputValid(mCommentInput);
        boolean requiredDriverRealNameIsValid = Objects.requireNonNull(driverRealNameTextFieldConfigurationState).isTextFieldInputValid(mDriverRealNameInput);
        boolean requiredReceiverRealNameIsValid = Objects.requireNonNull(receiverRealNameTextFieldConfigurationState).isTextFieldInputValid(mReceiverRealNameInput);

        if (requiredCommentIsValid && requiredDriverRealNameIsValid && requiredReceiverRealNameIsValid) {
            enableApplyButton(applyButton);
        } else {
            disableApplyButton(applyButton);
        }
    }

    /**
     * Besides disabling taps, the grey background gives visual feedback, since the state is set by
     * hand and not taken from a selector.
     */
    private void disableApplyButton(Button applyButton) {
        applyButton.setEnabled(false);
        applyButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorGreyLight));
    }

    private void enableApplyButton(Button applyButton) {
        applyButton.setEnabled(true);
        applyButton.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
    }

    /**
     * The super call hides search and filter and the app-mode switch. The title call then enables
     * up navigation and locks the drawer.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.setToolbarTitle(getResources().getString(R.string.delivery_state));
    }
}
