package org.cylelio.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.cylelio.android.DeleteEpisodeDelegate;
import org.cylelio.android.PlaybackQueueManager;
import org.cylelio.android.R;
import org.cylelio.android.adapters.SavedEpisodesAdapter;
import org.cylelio.android.analytics.AnalyticsKeys;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.application.WburApplication;
import org.cylelio.android.callbacks.ProgramCallback;
import org.cylelio.android.database.loaders.SavedEpisodesLoader;
import org.cylelio.android.events.DeleteEpisodeRequestEvent;
import org.cylelio.android.events.EpisodeDeletedEvent;
import org.cylelio.android.events.EpisodeDownloadProgressEvent;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.DownloadStatus;
import org.cylelio.android.models.Episode;
import org.cylelio.android.views.RightLeftSwipeableViewContainer;
import org.cylelio.android.views.SavedEpisodeView;

/**
 * Lists the saved episodes. A tap plays the episode with the saved ones below it queued, a swipe
 * unsaves it, and the rows follow downloads and playback.
 */
public class SavedEpisodesFragment extends WburBaseFragment
    implements LoaderManager.LoaderCallbacks<Cursor>, AnalyticsScreen,
    SavedEpisodeView.ClickListener, RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode>,
    DeleteEpisodeDelegate.Callback {

  public static final String TAG = SavedEpisodesFragment.class.getName();

  private static final int SAVED_EPISODES_LOADER_ID = 0;

  @BindView(R.id.saved_episodes_list_view) ListView saveEpisodesListView;
  @BindView(R.id.about_save_layout) View aboutSaveLayout;

  /**
   * The adapter keeps this list, so it is filled in place.
   */
  private final List<Episode> savedEpisodes = new ArrayList<>();
  private SavedEpisodesAdapter savedEpisodesAdapter;
  private SaveEpisodesCallback saveEpisodesCallback;
  private ProgramCallback programCallback;
  private DeleteEpisodeDelegate deleteEpisodeDelegate;

  public SavedEpisodesFragment() {
    // Required empty public constructor
  }

  /**
   * The host activity must implement SaveEpisodesCallback and ProgramCallback.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    saveEpisodesCallback = (SaveEpisodesCallback) context;
    programCallback = (ProgramCallback) context;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    savedEpisodesAdapter = new SavedEpisodesAdapter(getActivity(), savedEpisodes, this, this);
    deleteEpisodeDelegate = new DeleteEpisodeDelegate((AppCompatActivity) getActivity(), this);
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_saved_episodes, container, false);
    ButterKnife.bind(this, rootView);

    setTitle(R.string.saved_episodes_title);
    saveEpisodesListView.setAdapter(savedEpisodesAdapter);

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    WburApplication.BUS.register(this);
    loadSavedEpisodes();
  }

  @Override public void onPause() {
    WburApplication.BUS.unregister(this);
    super.onPause();
  }

  @Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
    return AnalyticsKeys.ScreenName.SAVED_EPISODES;
  }

  private void loadSavedEpisodes() {
    // The loader is destroyed once it delivers, so each call reads the database again.
    getLoaderManager().initLoader(SAVED_EPISODES_LOADER_ID, null, this);
  }

  @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new SavedEpisodesLoader(getActivity());
  }

  @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    List<Episode> episodes = ((SavedEpisodesLoader) loader).getEpisodes();

    savedEpisodes.clear();
    if (episodes != null) {
      savedEpisodes.addAll(episodes);
    }
    onSavedEpisodesChanged();

    getLoaderManager().destroyLoader(SAVED_EPISODES_LOADER_ID);
  }

  @Override public void onLoaderReset(Loader<Cursor> loader) {
    // no-op
  }

  /**
   * Redraws the rows. The explanation with the browse button takes the list's place while nothing
   * is saved.
   */
  private void onSavedEpisodesChanged() {
    savedEpisodesAdapter.notifyDataSetChanged();

    boolean isEmpty = savedEpisodes.isEmpty();
    aboutSaveLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    saveEpisodesListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
  }

  void openListenScreen() {
    saveEpisodesCallback.showListenScreen();
  }

  /* BEGIN | SavedEpisodeView.ClickListener */
  @Override public void onEpisodeClicked(Episode episode) {
    // The saved episodes below the tapped one play after it, in list order.
    int position = savedEpisodes.indexOf(episode);
    PlaybackQueueManager.getInstance().queueUpSavedEpisodes(
        new ArrayList<>(savedEpisodes.subList(position + 1, savedEpisodes.size())));
    programCallback.playProgram(episode);
  }

  @Override public void onMoreInfoClicked(Episode episode) {
    programCallback.showEpisodeDetail(episode);
  }
  /* END | SavedEpisodeView.ClickListener */

  /* BEGIN | OnHorizontalSwipeListener */
  @Override public void onSwipe(int displacement) {
  }

  @Override public void onSwipeAnimated(int displacement) {
  }

  /**
   * Unsaves the swiped episode. A downloaded one asks first, since its file is deleted too.
   */
  @Override public void onSwipeDelete(Episode episode) {
    analyticsLogger.logSaveEpisodeToggled(episode, false);
    if (episode.getDownloadStatus() != DownloadStatus.REMOTE_ONLY) {
      deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
    } else {
      episode.setSaved(false, getActivity());
      episode.update(getActivity());
      deleteEpisodeDelegate.showToast(R.string.unsaved_episode_toast);
    }
  }

  /**
   * The collapsed row leaves the list once its episode is unsaved. An episode still saved (the
   * delete dialog is open or was cancelled) gets its row back, as the redraw resets the row.
   */
  @Override public void onCollapseAnimEnded(Episode episode) {
    if (!episode.isSaved()) {
      savedEpisodes.remove(episode);
    }
    onSavedEpisodesChanged();
  }
  /* END | OnHorizontalSwipeListener */

  @Override public void onEpisodeDeleted(Episode episode) {
    savedEpisodes.remove(episode);
    onSavedEpisodesChanged();
  }

  /**
   * Posted by a row's download button for a downloaded episode.
   */
  @Subscribe public void onDeleteEpisodeRequest(DeleteEpisodeRequestEvent event) {
    analyticsLogger.logDownloadEpisodeToggled(event.getEpisode(), false);
    deleteEpisodeDelegate.showDeleteSavedContentDialog(event.getEpisode());
  }

  /**
   * Posted from the downloader's thread, so the rows are updated on the UI thread.
   */
  @Subscribe public void onEpisodeDownloadProgress(EpisodeDownloadProgressEvent event) {
    getActivity().runOnUiThread(() -> {
      for (Episode episode : savedEpisodes) {
        if (episode.getId().equals(event.getEpisodeId())) {
          episode.setDownloadStatus(event.getDownloadStatus());
          // -1 marks a status-only event.
          if (event.getProgress() >= 0) {
            episode.setDownloadProgress(event.getProgress());
          }
        }
      }
      savedEpisodesAdapter.notifyDataSetChanged();
    });
  }

  /**
   * A downloaded file was deleted: the database holds the episode's new state, so it is read again.
   */
  @Subscribe public void onEpisodeDeletedEvent(EpisodeDeletedEvent event) {
    getActivity().runOnUiThread(() -> {
      if (isAdded()) {
        loadSavedEpisodes();
      }
    });
  }

  @Subscribe public void onServiceDisconnected(OttoEvent.ServiceDisconnectedEvent event) {
    savedEpisodesAdapter.updateServiceDisconnected(event.isServiceDisconnected());
  }

  @Subscribe public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
    savedEpisodesAdapter.updatePlayingEpisode(event.getCurrentEpisode(), event.isPlaying(),
        event.isAlive());
  }

  public interface SaveEpisodesCallback {
    void showListenScreen();
  }
}
