/*
 * Feeds a RecyclerView that shows one program's episodes. Position 0 is the program info card,
 * position 1 is a header row showing a loading animation, a could-not-reach-server warning or
 * plain spacing, then one row per episode, and the last position holds a next-page loading
 * animation. The episode list belongs to the caller and is read on every bind; updateConnection
 * empties it. Each public setter stores state such as the playing episode, loading and connection
 * flags, unseen ids or list height, then calls notifyDataSetChanged so every visible row rebinds
 * from that state. Clicks and the refresh button are forwarded to the EpisodeCallback.
 */
package org.cylelio.android.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cylelio.android.R;
import org.cylelio.android.application.Constants;
import org.cylelio.android.application.FontPath;
import org.cylelio.android.callbacks.EpisodeCallback;
import org.cylelio.android.database.WburDatabaseManager;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.DateUtils;
import org.cylelio.android.utils.WburUtils;
import org.cylelio.android.views.WburDiamondAnimationView;
import org.cylelio.android.views.WburEqualizerView;

import timber.log.Timber;

public class EpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Slide-in duration for the program card, in milliseconds, overriding the duration in the
     * animation resource.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * The view type ids are returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    private static final int TYPE_PROGRAM_VIEW = 0;
    private static final int TYPE_TRIANGLE_TOP_VIEW = 1;
    private static final int TYPE_ANIMATION_VIEW = 2;
    private static final int TYPE_EPISODE_ITEM_VIEW = 3;
    /**
     * Fixed rows before the first episode: the program card and the header. An episode row at
     * adapter position p shows episodes.get(p - 2).
     */
    public static final int PARTICULAR_ITEM_VIEW_COUNT = 2;

    private static final int MAX_FONT_SIZE = 24;
    private static final int MIN_FONT_SIZE = 18;



    /**
     * Adds the trailing loading row; with 5 episodes getItemCount returns 5 + 3 = 8.
     */
    public static final int PARTICULAR_ITEM_VIEW_COUNT_ADD_LOADING = PARTICULAR_ITEM_VIEW_COUNT + 1;
    private final Context context;

    /**
     * This is the caller's list object itself, so external changes need a notify call on this
     * adapter; updateConnection clears it in place.
     */
    private final List<Episode> episodes;
    private final LayoutInflater inflater;
    private final Program program;
    private final EpisodeCallback callback;

    /**
     * True until the program card is first bound, so its slide-in plays once per adapter.
     */
    private boolean animateProgramInfoCard;
    private boolean isDisconnected;
    /**
     * Starts true so the header shows the loading animation before the first page arrives.
     */
    private boolean isLoading = true;
    private boolean isPlayerAlive;
    private boolean isPlaying;
    private boolean isServiceDisconnected;

    private Episode playingEpisode;
    /**
     * List height in pixels, 0 until updateRecyclerViewHeight is called; while it is 0 the
     * header's top margin is forced to 0.
     */
    private int recyclerViewHeight;
    /**
     * Height of the program card row, recorded each time position 0 binds; it stays 0 if the card
     * had not been laid out yet.
     */
    private int programCardHeight = 0;

    /**
     * Ids of episodes to highlight as new. setUnseenEpisodes replaces this set rather than merging
     * into it.
     */
    @NonNull
    private Set<String> unseenEpisodes = new HashSet<>();


    public EpisodesAdapter(Context context, List<Episode> episodeList, Program program, EpisodeCallback callback) {
        this.context = context;
        this.episodes = episodeList;
        this.program = program;
        this.callback = callback;

        animateProgramInfoCard = true;
        isDisconnected = false;
        recyclerViewHeight = 0;

        inflater = LayoutInflater.from(context);
    }

    public void setUnseenEpisodes(@NonNull Set<String> unseenEpisodes) {
        this.unseenEpisodes = unseenEpisodes;
        notifyDataSetChanged();
    }

    public void updatePlayingEpisode(Episode playingEpisode, boolean isPlaying, boolean isPlayerAlive) {
        this.playingEpisode = playingEpisode;
        this.isPlaying = isPlaying;
        this.isPlayerAlive = isPlayerAlive;
        notifyDataSetChanged();
    }

    public void updateRecyclerViewHeight(int height) {
        recyclerViewHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Going offline empties the shared list, leaving only the three fixed rows. The header shows
     * the warning once isLoading is false; while still loading, the loading state takes priority.
     */
    public void updateConnection(boolean isDisconnected) {
        this.isDisconnected = isDisconnected;
        if (isDisconnected) {
            episodes.clear();
        }
        notifyDataSetChanged();
    }

    public void setLoadingFlag(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    public void updateIsServiceDisconnected(boolean isServiceDisconnected) {
        this.isServiceDisconnected = isServiceDisconnected;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_PROGRAM_VIEW:
                view = inflater.inflate(R.layout.row_item_program_card_episode, parent, false);
                return new ProgramInfoCardViewHolder(view, callback);

            case TYPE_TRIANGLE_TOP_VIEW:
                view = inflater.inflate(R.layout.row_item_triangle_top_episode, parent, false);
                return new TriangleTopViewHolder(view);

            case TYPE_ANIMATION_VIEW:
                view = inflater.inflate(R.layout.row_item_custom_loading, parent, false);
                return new AnimationViewHolder(view);

            case TYPE_EPISODE_ITEM_VIEW:
                view = inflater.inflate(R.layout.row_item_episode, parent, false);
                return new EpisodeItemViewHolder(view, callback);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case TYPE_PROGRAM_VIEW:
                ProgramInfoCardViewHolder programInfoCardViewHolder = (ProgramInfoCardViewHolder) viewHolder;
                // The slide-in runs on the first bind only; later rebinds triggered by
                // notifyDataSetChanged do not replay it.
                if (animateProgramInfoCard) {
                    slideInFromRightAnimation(programInfoCardViewHolder.programCardView);
                    animateProgramInfoCard = false;
                }
                programInfoCardViewHolder.configureViews(program);
                // On a first bind before layout this reads 0, and setRecyclerViewItemHeight then
                // falls back to a zero margin.
                programCardHeight = programInfoCardViewHolder.itemView.getHeight();
                break;
            case TYPE_TRIANGLE_TOP_VIEW:
                TriangleTopViewHolder triangleTopViewHolder = (TriangleTopViewHolder) viewHolder;
                configureTriangleTopView(triangleTopViewHolder);

                // This replaces the previous listener on every bind, so the refresh button always
                // calls loadFirstPage on this adapter's callback.
                triangleTopViewHolder.refreshEpisodesButton.setOnClickListener(view->callback.loadFirstPage());
                break;

            case TYPE_ANIMATION_VIEW:
                AnimationViewHolder animationHolder = (AnimationViewHolder) viewHolder;
                animationHolder.nextPageAnimation.setColor(getAirDateTextColor());

                // The next-page animation shows only while loading with episodes already present;
                // when the list is empty the header's own animation covers loading instead.
                if (isLoading && !episodes.isEmpty()) {
                    animationHolder.nextPageAnimation.setVisibility(View.VISIBLE);
                } else {
                    animationHolder.nextPageAnimation.setVisibility(View.GONE);
                }
                break;

            case TYPE_EPISODE_ITEM_VIEW:
                EpisodeItemViewHolder episodeItemViewHolder = (EpisodeItemViewHolder) viewHolder;
                // Skips the two fixed rows, so position 2 binds episodes.get(0).
                int episodeIndex = position - PARTICULAR_ITEM_VIEW_COUNT;
                episodeItemViewHolder.bindView(episodes.get(episodeIndex), position, episodeIndex);
        }
    }

    /**
     * Picks one of three header states, checked in order. Loading with no episodes shows the
     * animation. Otherwise, being disconnected or having no episodes shows the warning. Otherwise
     * the normal bottom view appears. The first two push the row down by the list space left under
     * the card. A single-episode list pushes it down by that space minus the single-episode
     * height. Longer lists reset the margin to 0.
     */
    public void configureTriangleTopView(final TriangleTopViewHolder triangleTopViewHolder) {
        if (isLoading && episodes.isEmpty()) {
            triangleTopViewHolder.bottomView.setVisibility(View.VISIBLE);
            triangleTopViewHolder.couldNotReachServer.setVisibility(View.GONE);
            WburDiamondAnimationView diamondAnimationView = triangleTopViewHolder.diamondAnimationView;
            diamondAnimationView.setVisibility(View.VISIBLE);
            diamondAnimationView.setColor(getAirDateTextColor());

            setRecyclerViewItemHeight(triangleTopViewHolder, 0);

        } else if (isDisconnected || episodes.isEmpty()) {
            triangleTopViewHolder.bottomView.setVisibility(View.GONE);
            triangleTopViewHolder.diamondAnimationView.setVisibility(View.GONE);
            triangleTopViewHolder.couldNotReachServer.setVisibility(View.VISIBLE);

            setRecyclerViewItemHeight(triangleTopViewHolder, 0);

        } else {
            triangleTopViewHolder.bottomView.setVisibility(View.VISIBLE);
            triangleTopViewHolder.diamondAnimationView.setVisibility(View.GONE);
            triangleTopViewHolder.couldNotReachServer.setVisibility(View.GONE);

            // This can only mean exactly one episode, since the empty case was taken by an earlier
            // branch.
            if(episodes.size() <= 1) {
                setRecyclerViewItemHeight(triangleTopViewHolder, context.getResources().getDimensionPixelSize(R.dimen.single_episode_height));
            } else {
                // Resets a margin left from an earlier state, since the same holder is rebound.
                WburUtils.setTopMargin(triangleTopViewHolder.itemView, 0);
            }

        }
    }

    /**
     * Posts the work so it runs after the row is laid out and has a height. The margin fills the
     * space under the card: with a list 1800 tall, a card 600 tall and a row 300 tall, offset 0
     * gives 900, and offset 200 gives 700. If any of the three heights is still 0, the margin is
     * set to 0.
     */
    public void setRecyclerViewItemHeight(TriangleTopViewHolder viewHolder, int offset){
        viewHolder.itemView.post(new Runnable() {
            @Override
            public void run() {
                final int viewHeight = viewHolder.itemView.getHeight();
                if(recyclerViewHeight != 0 && programCardHeight !=0 && viewHeight != 0) {
                    final int marginTop = (recyclerViewHeight - programCardHeight - viewHeight)-offset;
                    Timber.d("recycler height: "+recyclerViewHeight +"  programCardHeight "+ programCardHeight
                        +"   viewHeight "+viewHeight);
                    WburUtils.setTopMargin(viewHolder.itemView, marginTop);
                    Timber.d("setting margin top: "+marginTop);
                }else{
                    WburUtils.setTopMargin(viewHolder.itemView, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Never below 3, so the card, header and loading rows exist even with no episodes.
        return episodes.size() + PARTICULAR_ITEM_VIEW_COUNT_ADD_LOADING;
    }

    @Override
    public int getItemViewType(int position) {
        // The last-position test comes after positions 0 and 1, so with no episodes position 2 is
        // the loading row and no episode row is produced.
        if (position == 0)
            return TYPE_PROGRAM_VIEW;
        else if (position == 1)
            return TYPE_TRIANGLE_TOP_VIEW;
        else if (position == getItemCount() - 1)
            return TYPE_ANIMATION_VIEW;
        else
            return TYPE_EPISODE_ITEM_VIEW;
    }

    /**
     * Loads a new Animation on each call and overrides its duration with ANIMATION_DURATION.
     */
    private void slideInFromRightAnimation(View view) {
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        slideIn.setDuration(ANIMATION_DURATION);
        view.startAnimation(slideIn);
    }


    /**
     * Reformats the API air date into the list's display pattern, upper-cases it and colours it
     * with the program colour. It also re-shows both views, which an earlier binding of this
     * holder may have hidden.
     */
    private void setAirDateTextVisible(TextView airDateTextView, FrameLayout airDateContainer, Episode chosenEpisode) {
        airDateTextView.setVisibility(View.VISIBLE);
        airDateContainer.setVisibility(View.VISIBLE);
        String parseDateString = DateUtils.formatDateString(chosenEpisode.getAirDate(),
                DateUtils.WBUR_API_AIR_DATE_PATTERN, DateUtils.EPISODE_AIR_DATE_PATTERN);
        airDateTextView.setText(parseDateString.toUpperCase());
        airDateTextView.setTextColor(getAirDateTextColor());
    }


    /**
     * Program-specific colour shared by the air dates, both loading animations and the unlistened
     * dot.
     */
    private int getAirDateTextColor() {
        return program.getAirDateColor(context);
    }

    public static class TriangleTopViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.triangle_top_view)
        LinearLayout triangleTopView;
        @BindView(R.id.bottom_view)
        RelativeLayout bottomView;
        @BindView(R.id.could_not_reach_server_warning)
        RelativeLayout couldNotReachServer;
        @BindView(R.id.refresh_episodes_button)
        ImageView refreshEpisodesButton;
        @BindView(R.id.episode_view)
        TextView episodesTitle;

        @BindView(R.id.progress_bar)
        View progressBar;
        @BindView(R.id.four_squares_animation)
        WburDiamondAnimationView diamondAnimationView;


        public TriangleTopViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ProgramInfoCardViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.program_card_view)
        LinearLayout programCardView;
        @BindView(R.id.description_text_view)
        TextView descriptionTextView;
        @BindView(R.id.episode_notification_toggle)
        ImageView notificationToggle;
        @BindView(R.id.gradient_view)
        View gradient;

        private Program program;
        private final EpisodeCallback callback;

        public ProgramInfoCardViewHolder(View itemView, EpisodeCallback callback) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.callback = callback;
        }

        /**
         * Stores the program so onNotificationToggle can read its id later; a toggle click before
         * this method runs would have no program.
         */
        public void configureViews(Program program) {
            this.program = program;

            Context context = itemView.getContext();

            // Below KitKat the gradient is hidden but still takes up its space in the layout.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                gradient.setVisibility(View.INVISIBLE);
            }

            // Makes the description scroll inside the card before the view is handed to the
            // callback.
            descriptionTextView.setMovementMethod(new ScrollingMovementMethod());

            callback.setScrollableProgramInfoCard(descriptionTextView);

            descriptionTextView.setText(Html.fromHtml(program.getDescription()));

            // The toggle icon shows the setting stored for this program id in the database.
            boolean isNotificationEnabled = WburDatabaseManager.getInstance(context).isNotificationEnabled(program.getId());
            int imageResource = isNotificationEnabled == true ? R.drawable.btn_episodealerts_on : R.drawable.btn_episodealerts_off;
            notificationToggle.setImageResource(imageResource);

        }

        /**
         * Reads the stored setting and passes its inverse to the callback. This method neither
         * writes the setting nor changes the icon.
         */
        @OnClick(R.id.episode_notification_toggle)
        void onNotificationToggle(View view) {
            WburDatabaseManager db = WburDatabaseManager.getInstance(view.getContext());
            String programId = program.getId();
            boolean isNotificationEnabled = !db.isNotificationEnabled(programId);

            callback.onNotificationToggled(programId, isNotificationEnabled);
        }

        @OnClick(R.id.episode_notification_help_button)
        void onNotificationHelpClicked() {
            callback.showNotificationHelp();
        }
    }

    /**
     * Non-static, so bindView can read the adapter's episodes, playing state and unseen ids
     * directly.
     */
    public class EpisodeItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.air_date_text_view)
        TextView airDateTextView;
        @BindView(R.id.episode_title_in_list)
        TextView episodeTitleTextView;
        @BindView(R.id.recent_listened_text_view)
        TextView recentListenedTextView;
        @BindView(R.id.recent_listened_vertical_view)
        View recentListenedVerticalView;
        @BindView(R.id.divider)
        View dividerView;
        @BindView(R.id.small_divider)
        View smallDividerView;
        @BindView(R.id.length_text_view)
        TextView lengthTextView;
        @BindView(R.id.more_info_text_view)
        TextView moreInfoTextView;
        @BindView(R.id.episode_item_view)
        View episodeItemView;
        @BindView(R.id.episode_listen_indicator)
        View episodeListenedIndicator;
        @BindView(R.id.save_status_image_button)
        ImageButton saveStatusImageButton;
        @BindView(R.id.episode_row_new_episode_indicator)
        View newEpisodeIndicator;
        @BindView(R.id.equalizer_view_indicator)
        WburEqualizerView equalizerViewIndicator;
        @BindView(R.id.air_date_text_container)
        FrameLayout airDateContainer;

        private Episode episode;
        private final EpisodeCallback callback;

        public EpisodeItemViewHolder(View itemView, EpisodeCallback callback) {
            super(itemView);
            this.callback = callback;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Binds one episode row: title, length, dividers, air date, save icon, playing or listened
         * state and new-episode highlight. Each branch sets visibility explicitly on both paths,
         * because a reused holder keeps whatever the previous episode left.
         */
        public void bindView(Episode episode, int adapterPosition, int episodeIndex) {
            this.episode = episode;
            episodeTitleTextView.setText(Html.fromHtml(episode.getHeadline()));

            // Duration is split into whole minutes and leftover seconds; if SECONDS_PER_MINUTE is
            // 60, a duration of 754 gives 12 and 34.
            int minutes = episode.getAudioDuration() / Constants.SECONDS_PER_MINUTE;
            int seconds = episode.getAudioDuration() % Constants.SECONDS_PER_MINUTE;
            String minuteDigit = WburUtils.formatDigitString(minutes);
            String secondDigit = WburUtils.formatDigitString(seconds);

            lengthTextView.setText(minuteDigit + ":" + secondDigit);

            //check for divider
            if (adapterPosition != episodes.size() + 1) {
                // Only rows followed by another episode get here, since the last episode sits at
                // position episodes.size() + 1. A next episode from the same day gets the small
                // divider; a new day gets the full one.
                if (episode.getAirDate().equals(episodes.get(episodeIndex + 1).getAirDate())) {
                    dividerView.setVisibility(View.INVISIBLE);
                    smallDividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    smallDividerView.setVisibility(View.INVISIBLE);
                }
            } else {
                dividerView.setVisibility(View.VISIBLE);
                smallDividerView.setVisibility(View.INVISIBLE);
            }

            //checkAirdate: if episode is not the first episode in the list and it has the same air date, don't display the air date.
            if (adapterPosition == PARTICULAR_ITEM_VIEW_COUNT) { //if this is the first episode
                setAirDateTextVisible(airDateTextView, airDateContainer, episode);
            } else {

                // A previous episode exists here because this is not the first episode row.
                if (episode.getAirDate().equals(episodes.get(episodeIndex - 1).getAirDate())) {
                    airDateTextView.setVisibility(View.GONE);
                    airDateContainer.setVisibility(View.GONE);
                } else {
                    setAirDateTextVisible(airDateTextView, airDateContainer, episode);
                }
            }

            if (episodeIndex < episodes.size()) {
                int saveResId = episode.isSaved() == true ? R.drawable.btn_episodecell_saved : R.drawable.btn_episodecell_save;
                saveStatusImageButton.setImageResource(saveResId);
            }


            // The row counts as playing only when the player is alive, the service is connected
            // and the ids match. Otherwise it shows how long ago the episode was heard, or the
            // coloured unlistened dot when getLastListenMillis is 0.
            if (isPlayerAlive && !isServiceDisconnected && playingEpisode != null && episode.getId().equals(playingEpisode.getId())) {
                equalizerViewIndicator.setVisibility(View.VISIBLE);
                episodeListenedIndicator.setVisibility(View.GONE);
                recentListenedVerticalView.setVisibility(View.VISIBLE);
                recentListenedTextView.setVisibility(View.VISIBLE);
                recentListenedTextView.setText(R.string.now_playing);
                FontPath.setFontBold(context, episodeTitleTextView);
                // A paused playing episode keeps the now-playing label but stops its bars.
                if (isPlaying) {
                    equalizerViewIndicator.animateBars();
                } else {
                    equalizerViewIndicator.stopBars();
                }
            } else {
                equalizerViewIndicator.setVisibility(View.GONE);
                // The bars are stopped even while hidden, so a holder reused from the playing row
                // does not keep animating.
                equalizerViewIndicator.stopBars();
                FontPath.setFontRegular(context, episodeTitleTextView);
                if (episode.getLastListenMillis() != 0L) {
                    episodeListenedIndicator.setVisibility(View.GONE);
                    recentListenedVerticalView.setVisibility(View.VISIBLE);
                    recentListenedTextView.setVisibility(View.VISIBLE);
                    recentListenedTextView.setText(DateUtils.getDaysAgoListenEpisode(context, episode.getLastListenMillis()));

                } else {
                    episodeListenedIndicator.setVisibility(View.VISIBLE);
                    recentListenedVerticalView.setVisibility(View.GONE);
                    recentListenedTextView.setVisibility(View.GONE);
                    WburUtils.tintBackgroundColor(episodeListenedIndicator, getAirDateTextColor());
                }

            }

            //Unseen Episodes
            boolean isUnseen = unseenEpisodes.contains(episode.getId());
            // The background is set on both paths, since a reused holder may come from an unseen
            // row.
            if (isUnseen) {
                newEpisodeIndicator.setVisibility(View.VISIBLE);
                episodeItemView.setBackgroundResource(R.color.episode_new_episode_background);
            } else {
                newEpisodeIndicator.setVisibility(View.GONE);
                episodeItemView.setBackgroundResource(R.color.white);
            }
        }

        @OnClick(R.id.episode_item_view)
        void onItemClicked() {
            // Plays the episode from the most recent bindView.
            callback.playEpisode(episode);
        }

        @OnClick(R.id.more_info_text_view)
        void onMoreInfoClicked() {
            callback.showEpisodeDetail(episode);
        }

        @OnClick(R.id.save_status_image_button)
        void onSaveStatusClicked(View view) {
            // The callback returns the icon to show, or 0 to keep the current one.
            int imageResId = callback.configureSaveButton(episode);

            if (imageResId != 0) {
                saveStatusImageButton.setImageResource(imageResId);
            }
        }

        public Episode getEpisode() {
            return episode;
        }

        /**
         * True when this row is the first of its air date and so shows the date header.
         */
        public boolean isAirDateContainerVisible() {
            return airDateContainer.getVisibility() == View.VISIBLE;
        }
    }

    public class AnimationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.list_end_animation)
        WburDiamondAnimationView nextPageAnimation;

        public AnimationViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
