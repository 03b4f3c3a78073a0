package org.cylelio.android.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.cylelio.android.R;
import org.cylelio.android.models.Episode;

/**
 * Saved episode row that can be swiped right to unsave it. The SavedEpisodeView slides over an
 * under view that tells the user what the swipe does.
 */
public class SwipeToDeleteEpisodeView extends RightLeftSwipeableViewContainer<Episode> {

  public SwipeToDeleteEpisodeView(Context context) {
    super(context);
  }

  /**
   * Runs from the super constructor, before this class's fields exist, so it keeps no state here.
   */
  @Override public View getOverView(LayoutInflater inflater, ViewGroup container) {
    return new SavedEpisodeView(getContext());
  }

  /**
   * Inflated against this RelativeLayout, so the view carries the RelativeLayout.LayoutParams the
   * container casts to.
   */
  @Override public View getUnderView(LayoutInflater inflater, ViewGroup container) {
    return inflater.inflate(R.layout.row_item_saved_episode_under_view, container, false);
  }

  @Override public Episode getItem() {
    return getSavedEpisodeView().getEpisode();
  }

  /**
   * The row lives in a ListView. Reapplied by resetViews, this also undoes the height a collapse
   * left behind.
   */
  @Override public void setLayoutParams() {
    setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT));
  }

  public void setClickListener(SavedEpisodeView.ClickListener listener) {
    getSavedEpisodeView().setClickListener(listener);
  }

  public void configureViews(Episode episode, Episode playingEpisode, boolean isPlaying,
      boolean isPlayerAlive, boolean isServiceDisconnected) {
    getSavedEpisodeView().configureViews(episode, playingEpisode, isPlaying, isPlayerAlive,
        isServiceDisconnected);
  }

  private SavedEpisodeView getSavedEpisodeView() {
    return (SavedEpisodeView) overView;
  }
}
