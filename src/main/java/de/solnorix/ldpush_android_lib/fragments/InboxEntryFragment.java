/*
 * Lists inbox entries with pull-to-refresh and passes taps to the hosting activity. onAttach
 * creates an InboxProvider with this fragment as its InboxMessageListener, and it requires the
 * host to implement OnListFragmentInteractionListener. A fetch from the server is started in
 * onCreate, on each onResume and on each swipe. Results arrive in hasDownloadedDataWithResult,
 * which applies them on the main thread. endRefreshing then stops the spinner and picks between
 * the rows and the placeholder. onAttach must come before onCreate, because refreshView uses the
 * provider it creates.
 */
package de.solnorix.ldpush_android_lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.adapters.InboxEntryRecyclerViewAdapter;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.domain.InboxEntry;
import de.solnorix.ldpush_android_lib.provider.InboxMessageListener;
import de.solnorix.ldpush_android_lib.provider.InboxProvider;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class InboxEntryFragment extends Fragment implements InboxMessageListener {

    /**
     * The latest entries shown. Each onCreateView resets it to empty, and each download result
     * replaces it.
     */
    private InboxEntry[] mInboxEntryList;
    InboxEntryRecyclerViewAdapter mInboxEntryRecyclerViewAdapter;

    private View mNoEntriesFoundLayout;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private InboxProvider mInboxProvider;
    private RecyclerView mRecyclerView;

    /**
     * A running sum of vertical scroll deltas in pixels, where above 0 means the list is scrolled
     * down from the top. For example, scrolling 120 down and then 120 up returns it to 0 and turns
     * pull-to-refresh back on.
     */
    private int mCurrentScrollIndex;
    private InboxEntryFragment.OnListFragmentInteractionListener mListener;

    public InboxEntryFragment() {
    }

    public static InboxEntryFragment newInstance() {
        return new InboxEntryFragment();
    }

    @Override
    public void hasDownloadPdfWithResult(int result) {

    }

    @Override
    public void hasDownloadedDataWithResult(final InboxEntry[] inboxEntries, int result) {
        // Results that arrive before onCreateView has made the adapter are not applied. Only the
        // array is used; the result code is not inspected here.
        if (mInboxEntryRecyclerViewAdapter != null) {
            // the main looper, not the activity, as the fragment may be detached by now
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    mInboxEntryList = inboxEntries;
                    mInboxEntryRecyclerViewAdapter.setInboxEntryList(mInboxEntryList);
                    endRefreshing();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, as the fragment has no context before it is attached.
        mInboxProvider = new InboxProvider(this, context);
        // Hosts that do not implement the listener fail right here, so only such activities can
        // host this list.
        if (context instanceof InboxEntryFragment.OnListFragmentInteractionListener) {
            mListener = (InboxEntryFragment.OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetch starts before any view exists; if its result comes back before the adapter
        // exists, the null check in hasDownloadedDataWithResult leaves it unapplied.
        refreshView();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LDPushConstants.LOG.info("has entered oncreateView");
        View view = inflater.inflate(R.layout.fragment_inbox_entry_list, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mNoEntriesFoundLayout = view.findViewById(R.id.noEntriesFoundLayout);
        // Every new view starts with no rows until a download result arrives.
        mInboxEntryList = new InboxEntry[0];
        Context context = view.getContext();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the host listener, so taps on a row reach the activity, and it also
        // gets the same provider.
        mInboxEntryRecyclerViewAdapter = new InboxEntryRecyclerViewAdapter(mInboxEntryList, mListener, mInboxProvider, getActivity());

        mRecyclerView.setAdapter(mInboxEntryRecyclerViewAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // we need to measure the current scroll index
                mCurrentScrollIndex += dy;
                if (mCurrentScrollIndex > 0) {
                    // do not enable pull to refresh here
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });

        // handle refesh layout
        configureSwipeRefreshLayout(mInboxProvider);
        return view;
    }

    private boolean isListInScrolledState () {
        return mCurrentScrollIndex > 0;
    }

    /**
     * The placeholder depends on the adapter's item count after setInboxEntryList: 0 items shows
     * it, and 5 items hides it.
     */
    private void endRefreshing(){
        if(mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // after having obtained the messages from the server recyclerview should show the differnt items or the placeholder
        boolean shouldHidePlaceHolder = false;
        if (mRecyclerView.getAdapter().getItemCount() > 0) {
            shouldHidePlaceHolder = true;
        }

        mRecyclerView.getAdapter().notifyDataSetChanged();

        if(shouldHidePlaceHolder) {
            mNoEntriesFoundLayout.setVisibility(View.GONE);
        } else {
            mNoEntriesFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    public InboxProvider getInboxProvider() {
        return mInboxProvider;
    }

    private void configureSwipeRefreshLayout(final InboxProvider provider) {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only starts the fetch; the spinner stops when the result reaches
                        // endRefreshing.
                        provider.doFetchDataFromServer();
                    }

                }
        );

    }

    private void updateLayout () {
        // On first display this follows the fetch already started in onCreate, so two fetches are
        // started.
        mInboxProvider.doFetchDataFromServer();

        // enable pull to refresh, if the list is scrolled to the top
        if (!isListInScrolledState()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayout();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter keeps the listener it was given in onCreateView; only this field is cleared.
        mListener = null;
    }

    public void refreshView() {
        mInboxProvider.doFetchDataFromServer();
    }

    /**
     * Copies the provider's own entries in their order into a new list, not mInboxEntryList, so it
     * reflects the provider's state.
     */
    public ArrayList<InboxEntry> getAllInboxEntries () {
        ArrayList<InboxEntry> list = new ArrayList<InboxEntry>();
        InboxEntry[] entries = mInboxProvider.getInboxEntries();
        LDPushConstants.LOG.info("number of inbox Entries:: " + entries.length);
        Collections.addAll(list, entries);
        return list;
    }

    /**
     * Implemented by the host activity, which receives the entry that was tapped.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(InboxEntry item);
    }

}
