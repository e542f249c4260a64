/*
 * Shows the signing screen for an order. For orders with digital proof of delivery it offers a
 * drawing area. Otherwise it shows an analog info panel, and when a signature is required the user
 * must tick a checkbox to confirm it. onCreateView reads the OPTIONAL_SIGNATURE argument and
 * builds a presenter from the factory. The presenter receives signing-view events and calls back
 * into this fragment's View methods to style and enable the apply button and the hint texts.
 * setupOrder and setListener must run before the view is created, because onCreateView
 * dereferences mApiOrder and hands mSelectionListener to the factory at that point.
 */
package de.evrovel.deliveryinformation.fragment.signature;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import de.letsdev.framework.signature_framework.view.SigningView;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.order.order_details.ShipmentInformationSheetFragment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrder;
import de.evrovel.deliveryinformation.view_presenter.SignatureFragmentPresenter;
import de.evrovel.deliveryinformation.view_presenter.SignatureFragmentPresenterFactory;

public class SignatureFragment extends Fragment implements SignatureFragmentPresenter.View {

    private Button mApplyButton;
    private SigningView mSigningView;
    private ImageButton mClearButton;
    private LinearLayout mAnalogPodInfoContainer;
    private CheckBox mAnalogPodInfoCheckbox;
    private ImageView mAnalogPodInfoIcon;
    private TextView mAnalogPodInfoOptionalTextView;
    private TextView mAnalogPodInfoMandatoryTextView;
    private View mSignatureLine;
    private TextView mSignatureTextView;

    private OrderStateSelectionFragmentListener mSelectionListener;

    private ApiOrder mApiOrder;
    private SignatureFragmentPresenter mSignaturePresenter;
    /**
     * Set in onCreateView as the inverse of the OPTIONAL_SIGNATURE argument, and read by the
     * analog layout, the checkbox listener and disableApplyButton.
     */
    private boolean mIsSignatureRequired = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signature, container, false);

        ImageView deliveryStatusIcon = rootView.findViewById(R.id.view_delivery_state_progress_status_icon);
        deliveryStatusIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null));

        ImageView deliveryAttachmentIcon = rootView.findViewById(R.id.view_delivery_state_progress_attachments_icon);
        deliveryAttachmentIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null));

        ImageView deliverySignatureIcon = rootView.findViewById(R.id.view_delivery_state_progress_signature_icon);
        deliverySignatureIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_circle, null));

        // Bundle.getBoolean returns false for a missing key, so without the argument the signature
        // counts as required. getArguments() must not be null here.
        this.mIsSignatureRequired = !this.getArguments().getBoolean("OPTIONAL_SIGNATURE");

        this.mApplyButton = rootView.findViewById(R.id.fragment_signature_apply_button);

        this.mAnalogPodInfoContainer = rootView.findViewById(R.id.fragment_signature_analog_pod_info_container);
        this.mAnalogPodInfoCheckbox = rootView.findViewById(R.id.fragment_signature_analog_pod_info_checkbox);
        this.mAnalogPodInfoIcon = rootView.findViewById(R.id.fragment_signature_analog_pod_info_icon);
        this.mAnalogPodInfoOptionalTextView = rootView.findViewById(R.id.fragment_signature_analog_pod_info_optional_text_view);
        this.mAnalogPodInfoMandatoryTextView = rootView.findViewById(R.id.fragment_signature_analog_pod_info_mandatory_text_view);

        this.mSignatureLine = rootView.findViewById(R.id.signature_line);
        this.mSignatureTextView = rootView.findViewById(R.id.fragment_signature_text_view);

        this.mSigningView = rootView.findViewById(R.id.fragment_signature_signing_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // keep the signing area's colors unchanged in dark mode
            this.mSigningView.setForceDarkAllowed(false);
        }

        // The factory gets the optional flag, not the required one, so the value is inverted back.
        // The listener is captured now, so a later setListener call does not reach this presenter.
        this.mSignaturePresenter = SignatureFragmentPresenterFactory.getPresenterForState(!this.mIsSignatureRequired, this, this.mSelectionListener, getContext());
        this.mSignaturePresenter.setup();

        this.mApplyButton.setOnClickListener(v -> {
            // The presenter gets the signing view before the fragment pops itself off the back
            // stack.
            this.mSignaturePresenter.applyButton(mSigningView);
            getParentFragmentManager().popBackStackImmediate();
        });
        this.mClearButton = rootView.findViewById(R.id.fragment_signature_clear_button);
        this.mClearButton.setOnClickListener(v -> this.mSigningView.clear());

        rootView.findViewById(R.id.fragment_signature_close_button).setOnClickListener(v -> mSignaturePresenter.closeSignatureView());

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Routing signing-view events to the presenter is what lets it call enableApplyButton and
        // disableApplyButton as the signature changes.
        this.mSigningView.setSignatureViewListener(this.mSignaturePresenter);

        LinearLayout shipmentInformationLayout = rootView.findViewById(R.id.fragment_signature_shipment_information_layout);
        // Opens a bottom sheet with the current order's shipment details each time the row is
        // tapped.
        shipmentInformationLayout.setOnClickListener((View view) -> {
            ShipmentInformationSheetFragment moreInformationFragment = new ShipmentInformationSheetFragment();
            moreInformationFragment.setupOrder(this.mApiOrder);
            moreInformationFragment.show(this.getParentFragmentManager(), null);
        });

        // This runs after presenter.setup(), so the visibility chosen here for the signing area
        // and the analog panel is the one the screen ends with.
        if (this.mApiOrder.isDigitalPodEnabled()) {
            setupForDigitalPod();
        } else {
            setupForAnalogPod();
        }

        // Checking the box always enables the button in the accent color. Unchecking greys it out
        // only when a signature is required, so for an optional signature the button stays usable.
        mAnalogPodInfoCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                enableApplyButton();
                mApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else if (mIsSignatureRequired) {
                disableApplyButton();
                mApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGreyLight));
            }
        });

        return rootView;
    }

    public void setupForDigitalPod() {
        mAnalogPodInfoContainer.setVisibility(View.GONE);
        mSigningView.setVisibility(View.VISIBLE);
        mSignatureLine.setVisibility(View.VISIBLE);
        mClearButton.setVisibility(View.VISIBLE);
        mSignatureTextView.setVisibility(View.VISIBLE);
    }

    /**
     * With a required signature the apply button starts disabled and grey, and the drawing area,
     * line, clear button and caption are hidden. The checkbox then becomes the only way to enable
     * the button. With an optional signature the drawing area is shown and the button state is
     * left untouched.
     */
    public void setupForAnalogPod() {
        mAnalogPodInfoContainer.setVisibility(View.VISIBLE);

        if (mIsSignatureRequired) {
            disableApplyButton();
            mApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGreyLight));

            mSigningView.setVisibility(View.GONE);
            mSignatureLine.setVisibility(View.GONE);
            mClearButton.setVisibility(View.GONE);
            mSignatureTextView.setVisibility(View.GONE);
        } else {
            mSigningView.setVisibility(View.VISIBLE);
            mSignatureLine.setVisibility(View.VISIBLE);
            mClearButton.setVisibility(View.VISIBLE);
            mSignatureTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets listener for communication with activity
     *
     * @param listener to handle fragment transitions
     */
    public void setListener(OrderStateSelectionFragmentListener listener) {
        this.mSelectionListener = listener;
    }

    @Override
    public void disableApplyButton() {
        // The presenter's request is ignored for an analog order with an optional signature. Such
        // an order can always be applied, for example even after the drawing is cleared.
        if(mApiOrder.isDigitalPodEnabled() || mIsSignatureRequired) {
            mApplyButton.setEnabled(false);
        }
    }

    @Override
    public void enableApplyButton() {
        mApplyButton.setEnabled(true);
    }

    @Override
    public void styleApplyButton(String name, int color) {
        mApplyButton.setText(name);
        if (mApiOrder.isDigitalPodEnabled()) {
            mApplyButton.setBackgroundColor(color);
        } else {
            mApplyButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        }
    }

    @Override
    public void showSignatureAsOptional() {
        if (mApiOrder.isDigitalPodEnabled()) {
            mAnalogPodInfoMandatoryTextView.setVisibility(View.GONE);
            mAnalogPodInfoOptionalTextView.setVisibility(View.GONE);
        } else {
            mAnalogPodInfoCheckbox.setVisibility(View.GONE);

            mAnalogPodInfoIcon.setVisibility(View.VISIBLE);
            mAnalogPodInfoMandatoryTextView.setVisibility(View.GONE);
            mAnalogPodInfoOptionalTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSignatureAsMandatory() {
        if (mApiOrder.isDigitalPodEnabled()) {
            mAnalogPodInfoMandatoryTextView.setVisibility(View.GONE);
            mAnalogPodInfoOptionalTextView.setVisibility(View.GONE);
        } else {
            mAnalogPodInfoCheckbox.setVisibility(View.VISIBLE);

            mAnalogPodInfoIcon.setVisibility(View.GONE);
            mAnalogPodInfoMandatoryTextView.setVisibility(View.VISIBLE);
            mAnalogPodInfoOptionalTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the order by id through a fresh controller. This must be called before the fragment's
     * view is created, or onCreateView fails when it reads the order.
     */
    public void setupOrder(long orderId) {
        OrderStateController orderStateController = new OrderStateController();
        orderStateController.setApiOrder(orderId);
        mApiOrder = orderStateController.getApiOrder();
    }

    /**
     * Callbacks the host implements. They are passed to the presenter through the factory, which
     * can use them to finish the activity with a result code or to store the saved signature's
     * path.
     */
    public interface OrderStateSelectionFragmentListener {

        /**
         * Finish activity with given code
         *
         * @param returnCode the return code on finish
         */
        void finishActivity(int returnCode);

        /**
         * Save the signature path of current order state.
         *
         * @param path path of signature
         */
        void saveSignatureAtPath(String path);
    }
}
