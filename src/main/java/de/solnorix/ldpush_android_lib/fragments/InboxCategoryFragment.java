/*
 * Shows the inbox categories in a RecyclerView with pull-to-refresh and lets the user toggle each
 * one. onCreateView builds the views and creates an InboxCategoryProvider that reports back to
 * this fragment. It then starts a download and fills the adapter with whatever categories the
 * provider holds at that moment. The provider answers through InboxCategoryFragmentInterface: a
 * finished download swaps the adapter items and the empty-view state, an error only stops the
 * spinner, and an image refresh redraws the rows. Every callback uses the adapter, provider and
 * views set up in onCreateView.
 */
package de.solnorix.ldpush_android_lib.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.adapters.InboxCategoryRecyclerViewAdapter;
import de.solnorix.ldpush_android_lib.domain.InboxCategory;
import de.solnorix.ldpush_android_lib.provider.InboxCategoryProvider;

import java.util.List;

public class InboxCategoryFragment extends Fragment implements InboxCategoryRecyclerViewAdapter.OnItemClickListener,  InboxCategoryFragmentInterface {

    private InboxCategoryRecyclerViewAdapter mInboxCategoryRecyclerViewAdapter;
    private List<InboxCategory> mDataset;
    public RecyclerView mRecyclerView;
    private TextView mEmptyTextView;

    public InboxCategoryProvider mInboxCategoryProvider;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        mRecyclerView = view.findViewById(R.id.fragment_categories_recycler_view_main);
        mEmptyTextView = view.findViewById(R.id.fragment_categories_text_view_empty_view);

        // The provider gets this fragment as its callback target, so the did… methods below are
        // how its results arrive.
        mInboxCategoryProvider = new InboxCategoryProvider(this, getContext());


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mRecyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadDataForRecyclerView();
                    }
                }
        );


        mInboxCategoryProvider.downloadData();
        // The list read here is whatever the provider holds right after the download is started;
        // didDownloadCategories later replaces the adapter items with the provider's current list.
        final List<InboxCategory> categories = mInboxCategoryProvider.getCategories();

        handleViewVisibilityForCategoryCount(categories.size());

        // The adapter receives the same provider as this fragment, so both work on one set of
        // categories.
        mInboxCategoryRecyclerViewAdapter = new InboxCategoryRecyclerViewAdapter(categories, R.layout.cell_category, this, mInboxCategoryProvider);


        mRecyclerView.setAdapter(mInboxCategoryRecyclerViewAdapter);

        return view;
    }

    private void loadDataForRecyclerView(){
        // The spinner is shown before the download starts; endRefreshing clears it on both the
        // success and the error callback.
        mSwipeRefreshLayout.setRefreshing(true);
        mInboxCategoryProvider.downloadData();
    }


    @Override
    public void onItemClick(InboxCategory category) {
        // The category's current selected state goes to the provider, and the upload comes after
        // the toggle so the server receives the changed state.
        mInboxCategoryProvider.toggleCategory(category, category.getSelected());
        mInboxCategoryProvider.uploadData();

        // The redraw is posted to the main looper so the adapter is touched on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInboxCategoryRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The empty text shows only when there are no rows: a count of 0 makes it VISIBLE, a count of
     * 3 makes it GONE.
     */
    private void handleViewVisibilityForCategoryCount(int categoryCount) {
        if (categoryCount > 0 ) {
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /** interface methods **/
    public void didDownloadCategories() {
        // The provider may call this from any thread, so the adapter and view changes are posted
        // to the main looper. A null list leaves the rows and the empty view as they were, but the
        // spinner is still stopped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                final List<InboxCategory> categories = mInboxCategoryProvider.getCategories();
                if (categories != null) {

                    mInboxCategoryRecyclerViewAdapter.setItems(categories);
                    handleViewVisibilityForCategoryCount(categories.size());
                }
                endRefreshing();
            }
        });
    }

    @Override
    public void didRefreshImage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mInboxCategoryRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void didDownloadCategoriesWithError() {
        // On error the rows already shown stay in place; only the spinner is stopped.
        endRefreshing();
    }

    private void endRefreshing(){
        // Runs on the UI thread whichever thread the callback came from, also after the fragment
        // was detached.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
