/*
 * Shows a dialog whose body is a vertical stack of views handed in before it is shown, with
 * optional thin separator lines and a title. Callers queue views with addView, set the title and
 * separator flag, then show it, and onCreateView adds the queued views in the order they were
 * added. All of this lives only in the instance.
 */
package de.evrovel.deliveryinformation.custom_elements.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.evrovel.deliveryinformation.R;

import java.util.ArrayList;

/**
 * Basis implementation of a Dialog that places its content in an `LinearLayout` container,
 * all content is added manually to the fragment.
 */
public class BaseDialogFragment extends DialogFragment {

    private boolean mSeparatorEnabled = false;
    /**
     * Null until the first addView call; onCreateView treats null as a dialog with no content.
     */
    private ArrayList<View> mViews;
    private String mTitle;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views and the title live only in this instance. A dialog the framework rebuilds
        // (rotation, recreation) has neither, so it closes instead of coming back empty.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_dialog, container, false);

        LinearLayout linearLayout = view.findViewById(R.id.fragment_base_dialog_linear_layout);

        if (mViews != null) {
            for (View v :
                    mViews) {
                linearLayout.addView(v);

                // The separator follows every view, including the last, so three views give three
                // lines.
                if (mSeparatorEnabled) {
                    View separator = new View(getContext());

                    // The height of 1 is in pixels, so the line is one physical pixel thick on any
                    // screen density.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    separator.setLayoutParams(layoutParams);
                    separator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorBlueGreyDark, null));

                    linearLayout.addView(separator);
                }
            }
        }

        // getDialog() is null when the fragment is embedded rather than shown as a dialog, and the
        // title is read only here, so setTitle has to come before the view is created.
        if (mTitle != null && getDialog() != null)
            getDialog().setTitle(mTitle);

        return view;
    }

    /**
     * Views added after onCreateView has run are not shown.
     */
    public void addView(View view) {
        if (mViews == null)
            mViews = new ArrayList<>();

        mViews.add(view);
    }

    // Setter

    public void setTitle(String title) {
        mTitle = title;
    }

    public void shouldAddSeparator() {
        mSeparatorEnabled = true;
    }
}
