/*
 * Shows TagViews in a single horizontally scrolling row and reports taps by the tag's position.
 * Each added tag gets its insertion index as its View tag. The click callback reads that index
 * back, and selectTagWithIndex compares against it to highlight one tag. clear empties both the
 * list and the layout, so indexes start again from zero.
 */
package de.evrovel.deliveryinformation.custom_elements.tag_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.listener.TagViewGroupListener;
import de.evrovel.deliveryinformation.listener.TagViewListener;

import java.util.ArrayList;

public class HorizontalTagViewGroup extends HorizontalScrollView {
    private LinearLayout mLinearLayout;
    private TagViewGroupListener mTagViewGroupListener;
    public ArrayList<TagView> mTagViews;

    private void init() {
        mTagViews = new ArrayList<TagView>();
        // Inflates the row layout into this scroll view; the linear layout inside it holds the
        // tags.
        View view = inflate(getContext(), R.layout.tag_view_group_horizontal, this);
        mLinearLayout = view.findViewById(R.id.tag_view_group_linear_layout);

    }

    public void setListener(TagViewGroupListener listener) {
        mTagViewGroupListener = listener;
    }

    public void addTagViews(ArrayList<TagView> tagViews) {
        for (TagView tagView : tagViews) {
            this.addTagView(tagView);
        }
    }

    public void addTagView(TagView tagView) {
        // The View tag is the index at insertion: the third tag added gets 2. That value is passed
        // to the group listener and matched by selectTagWithIndex.
        tagView.setTag(mTagViews.size());
        tagView.setTagViewListener(new TagViewListener() {
            @Override
            public void onClickTagView(Object object, TagView caller) {
                int tagIndex = (int) caller.getTag();
                if (mTagViewGroupListener != null) {
                    mTagViewGroupListener.onClickTagView(tagIndex, caller);
                }
            }

            @Override
            public void onClickTagViewCloseButton(Object object, TagView caller) {

            }
        });

        mLinearLayout.addView(tagView);
        mTagViews.add(tagView);
    }

    public HorizontalTagViewGroup(Context context) {
        super(context);
        this.init();
    }

    public HorizontalTagViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public HorizontalTagViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * The matching tag is selected and all others are deselected. An unknown index deselects every
     * tag.
     */
    public void selectTagWithIndex(int index) {
        for (TagView tagView : mTagViews) {
            int value = (int) tagView.getTag();
            if (value == index) {
                tagView.setSelectionState(true);
            } else {
                tagView.setSelectionState(false);
            }
        }
    }

    public void clear() {
        mTagViews.clear();
        mLinearLayout.removeAllViews();
    }
}
