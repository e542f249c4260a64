/*
 * Displays a single bitmap with a size caption and a toolbar whose back arrow finishes the hosting
 * activity. setPath and setSize must be called before the view is created, because onCreateView
 * only reads the loaded bitmap and size text. One Handler manages the toolbar-hide timer. Opening
 * the view and each tap both cancel whatever is pending and schedule a new hide, so the toolbar
 * stays while the user keeps tapping. onDestroyView cancels the timer together with the view.
 */
package de.evrovel.deliveryinformation.fragment.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.ImageHelper;

/**
 * Shows one image full-screen with a toolbar that hides itself after TOOLBAR_HIDE_DELAY_MILLIS
 * (5000 ms, 5 s) without a tap.
 */
public class ImagePresentationFragment extends Fragment {

    private static final int TOOLBAR_HIDE_DELAY_MILLIS = 5000;
    private Handler mHandler;
    /**
     * Shown as the caption text; null leaves the caption empty.
     */
    private String mSize;
    LinearLayout mToolbar;

    /**
     * Filled by setPath, which loads the image as soon as it is called rather than when the view
     * is built.
     */
    Bitmap image = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_image_presentation, container, false);

        ImageView imageView = view.findViewById(R.id.fragment_image_presentation_image);
        ImageView backArrow = view.findViewById(R.id.fragment_image_presentation_back_arrow);
        TextView sizeText = view.findViewById(R.id.fragment_image_presentation_size);
        sizeText.setText(mSize);

        // The no-argument Handler binds to the looper of the thread running onCreateView, so the
        // hide runnable later touches the toolbar on that same thread.
        mHandler = new Handler();
        mToolbar = view.findViewById(R.id.fragment_image_presentation_toolbar);
        // The first hide is scheduled at once, so the toolbar disappears five seconds after the
        // image opens even if the user never taps.
        postDelayed();

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbar.setVisibility(View.VISIBLE);
                // Each tap restarts the full delay: a tap at 3 s moves the hide from 5 s to 8 s.
                postDelayed();
            }
        });

        // Finishes the whole activity rather than popping the fragment; getActivity returns null
        // once detached, so the check avoids a crash.
        backArrow.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        });

        imageView.setImageBitmap(image);
        return view;
    }

    // Hides the toolbar after the delay, restarting any pending hide.
    private void postDelayed() {
        // A null token removes every pending runnable and message on this handler, which here is
        // only the earlier hide.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the image
                // does not shift when it hides or reappears.
                mToolbar.setVisibility(View.INVISIBLE);
            }
        }, TOOLBAR_HIDE_DELAY_MILLIS);
    }

    @Override
    public void onDestroyView() {
        // The pending hide would run on the toolbar of the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void setPath(String path) {
        this.image = ImageHelper.getImage(path);
    }

    public void setSize(String size) {
        mSize = size;
    }
}
