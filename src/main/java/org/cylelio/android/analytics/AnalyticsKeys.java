/*
 * Holds the fixed strings and numbers the analytics logger attaches to each hit: screen names,
 * event actions, event categories, custom dimension indices and event labels. The logger builds
 * each event from a category and an event name, then sets dimensions by index and a label taken
 * from these constants. Changing a value here changes what the analytics backend receives, so the
 * old and new values show up as separate entries in reports.
 */
package org.cylelio.android.analytics;

public class AnalyticsKeys {

    /**
     * Screens report through getAnalyticsName rather than name(), so a constant can be renamed
     * without changing the reported string; for example SAVED_EPISODES is reported as
     * SavedEpisodes.
     */
    public enum ScreenName {
        HOME("Home"),
        SAVED_EPISODES("SavedEpisodes"),
        HISTORY("History"),
        SETTINGS("Settings"),
        ABOUT("About"),
        PROGRAM("Program"),
        EPISODE("Episode"),
        SCHEDULE("Schedule"),
        STREAM("Stream"),
        OTHER("Other");


        private final String analyticsName;

        ScreenName(String analyticsName) {
            this.analyticsName = analyticsName;
        }

        public String getAnalyticsName() {
            return analyticsName;
        }
    }

    public static class Events {
        public static final String START_PLAYBACK = "StartPlayback";
        public static final String NOW_PLAYING_CLICKED = "NowPlayingClicked";
        public static final String PLAYBACK_STATE_CHANGED = "PlaybackStateChanged";
        public static final String SEEK_PLAYBACK = "SeekPlayback";
        public static final String FINISH_PLAYBACK = "FinishPlayBack";
        public static final String JUMP_FORWARD_PLAYBACK = "JumpForwardPlayback";
        public static final String JUMP_BACK_PLAYBACK = "JumpBackPlayback";
        public static final String STREAM_SHARED = "StreamShared";
        public static final String DONATION_DIALOG_SHOWN = "DonationDialogShown";
        public static final String DONATION_SENT = "DonationSent";
        public static final String SAVE_EPISODE_TOGGLED = "SaveEpisodeToggled";
        public static final String DOWNLOAD_EPISODE_TOGGLED = "DownloadEpisodeToggled";
        public static final String PROGRAM_SUBSCRIPTION = "ProgramSubscription";
        public static final String AUTO_DOWNLOAD_EPISODE_TOGGLED = "AutoDownloadEpisodeToggled";
        public static final String DEFAULT_DONATION_CHANGED = "DefaultDonationChanged";
        public static final String NAVIGATE_TO_NEWS = "NavigateToNews";
    }

    /**
     * Each event is sent under one category; for example donation events use DONATION, while save
     * and download toggles share SAVING.
     */
    public static class Categories {
        public static final String PLAYBACK = "Playback";
        public static final String DONATION = "Donation";
        public static final String SAVING = "Saving";
        public static final String NOTIFICATION = "Notification";
        public static final String SETTINGS = "Settings";
        public static final String NAVIGATION = "Navigation";
    }

    /**
     * Indices for setCustomDimension; each number must match the custom dimension slot set up for
     * the tracker's property, so PROGRAM_NAME always fills slot 1.
     */
    public static class Dimensions {
        public static final int PROGRAM_NAME = 1;
        public static final int EPISODE_NAME = 2;
        public static final int IS_LIVE = 3;
        public static final int PLAYBACK_POSITION = 4;
    }

    /**
     * Most labels come in pairs picked by a boolean in the logger, for example a saved flag of
     * true gives save and false gives unsave. STREAM_LIVE and STREAM_ON_DEMAND are used as values
     * of the IS_LIVE dimension, not as labels.
     */
    public static class Labels {
        public static final String PLAYBACK_PAUSE = "pause";
        public static final String PLAYBACK_RESUME = "resume";
        public static final String EPISODE_SAVE = "save";
        public static final String EPISODE_UNSAVE = "unsave";
        public static final String EPISODE_DOWNLOAD = "download";
        public static final String EPISODE_UNDOWNLOAD = "undownload";
        public static final String PROGRAM_SUBSCRIBE = "subscribe";
        public static final String PROGRAM_UNSUBSCRIBE = "unsubscribe";
        public static final String ENABLE = "enable";
        public static final String DISABLE = "disable";
        public static final String STREAM_LIVE = "live";
        public static final String STREAM_ON_DEMAND = "onDemand";
    }
}
