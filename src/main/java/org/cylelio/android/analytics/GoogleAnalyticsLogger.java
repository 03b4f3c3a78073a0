/*
 * Sends the app's analytics events to Google Analytics through one Tracker built from the
 * global_tracker XML resource. Each logging method creates an event builder with a category and
 * action from AnalyticsKeys and fills custom dimensions through initStreamingEvent,
 * initEpisodeEvent or initProgramEvent. It then sets a label where the event has one and sends the
 * hit. Program titles and episode headlines are shortened to 128 characters before they become
 * dimension values. Seek, jump and news-navigation calls are accepted but send nothing.
 */
package org.cylelio.android.analytics;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.cylelio.android.R;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.Program;
import org.cylelio.android.utils.StringUtils;

import timber.log.Timber;

public class GoogleAnalyticsLogger implements AnalyticsLogger {

    /**
     * Applies only to program titles and episode headlines; labels and position strings are sent
     * at their full length.
     */
    private final static int CHARACTER_LIMIT = 128;
    /**
     * Created once in the constructor and used for every hit this logger sends. The screen name
     * set in setScreenName stays on the tracker, so later event hits carry it too.
     */
    private final Tracker tracker;

    /**
     * GoogleAnalytics.getInstance returns the app-wide analytics instance, and newTracker reads
     * the tracker settings from the R.xml.global_tracker resource.
     */
    public GoogleAnalyticsLogger(Application app) {

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        tracker = analytics.newTracker(R.xml.global_tracker);
    }

    @Override
    public void setScreenName(AnalyticsKeys.ScreenName screenName) {
        // The screen name is set on the tracker before the screen view hit is built and sent, so
        // the hit carries it; swapping the two lines would file the view under the previous
        // screen.
        tracker.setScreenName(screenName.getAnalyticsName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void logStartPlayback(@NonNull Episode episode) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.START_PLAYBACK);
        // An episode start is marked onDemand and carries the headline, plus the program title
        // when the episode has a program.
        initEpisodeEvent(builder, episode);
        tracker.send(builder.build());
    }

    @Override
    public void logStartPlayback(@NonNull Program program) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.START_PLAYBACK);
        // A program start is treated as a live stream: only the program title and the live flag
        // are set.
        initProgramEvent(builder, program);
        tracker.send(builder.build());
    }

    @Override
    public void logNowPlayingLaunched(Program program, Episode episode) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.NOW_PLAYING_CLICKED);
        // initStreamingEvent prefers the episode, so a call that passes both a program and an
        // episode is reported as on-demand.
        initStreamingEvent(builder, program, episode);
        tracker.send(builder.build());
    }

    @Override
    public void logPlaybackStateChanged(@Nullable Program program, @Nullable Episode episode, boolean isPaused) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.PLAYBACK_STATE_CHANGED);
        initStreamingEvent(builder, program, episode);
        builder.setLabel(isPaused ?
                AnalyticsKeys.Labels.PLAYBACK_PAUSE :
                AnalyticsKeys.Labels.PLAYBACK_RESUME);
        tracker.send(builder.build());
    }

    @Override
    public void logSeekPlayback(@Nullable Program program, @Nullable Episode episode, int fromPosition, int toPosition) {
        // Seek events are not sent.
    }

    @Override
    public void logFinishPlayback(@Nullable Program program, @Nullable Episode episode) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.FINISH_PLAYBACK);
        initStreamingEvent(builder, program, episode);
        tracker.send(builder.build());
    }

    @Override
    public void logJumpForwardPlayback(@Nullable Program program, @Nullable Episode episode, int distance) {
        // Jump forward events are not sent.
    }

    @Override
    public void logJumpBackPlayback(@Nullable Program program, @Nullable Episode episode, int distance) {
        // Jump back events are not sent.
    }

    @Override
    public void logStreamShared(@Nullable Program program, @Nullable Episode episode, int streamingPosition) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.PLAYBACK,
                AnalyticsKeys.Events.STREAM_SHARED);
        initStreamingEvent(builder, program, episode);
        // The position is sent as its decimal string, for example 90 becomes "90", in slot 4.
        // initStreamingEvent only fills slots 1 to 3, so nothing it set is overwritten.
        builder.setCustomDimension(AnalyticsKeys.Dimensions.PLAYBACK_POSITION, streamingPosition + "");
        tracker.send(builder.build());
    }

    @Override
    public void logDonationDialogShown(@Nullable Program program, @Nullable Episode episode, int streamingPosition) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.DONATION,
                AnalyticsKeys.Events.DONATION_DIALOG_SHOWN);
        initStreamingEvent(builder, program, episode);
        builder.setCustomDimension(AnalyticsKeys.Dimensions.PLAYBACK_POSITION, streamingPosition + "");
        tracker.send(builder.build());
    }

    @Override
    public void logDonationSent(@Nullable Program program, @Nullable Episode episode, int streamingPosition, int amount) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.DONATION,
                AnalyticsKeys.Events.DONATION_SENT);
        initStreamingEvent(builder, program, episode);
        // The donation amount goes into the label as a string, for example 10 becomes "10", while
        // the position uses the same dimension slot as the other streaming events.
        builder.setLabel(amount + "");
        builder.setCustomDimension(
                AnalyticsKeys.Dimensions.PLAYBACK_POSITION, streamingPosition + "");
        tracker.send(builder.build());
    }

    @Override
    public void logSaveEpisodeToggled(Episode episode, boolean saved) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.SAVING,
                AnalyticsKeys.Events.SAVE_EPISODE_TOGGLED);
        initEpisodeEvent(builder, episode);
        builder.setLabel(saved ? AnalyticsKeys.Labels.EPISODE_SAVE : AnalyticsKeys.Labels.EPISODE_UNSAVE);
        tracker.send(builder.build());
    }

    @Override
    public void logDownloadEpisodeToggled(Episode episode, boolean downloaded) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.SAVING,
                AnalyticsKeys.Events.DOWNLOAD_EPISODE_TOGGLED);
        initEpisodeEvent(builder, episode);
        builder.setLabel(downloaded ? AnalyticsKeys.Labels.EPISODE_DOWNLOAD : AnalyticsKeys.Labels.EPISODE_UNDOWNLOAD);
        tracker.send(builder.build());
    }

    @Override
    public void logProgramSubscriptionToggled(Program program, boolean subscribed) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.NOTIFICATION,
                AnalyticsKeys.Events.PROGRAM_SUBSCRIPTION);
        initProgramEvent(builder, program);
        builder.setLabel(subscribed ? AnalyticsKeys.Labels.PROGRAM_SUBSCRIBE : AnalyticsKeys.Labels.PROGRAM_UNSUBSCRIBE);
        tracker.send(builder.build());
    }

    @Override
    public void logAutoDownloadEpisodeToggled(boolean autoDownload) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.SETTINGS,
                AnalyticsKeys.Events.AUTO_DOWNLOAD_EPISODE_TOGGLED);
        // Settings events carry no program or episode dimensions, only a label.
        builder.setLabel(autoDownload ? AnalyticsKeys.Labels.ENABLE : AnalyticsKeys.Labels.DISABLE);
        tracker.send(builder.build());
    }

    @Override
    public void logDefaultDonationChanged(int donation) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(
                AnalyticsKeys.Categories.SETTINGS,
                AnalyticsKeys.Events.DEFAULT_DONATION_CHANGED);
        builder.setLabel(donation + "");
        tracker.send(builder.build());
    }

    @Override
    public void logNavigateToNewsEvent(){
        // News navigation events are not sent.
    }

    /**
     * Picks the dimensions by what is present. An episode wins even when a program is also given,
     * and the program title then comes from the episode's own program, not from this argument.
     * With only a program the event is marked live. With neither, an error is logged and the
     * caller still sends the hit with only its category, action and any label.
     */
    private void initStreamingEvent(HitBuilders.EventBuilder builder, @Nullable Program program, @Nullable Episode episode) {
        if (episode != null) {
            initEpisodeEvent(builder, episode);
        } else if (program != null) {
            initProgramEvent(builder, program);
        } else {
            Timber.e("Both live program and on demand episode are null");
        }
    }

    /**
     * Sets PROGRAM_NAME and marks IS_LIVE as live; program must not be null because its title is
     * read directly.
     */
    private void initProgramEvent(HitBuilders.EventBuilder builder, @NonNull Program program) {
        builder.setCustomDimension(AnalyticsKeys.Dimensions.PROGRAM_NAME, abbreviateString(program.getTitle()));
        builder.setCustomDimension(AnalyticsKeys.Dimensions.IS_LIVE, AnalyticsKeys.Labels.STREAM_LIVE);
    }

    /**
     * Always sets EPISODE_NAME and sets IS_LIVE to onDemand. PROGRAM_NAME is set only when the
     * episode links to a program, so an episode without one sends no program name.
     */
    private void initEpisodeEvent(HitBuilders.EventBuilder builder, @NonNull Episode episode) {
        builder.setCustomDimension(AnalyticsKeys.Dimensions.EPISODE_NAME, abbreviateString(episode.getHeadline()));
        Program program = episode.getProgram();
        if (program != null) {
            builder.setCustomDimension(AnalyticsKeys.Dimensions.PROGRAM_NAME, abbreviateString(program.getTitle()));
        }
        builder.setCustomDimension(AnalyticsKeys.Dimensions.IS_LIVE, AnalyticsKeys.Labels.STREAM_ON_DEMAND);
    }

    // Limit custom dimension values sent to Google Analytics to CHARACTER_LIMIT characters.
    private String abbreviateString(String string) {
        // How strings longer than the limit are cut, and how null is handled, depends on
        // StringUtils.abbreviateString.
        return StringUtils.abbreviateString(string, CHARACTER_LIMIT);
    }
}
