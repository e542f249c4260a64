package de.evrovel.deliveryinformation.activity;

import android.os.Bundle;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.fragment.image.ImagePresentationFragment;

/**
 * Shows one image full-screen. The extras "path" (file path) and "size" (size text) go to the
 * fragment before its view is created.
 */
public class ImagePresentationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_presentation);

        ImagePresentationFragment imagePresentationFragment = new ImagePresentationFragment();
        imagePresentationFragment.setPath(getIntent().getStringExtra("path"));
        imagePresentationFragment.setSize(getIntent().getStringExtra("size"));
        replaceFragment(imagePresentationFragment);
    }

    @Override
    public int getFragmentResId() {
        return R.id.activity_image_presentation_view_content;
    }
}
