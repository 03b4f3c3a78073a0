// Stand-in for ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: it hands on to
// SimpleExoPlayer.Builder. As the versions that had it, the player only warns when it is used
// from another thread than its own.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
  private ExoPlayerFactory() {
  }

  public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
      TrackSelector trackSelector, LoadControl loadControl) {
    SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)
        .setTrackSelector(trackSelector)
        .setLoadControl(loadControl)
        .build();
    player.setThrowsWhenUsingWrongThread(false);
    return player;
  }
}
