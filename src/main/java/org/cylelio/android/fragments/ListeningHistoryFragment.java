/*
 * Shows the user's listening history in a vertical list, loading it through a cursor loader each
 * time the fragment resumes and then tearing that loader down. The host activity must implement
 * ProgramCallback, or the cast in onAttach throws ClassCastException. The callback it supplies is
 * passed to the adapter when the adapter is created. onResume starts the loader, and
 * onLoadFinished takes the entries from it. It then swaps visibility between the list and the
 * empty-state scroll view and hands the entries to the adapter.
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
import org.cylelio.android.adapters.HistoryAdapter;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.database.loaders.ListeningHistoryLoader;
import org.cylelio.android.models.ListeningHistoryEntry;

public class ListeningHistoryFragment extends WburBaseFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

  private static final int LISTENING_HISTORY_LOADER_ID = 0;

  @BindView(R.id.history_recycler_view) RecyclerView historyRecyclerView;
  @BindView(R.id.nested_scrollview) NestedScrollView nestedScrollView;

  private HistoryAdapter<ListeningHistoryEntry> historyAdapter;
  private ProgramCallback programCallback;

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    programCallback = (ProgramCallback) context;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The adapter is built in onCreate, not onCreateView, so it stays with the fragment across
    // view recreation. This relies on onAttach having already set programCallback.
    historyAdapter = new HistoryAdapter<ListeningHistoryEntry>(getActivity(), programCallback);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_listening_history, container, false);

    ButterKnife.bind(this, rootView);

    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setOrientation(LinearLayoutManager.VERTICAL);

    historyRecyclerView.setLayoutManager(llm);
    // The RecyclerView's own size does not depend on how many entries the adapter holds, so it can
    // skip relayout when the data changes.
    historyRecyclerView.setHasFixedSize(true);
    historyRecyclerView.setAdapter(historyAdapter);

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();

    // The loader is destroyed after every result, so initLoader creates a fresh one on each resume
    // and the history is reloaded whenever the fragment returns to the foreground.
    getLoaderManager().initLoader(LISTENING_HISTORY_LOADER_ID, null, this);
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new ListeningHistoryLoader(getActivity());
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // The cast holds because onCreateLoader only ever returns a ListeningHistoryLoader. The
    // entries are read from the loader itself rather than from the cursor argument.
    ListeningHistoryLoader listeningHistoryLoader = (ListeningHistoryLoader) loader;

    List<ListeningHistoryEntry> listeningHistoryEntries = listeningHistoryLoader.getEntries();

    updateEntries(listeningHistoryEntries);

    // Destroying the loader stops later data changes from redelivering results until the next
    // onResume.
    getLoaderManager().destroyLoader(LISTENING_HISTORY_LOADER_ID);
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
    // no-op
  }

  private void updateEntries(List<ListeningHistoryEntry> historyEntries) {
    // A null list and an empty list both count as empty and show the NestedScrollView with the
    // list hidden; otherwise the reverse. The adapter still receives the list, even when it is
    // null.
    boolean isEmpty = historyEntries == null || historyEntries.isEmpty();
    nestedScrollView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    historyRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

    historyAdapter.updateHistoryEntries(historyEntries);
  }
}
