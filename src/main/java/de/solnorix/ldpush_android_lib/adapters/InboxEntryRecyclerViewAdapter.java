/*
 * Fills rows of the fragment_inbox_entry layout from an array of InboxEntry objects: an unread
 * dot, subject, info text, category name and formatted date. The category image is requested from
 * the InboxProvider with the row's ViewHolder as callback, and didDownloadImage applies the bitmap
 * on the UI thread only if the row still shows that category. A tap makes the entry the provider's
 * current selection, informs the fragment listener, then marks the entry read and saves it through
 * the provider.
 */
package de.solnorix.ldpush_android_lib.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.domain.InboxEntry;
import de.solnorix.ldpush_android_lib.domain.State;
import de.solnorix.ldpush_android_lib.fragments.InboxEntryFragment;
import de.solnorix.ldpush_android_lib.listener.InboxAdapterViewHolderListener;
import de.solnorix.ldpush_android_lib.provider.InboxProvider;

import java.util.Objects;

/**
 * {@link RecyclerView.Adapter} that can display a {@link InboxEntry}
 */
public class InboxEntryRecyclerViewAdapter extends RecyclerView.Adapter<InboxEntryRecyclerViewAdapter.ViewHolder> {

    /**
     * Its length is the item count; setInboxEntryList replaces it without notifying the adapter.
     */
    private InboxEntry[] mInboxEntryList;
    private final InboxEntryFragment.OnListFragmentInteractionListener mListener;
    private final InboxProvider mInboxProvider;
    private Activity mActivity;

    public InboxEntryRecyclerViewAdapter(InboxEntry[] items, InboxEntryFragment.OnListFragmentInteractionListener listener, InboxProvider inboxProvider, Activity activity) {
        mInboxEntryList = items;
        mListener = listener;
        mInboxProvider = inboxProvider;
        mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_inbox_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (this.mInboxEntryList.length > 0) {
            final InboxEntry inboxEntry = this.mInboxEntryList[position];

            // GONE removes the dot together with its space for read entries; any native read state
            // other than 0 counts as read.
            holder.unreadIndicatorIV.setVisibility((inboxEntry.getCurrentReadState() == State.UNREAD) ? View.VISIBLE : View.GONE);

            holder.subjectTV.setText(inboxEntry.getSubject());
            holder.infoTextTV.setText(inboxEntry.getInfoText());

            holder.categoryTV.setText(inboxEntry.getCategory());
            holder.timestampTV.setText(inboxEntry.getDate());
            // Set before the image request so that didDownloadImage can compare the identifier of
            // the bitmap it receives with the entry this row shows at that moment.
            holder.categoryIdentifier = inboxEntry.getCategoryIdentifier();
            mInboxProvider.getImageForIdentifier(inboxEntry.getCategoryIdentifier(), holder);

            // A new listener on each bind replaces the one left over from the entry this recycled
            // row showed earlier.
            holder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no listener a tap does nothing, not even marking the entry read.
                    // Otherwise the provider's selection is set before the listener runs, so the
                    // listener sees this entry as the current selection, and the read state is
                    // changed and saved only afterwards; the unread dot changes on a later bind.
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mInboxProvider.setCurrentlySelectedInboxEntryWithEntry(inboxEntry);
                        mListener.onListFragmentInteraction(inboxEntry);
                        inboxEntry.setState(State.READ);
                        mInboxProvider.saveInboxEntry(inboxEntry);
                    }

                }
            });

        }
    }

    /**
     * Only swaps the array; rows reflect it after the adapter is next notified or rebound.
     */
    public void setInboxEntryList(InboxEntry[] inboxEntryList) {
        this.mInboxEntryList = inboxEntryList;
    }

    @Override
    public int getItemCount() {
        return (this.mInboxEntryList.length > 0) ? this.mInboxEntryList.length : 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements InboxAdapterViewHolderListener {

        View mainView;
        ImageView unreadIndicatorIV;
        TextView subjectTV;
        TextView infoTextTV;
        ImageView categoryImageIV;
        TextView categoryTV;
        TextView timestampTV;
        /**
         * Category identifier of the entry last bound to this row, null before the first bind.
         */
        String categoryIdentifier;

        public ViewHolder(View view) {
            super(view);

            mainView = view;
            unreadIndicatorIV = view.findViewById(R.id.unread_indicator);
            subjectTV = view.findViewById(R.id.subject);
            infoTextTV = view.findViewById(R.id.info_text);
            categoryImageIV = view.findViewById(R.id.category_image);
            categoryTV = view.findViewById(R.id.category);
            timestampTV = view.findViewById(R.id.timestamp);
        }

        @Override
        public void didDownloadImage(final Bitmap bitmap, final String identifier) {
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it there, since the ImageView may only be changed on that thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // a recycled row may show another entry by now
                    if (Objects.equals(identifier, categoryIdentifier)) {
                        categoryImageIV.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
