/*
 * Shows a list of inbox categories, one row per item, with the category title, an icon looked up
 * from the InboxCategoryProvider and a check mark when the category is selected. Tapping a row
 * flips the selection inside the InboxCategory object itself, updates that row's check mark at
 * once and then hands the category to the OnItemClickListener. The rows always read the adapter's
 * current list, which setItems replaces on the main thread together with a full refresh.
 */
package de.solnorix.ldpush_android_lib.adapters;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.domain.InboxCategory;
import de.solnorix.ldpush_android_lib.provider.InboxCategoryProvider;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays {@link InboxCategory} items and lets the user toggle their selection.
 */
public class InboxCategoryRecyclerViewAdapter extends
        RecyclerView.Adapter<InboxCategoryRecyclerViewAdapter.ViewHolder> {

    /**
     * Indexed by onBindViewHolder, getItemCount and every row's click handler; after construction
     * it is swapped only inside the runnable that setItems posts.
     */
    private List<InboxCategory> items;
    /**
     * Layout resource inflated for each row; it must contain the three view ids that ViewHolder
     * looks up.
     */
    private int itemLayout;
    private InboxCategoryProvider mInboxCategoryProvider;
    private final OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(InboxCategory category);
    }

    public InboxCategoryRecyclerViewAdapter(List<InboxCategory> items, int itemLayout,
                                            final OnItemClickListener onItemClickListener,
                                            InboxCategoryProvider inboxCategoryProvider) {
        super();
        this.items = items;
        this.itemLayout = itemLayout;
        this.mOnItemClickListener = onItemClickListener;
        this.mInboxCategoryProvider = inboxCategoryProvider;
    }

    /**
     * May be called from any thread. The list is swapped together with notifyDataSetChanged on the
     * UI thread, so both are posted to the main looper.
     */
    public void setItems(final List<InboxCategory> items) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // The main looper runs posted runnables in order, so when setItems is called several times
        // the last list passed is the one that ends up shown.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // reload data
                InboxCategoryRecyclerViewAdapter.this.items = items;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final InboxCategory item = this.items.get(position);
        viewHolder.title.setText(item.getCategoryTitle());
        Bitmap image = mInboxCategoryProvider.getImageForIdentifier(item.getIdentifier());
        // Both branches set the bitmap so a recycled row never keeps the icon of the category it
        // showed before; a null result clears the image.
        if (image != null) {
            viewHolder.iconImage.setImageBitmap(image);
        } else {
            viewHolder.iconImage.setImageBitmap(null);
        }

        boolean selected = item.getSelected();

        if (selected) {
            viewHolder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so rows line up the same
            // whether or not they are selected.
            viewHolder.checkedImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconImage;
        public TextView title;
        public ImageView checkedImage;

        public ViewHolder(View v) {
            super(v);
            iconImage = v.findViewById(R.id.cell_category_imageview_category_image);
            title = v.findViewById(R.id.cell_category_title);
            checkedImage = v.findViewById(R.id.cell_category_imageview_checked_image);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or a data change is still waiting for layout; such taps are ignored.
                    if(getAdapterPosition() >= 0) {
                        InboxCategory category = items.get(getAdapterPosition());
                        // The selection is stored in the category object, so the next
                        // onBindViewHolder shows the same state; the check mark is updated here
                        // directly instead of through a rebind.
                        category.setSelected(!category.getSelected());
                        if(category.getSelected()) {
                            checkedImage.setVisibility(View.VISIBLE);
                        } else {
                            checkedImage.setVisibility(View.INVISIBLE);
                        }

                        // Called after the toggle, so getSelected on the passed category already
                        // returns the new state.
                        mOnItemClickListener.onItemClick(category);
                    }

                }
            });
        }

        public void setImage(Bitmap image) {
        }
    }

}
