package de.evrovel.deliveryinformation.custom_elements.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.listener.RadioDialogFragmentListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.FilterController;

import java.util.ArrayList;

/**
 * Dialog that lists the statuses of the `FilterController` as radio buttons, grouped in sections,
 * inside an `LinearLayout` container.
 *
 * USE THIS IF THERE ARE ONLY RADIO BUTTONS IN THE DIALOG SIMPLE!!!
 */
public class RadiationDialogFragment extends DialogFragment {

    /**
     * Fragment tag used by show(FragmentManager), so every instance shown that way shares this
     * tag.
     */
    private static final String RADIATION_DIALOG_FRAGMENT_TAG = "RadiationDialogFragment";

    /**
     * Must be set with addListener before any row is clicked. Each click calls it without a null
     * check.
     */
    private RadioDialogFragmentListener mRadioDialogFragmentListener;
    /**
     * Must be set with addFilterController before the view is created. onCreateView reads it
     * without a null check.
     */
    private FilterController mFilterController;
    private ArrayList<RadioButton> mRadioButtons;
    private String mTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller and the listener live only in this instance. A dialog the framework
        // rebuilds (rotation, recreation) has neither, so it closes.
        if (savedInstanceState != null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_dialog, container, false);
        mRadioButtons = new ArrayList<>();

        LinearLayout linearLayout = view.findViewById(R.id.fragment_base_dialog_linear_layout);

        // The controller works with long indices. They are cast to int only when the listener is
        // notified.
        for (long i = 0; i < mFilterController.getStatusSectionCount(); i++) {
            // Create TextView as Section title to follow the design of the App (not the best approach but works...)
            TextView sectionTitle = new TextView(getContext());
            sectionTitle.setText(mFilterController.getStatusSectionTitleAtIndex(i));
            linearLayout.addView(sectionTitle);

            for (long y = 0; y < mFilterController.getStatusCountInSection(i); y++) {
                // Copied into finals so the anonymous click listener can capture this row's
                // indices.
                final long finalSectionIndex = i;
                final long finalRowIndex = y;
                // Inflated with attachToRoot false so the row can be added to linearLayout below
                // instead of to container.
                View lineView = inflater.inflate(R.layout.dialog_line_radiation, container, false);
                final long statusId = mFilterController.getIdForStatusAtIndex(finalSectionIndex, finalRowIndex);

                lineView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radioButtonClick((int) finalSectionIndex, (int) finalRowIndex);
                        // The listener is told first. Then the check marks are updated and the
                        // dialog is closed.
                        RadiationDialogFragment.this.refreshRadioButton(statusId);
                    }
                });

                // Radio Button
                AppCompatRadioButton radioButton = lineView.findViewById(R.id.dialog_line_radiation_radiation_button);
                // The status id is boxed to a Long tag. refreshRadioButton unboxes it with a
                // (long) cast to find the selected button.
                radioButton.setTag(statusId);
                radioButton.setChecked(mFilterController.initialSelectedStatus(statusId));

                mRadioButtons.add(radioButton);

                // Title
                TextView titleTextView = lineView.findViewById(R.id.dialog_line_radiation_title);
                titleTextView.setText(ViewHelper.getOrderStatusName(getContext(), mFilterController.getTitleForStatusAtIndex(finalSectionIndex, finalRowIndex)));

                linearLayout.addView(lineView);
            }
        }

        if (mTitle != null)
            getDialog().setTitle(mTitle);

        return view;
    }

    private void radioButtonClick(int sectionIndex, int rowIndex) {
        mRadioDialogFragmentListener.didSelectRadioButton(sectionIndex, rowIndex);
    }

    /**
     * Afterwards only buttons whose tag equals statusId are checked. If no tag matches, every
     * button ends up unchecked.
     */
    public void refreshRadioButton(long statusId) {
        for (RadioButton radioButton:
            mRadioButtons) {

            if ((long) radioButton.getTag() == statusId) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
        }

        // The dialog is dismissed 300 ms later on the main thread, unless it has left its
        // activity by then (closed by another tap or the activity is gone).
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RadiationDialogFragment.this.isAdded())
                    RadiationDialogFragment.this.dismissAllowingStateLoss();
            }
        }, 300);
    }

    // Setter

    public void addFilterController(FilterController filterController) {
        mFilterController = filterController;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void addListener(RadioDialogFragmentListener listener) {
        mRadioDialogFragmentListener = listener;
    }

    public void show(FragmentManager manager) {
        show(manager, RADIATION_DIALOG_FRAGMENT_TAG);
    }
}
