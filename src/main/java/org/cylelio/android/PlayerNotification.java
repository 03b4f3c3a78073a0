/*
 * Builds the ongoing media notification for playback. Each button is a broadcast PendingIntent
 * carrying one of the action constants, which MediaControllerReceiver maps to bus events. Tapping
 * the body reopens StreamingActivity. The live stream shows only a play/pause button, while
 * on-demand audio adds rewind, fast-forward and stop.
 */
package org.cylelio.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.cylelio.android.activities.StreamingActivity;

public class PlayerNotification extends NotificationCompat {

    /**
     * MediaControllerReceiver's switch matches these strings, so a change here needs the same
     * change there.
     */
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String FAST_FORWARD = "fastForward";
    public static final String REWIND = "rewind";
    public static final String STOP = "action_stop";

    private static NotificationCompat.Action createAction(Context context, int drawable,
            String title, String action) {
        Intent intent = new Intent(context, MediaControllerReceiver.class);
        intent.setAction(action);
        // Every button uses request code 1, but each Intent carries a different action, so the
        // system keeps a separate PendingIntent per button.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
        return new NotificationCompat.Action.Builder(drawable, title, pendingIntent).build();
    }

    public static Notification buildNotification(final Context context, final String programTitle,
            final Bitmap logo, final boolean playbackState, final boolean isLive) {
        // Start with main intent
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context
                .getPackageName());
        // Notification channel for OREO
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name, matching the builder constructor and
            // setChannelId below. Creating a channel that already exists keeps one channel rather
            // than adding another.
            NotificationChannel channel = new NotificationChannel(context.getPackageName(),
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.YELLOW);
            NotificationManager notifManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.createNotificationChannel(channel);
        }

        // Ongoing keeps the user from swiping the notification away while it is shown.
        builder.setSmallIcon(R.drawable.ic_status_bar_wbur)
                .setContentTitle(context.getString(R.string.live_stream_title))
                .setContentText(programTitle)
                .setOngoing(true)
                .setLargeIcon(logo)
                .setChannelId(context.getPackageName());

        Intent notificationIntent = new Intent(context, StreamingActivity.class);
        // CLEAR_TOP returns to an existing StreamingActivity instead of stacking a new one.
        // FLAG_UPDATE_CURRENT refreshes the extra on a PendingIntent that already exists.
        notificationIntent.putExtra("keepState", true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Action rewindAction = createAction(context,
                R.drawable.btn_player_backward,
                context.getResources().getString(R.string.rewind),
                REWIND);
        Action ffAction = createAction(context,
                R.drawable.btn_player_forward,
                context.getResources().getString(R.string.fastForward),
                FAST_FORWARD);
        Action stopAction = createAction(context,
                android.R.drawable.ic_delete,
                context.getResources().getString(R.string.stop),
                STOP);
        Action playPauseAction;
        // playbackState true means audio is playing, so the button offers PAUSE. Live playback
        // shows a stop icon for that same PAUSE action.
        if (playbackState) {
            int drawable;
            if (isLive) {
                drawable = R.drawable.btn_player_stop;
            } else {
                drawable = android.R.drawable.ic_media_pause;
            }
            playPauseAction = createAction(context,
                    drawable,
                    context.getResources().getString(R.string.pause),
                    PAUSE);
        } else {
            playPauseAction = createAction(context,
                    android.R.drawable.ic_media_play,
                    context.getResources().getString(R.string.play),
                    PLAY);
        }

        android.support.v4.media.app.NotificationCompat.MediaStyle style =
                new android.support.v4.media.app.NotificationCompat.MediaStyle();

        if (!isLive) {
            builder.addAction(rewindAction);
            builder.addAction(ffAction);
        }

        builder.addAction(playPauseAction);
        // This is the index of play/pause among the added actions. It is 0 for live, and 2 for
        // on-demand, after rewind at 0 and fast-forward at 1.
        int playPauseIndex = builder.mActions.size() - 1;

        if (isLive) {
            // only the play/pause action appears in the compact view
            style.setShowActionsInCompactView(playPauseIndex);
        } else {
            // show play/pause and stop in the compact view
            builder.addAction(stopAction);
            // For on-demand audio, stop lands at index 3, so the compact view shows indexes 2 and
            // 3: play/pause and stop.
            style.setShowActionsInCompactView(playPauseIndex, playPauseIndex + 1);
        }

        // must do the following *after* calling builder.addAction()
        builder.setStyle(style);

        return builder.build();
    }

}
