/*
 * Draws one rounded tag with text and an optional close button, and reports taps on the tag and on
 * the close button to a single TagViewListener. prepare sets the text, the identifier that is
 * passed back in callbacks, and whether the close button is visible. setSelectionState switches
 * the background and text colour between a filled style and an outlined style.
 */
package de.evrovel.deliveryinformation.custom_elements.tag_views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.listener.TagViewListener;

public class TagView extends RelativeLayout {
    private ImageView mCloseButton;
    private TagViewListener mTagViewListener;
    public TextView mTextView;
    private View mView;
    /**
     * Passed as the object argument of both callbacks, boxed as a Long.
     */
    private long mIdentifier;
    /**
     * Self reference set by prepare and passed as the caller in callbacks; it is null until
     * prepare runs.
     */
    private TagView mTagView;

    public void prepare(String text, long identifier, boolean withClosingButton) {
        mIdentifier = identifier;
        mTextView.setText(text);
        mCloseButton.setVisibility(withClosingButton ? View.VISIBLE : View.GONE);
        mTagView = this;
    }

    private void init() {
        // Inflating with this as root attaches the layout and returns this view, so mView is the
        // TagView itself and the whole tag is clickable.
        mView = inflate(getContext(), R.layout.tag_view, this);
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTagViewListener != null) {
                    mTagViewListener.onClickTagView(mIdentifier, mTagView);
                }
            }
        });
        this.mTextView = mView.findViewById(R.id.tag_view_text);
        this.mCloseButton = mView.findViewById(R.id.tag_view_close_button);
        // The close button has its own click listener, so its taps report only the close callback.
        this.mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mTagViewListener != null) {
                    mTagViewListener.onClickTagViewCloseButton(mIdentifier, mTagView);
                }
            }
        });
    }

    public void setSelectionState(boolean isSelected) {
        Resources resources = getResources();
        // Selected uses the filled background with white text; unselected uses the outlined
        // background with text in the primary colour.
        Drawable drawable = ResourcesCompat.getDrawable(resources, isSelected ?
                        R.drawable.layout_rounded_tag_filled : R.drawable.layout_rounded_tag,
                null);
        mView.setBackground(drawable);
        int colorInt = ResourcesCompat.getColor(resources, isSelected ? R.color.colorWhite :
                R.color.colorPrimary, null);
        mTextView.setTextColor(colorInt);
    }

    public void setTagViewListener(TagViewListener tagViewListener) {
        this.mTagViewListener = tagViewListener;
    }

    public TagView(Context context) {
        super(context);
        this.init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }
}
