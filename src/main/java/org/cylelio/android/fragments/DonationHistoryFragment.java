/*
 * Shows the list of past donations, with an empty-state view when there are none. The host
 * activity, which must implement ProgramCallback, is captured in onAttach and handed to the
 * adapter built in onCreate. onCreateView binds the views and attaches that adapter to a vertical
 * RecyclerView. Each onResume starts the loader; onLoadFinished takes the entries from the loader
 * itself, updates visibility and the adapter, then destroys the loader so the next resume builds
 * and runs a fresh one.
 */
package org.cylelio.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.cylelio.android.R;
import org.cylelio.android.adapters.DonationHistoryAdapter;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.database.loaders.DonationHistoryLoader;
import org.cylelio.android.models.DonationHistoryEntry;

/**
 * Fragment showing the list of past donations.
 */
public class DonationHistoryFragment extends WburBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.history_recycler_view)
    RecyclerView historyRecyclerView;

    @BindView(R.id.nested_scrollview)
    NestedScrollView nestedScrollView;

    private static final int DONATION_HISTORY_LOADER_ID = 0;

    private ProgramCallback programCallback;
    private DonationHistoryAdapter historyAdapter;

    public DonationHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ProgramCallback; it
        // runs before onCreate, which needs the callback to build the adapter.
        this.programCallback = (ProgramCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so the same adapter is reattached each time
        // onCreateView rebuilds the view.
        historyAdapter = new DonationHistoryAdapter(getActivity(), programCallback);
    }

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_donation_history, container, false);
        ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setHasFixedSize(true);
        historyRecyclerView.setAdapter(historyAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onLoadFinished destroys this loader, initLoader finds none here and calls
        // onCreateLoader again, so every resume reloads the history.
        getLoaderManager().initLoader(DONATION_HISTORY_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new DonationHistoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Entries come from the loader's own list, not from the Cursor argument, which is left
        // unused.
        final List<DonationHistoryEntry> entries = ((DonationHistoryLoader) loader).getEntries();
        updateEntries(entries);
        // Destroying here is what makes the next onResume start a new load instead of reusing this
        // one.
        getLoaderManager().destroyLoader(DONATION_HISTORY_LOADER_ID);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateEntries(List<DonationHistoryEntry> historyEntries) {
        // A null or empty list shows the empty-state view and hides the list; entries show the list
        // again.
        boolean isEmpty = null == historyEntries || historyEntries.isEmpty();
        nestedScrollView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        historyRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        historyAdapter.updateHistoryEntries(historyEntries);
    }
}
