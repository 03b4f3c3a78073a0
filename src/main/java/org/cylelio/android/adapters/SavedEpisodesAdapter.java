/*
 * List adapter for saved episodes in which every row is a swipe-to-delete episode view. The
 * adapter holds the playback state set by updatePlayingEpisode: the playing episode, whether it is
 * playing and whether the player is alive. It also holds the service-disconnected flag set by
 * updateServiceDisconnected. getView hands all four values to the row for the current position. A
 * change through either update method therefore redraws every row via notifyDataSetChanged.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.cylelio.android.models.Episode;
import org.cylelio.android.views.RightLeftSwipeableViewContainer;
import org.cylelio.android.views.SavedEpisodeView;
import org.cylelio.android.views.SwipeToDeleteEpisodeView;

public class SavedEpisodesAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so changes made to it by the caller show up on the next
     * redraw.
     */
    private List<Episode> episodes;
    private Context context;
    private RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode> listener;
    private SavedEpisodeView.ClickListener clickListener;
    private Episode playingEpisode;
    private boolean playing;
    private boolean isPlayerAlive;
    private boolean isServiceDisconnected;

    public SavedEpisodesAdapter(
            Context context,
            List<Episode> episodes,
            RightLeftSwipeableViewContainer.OnHorizontalSwipeListener<Episode> listener,
            SavedEpisodeView.ClickListener clickListener
    ) {

        this.context = context;
        this.listener = listener;
        this.clickListener = clickListener;
        this.episodes = episodes;
    }

    public void updatePlayingEpisode(Episode playingEpisode, boolean playing, boolean isPlayerAlive) {
        this.playingEpisode = playingEpisode;
        this.playing = playing;
        this.isPlayerAlive = isPlayerAlive;
        notifyDataSetChanged();
    }

    public void updateServiceDisconnected(boolean serviceDisconnected) {
        isServiceDisconnected = serviceDisconnected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Episode episode = episodes.get(position);
        SwipeToDeleteEpisodeView swipeToDeleteEpisodeView;
        // New rows get the parent for touch interception plus the swipe and click listeners once;
        // these stay attached when the view is recycled.
        if (convertView == null) {
            swipeToDeleteEpisodeView = new SwipeToDeleteEpisodeView(context);
            swipeToDeleteEpisodeView.setParentEventInterceptor(parent);
            swipeToDeleteEpisodeView.setOnHorizontalSwipeListener(listener);
            swipeToDeleteEpisodeView.setClickListener(clickListener);
        } else {
            swipeToDeleteEpisodeView = (SwipeToDeleteEpisodeView) convertView;
            // A recycled row is reset before it is configured, so state from the episode it showed
            // before does not carry over.
            swipeToDeleteEpisodeView.resetViews();
        }

        swipeToDeleteEpisodeView.configureViews(episode, playingEpisode, playing, isPlayerAlive, isServiceDisconnected);

        return swipeToDeleteEpisodeView;
    }
}
