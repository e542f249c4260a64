/*
 * Stacks TagViews vertically in a container next to an add control, animates layout changes, and
 * passes add and close taps on to a VerticalTagViewGroupListener. The group registers itself as
 * the listener of each tag. Taps on the tag body are ignored, while a close tap first notifies the
 * listener and then removes the tag.
 */
package de.evrovel.deliveryinformation.custom_elements.tag_views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.listener.TagViewListener;
import de.evrovel.deliveryinformation.listener.VerticalTagViewGroupListener;

public class VerticalTagViewGroup extends LinearLayout implements TagViewListener {
    private LinearLayout mContainer;
    private VerticalTagViewGroupListener mListener;

    private void init() {
        View view = inflate(getContext(), R.layout.tag_view_group, this);

        mContainer = view.findViewById(R.id.tag_view_group_container);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition layoutTransition = new LayoutTransition();
        // CHANGING is off by default in LayoutTransition. Enabling it animates the remaining tags
        // as they shift after a tag is added or removed.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        mContainer.setLayoutTransition(layoutTransition);

        // Captured so the anonymous listener can pass this group, because this inside the listener
        // refers to the listener itself.
        final VerticalTagViewGroup tagViewGroup = this;
        LinearLayout addView = view.findViewById(R.id.tag_view_group_add);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onClickAddButtonOnVerticalTagViewGroup(tagViewGroup);
                }
            }
        });
    }

    public VerticalTagViewGroup(Context context) {
        super(context);
        this.init();
    }

    public VerticalTagViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public VerticalTagViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void addTagView(TagView tag) {
        tag.setTagViewListener(this);
        // Margins are raw pixels, not dp: 10 above and below each tag, so the spacing varies with
        // screen density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,10,0,10);

        tag.setLayoutParams(layoutParams);
        mContainer.addView(tag);
    }

    @Override
    public void onClickTagView(Object object, TagView tagView) {

    }

    @Override
    public void onClickTagViewCloseButton(Object object, TagView tagView) {
        // With no listener set, close taps do nothing and the tag stays. Otherwise the listener is
        // told first and then the tag is removed.
        if (this.mListener != null) {
            this.mListener.onClickDeleteVerticalViewGroup(this, tagView);
            mContainer.removeView(tagView);
        }
    }

    /**
     * Removes the tag without notifying the listener.
     */
    public void removeTagView(TagView tagView) {
        mContainer.removeView(tagView);
    }

    public void setListener(VerticalTagViewGroupListener listener) {
        this.mListener = listener;
    }

    public void clear() {
        // Empties the tag container without any listener callbacks.
        mContainer.removeAllViews();
    }
}
