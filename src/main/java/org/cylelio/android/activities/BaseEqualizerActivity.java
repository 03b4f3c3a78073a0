/*
 * Adds a now-playing equalizer indicator and a back button to the shared shell. Subclasses pass
 * each playback status event in, and the last one is kept. That event decides how the equalizer
 * looks and what is logged when a tap on the equalizer opens the streaming screen.
 */
package org.cylelio.android.activities;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import org.cylelio.android.R;
import org.cylelio.android.analytics.AnalyticsScreen;
import org.cylelio.android.events.OttoEvent;
import org.cylelio.android.models.Episode;
import org.cylelio.android.models.ScheduledProgram;
import org.cylelio.android.views.WburEqualizerView;

public abstract class BaseEqualizerActivity extends BaseActivity implements AnalyticsScreen {

    @BindView(R.id.equalizer_view) public WburEqualizerView equalizerView;
    private OttoEvent.PlaybackStatusEvent lastPlaybackStatusEvent;

    /**
     * Hiding on every resume keeps the indicator hidden until a status event reports a live
     * player.
     */
    @Override protected void onPreBusRegister() {
        super.onPreBusRegister();
        hideEqualizer();
    }

    /**
     * Keeps the event so a later tap on the equalizer can log the stream and episode it reported.
     */
    protected void updateEqualizerUi(OttoEvent.PlaybackStatusEvent event) {
        lastPlaybackStatusEvent = event;
        updateEqualizerUi(event.isAlive(), event.isPlaying());
    }

    /**
     * A player that is not alive hides the view whatever isPlaying says; an alive one shows it and
     * animates the bars only while playing. For example, (true, false) shows the equalizer with
     * its bars stopped.
     */
    protected void updateEqualizerUi(boolean isAlive, boolean isPlaying) {
        if (equalizerView != null) {
            if (isAlive) {
                showEqualizer();
                if (isPlaying) {
                    equalizerView.animateBars();
                } else {
                    equalizerView.stopBars();
                }
            } else {
                hideEqualizer();
            }
        }
    }

    private void showEqualizer() {
        equalizerView.setVisibility(View.VISIBLE);
    }

    private void hideEqualizer() {
        equalizerView.setVisibility(View.GONE);
    }

    @OnClick(R.id.equalizer_view) public void openStreamingActivity() {
        // With no status event received yet, analytics are skipped but the streaming screen still
        // opens.
        if (lastPlaybackStatusEvent != null) {
            ScheduledProgram currentStream = lastPlaybackStatusEvent.getCurrentLiveStream();
            Episode currentEpisode = lastPlaybackStatusEvent.getCurrentEpisode();
            analyticsLogger.logNowPlayingLaunched(currentStream, currentEpisode);
        }
        Intent intent = new Intent(this, StreamingActivity.class);
        intent.putExtra("keepState", true);
        startActivity(intent);
    }

    @OnClick(R.id.back_button) public void goBack() {
        onBackPressed();
    }

}
