/*
 * Turns the action strings carried by the player notification's button broadcasts into events
 * posted on the application bus.
 */
package org.cylelio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cylelio.android.application.WburApplication;
import org.cylelio.android.events.OttoEvent;

public class MediaControllerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Media
        String action = intent.getAction();
        // A broadcast with no action, or with any action not listed below, posts nothing.
        if (action == null) {
            return;
        }
        switch (action) {
            // Play and pause post the same toggle event, so this receiver keeps no playback state.
            case PlayerNotification.PLAY:
                WburApplication.BUS.post(new OttoEvent.PlayPauseEvent());
                break;
            case PlayerNotification.PAUSE:
                WburApplication.BUS.post(new OttoEvent.PlayPauseEvent());
                break;
            case PlayerNotification.FAST_FORWARD:
                // true moves ahead in the track for fast-forward, and false moves back for rewind.
                WburApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(true));
                break;
            case PlayerNotification.REWIND:
                WburApplication.BUS.post(new OttoEvent.MoveAheadInTrackEvent(false));
                break;
            case PlayerNotification.STOP:
                WburApplication.BUS.post(new OttoEvent.StopPlaybackEvent());
                break;
        }
    }
}
