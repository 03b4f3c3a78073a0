/*
 * Full-screen player for a video passed as the intent's data URI; the static helpers point it at
 * the bundled tutorial video. Callers start it through those helpers, optionally asking for a
 * result. Reaching the end of the video sets RESULT_OK and finishes, while the close button
 * finishes without setting a result. The playback position is saved in onPause and restored in
 * onResume.
 */
package org.cylelio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.cylelio.android.R;

public class VideoPlayerActivity extends AppCompatActivity {
  /**
   * Passed with startActivityForResult so the caller can match the returned result to this launch.
   */
  public static final int REQUEST_CODE = 0;

  @BindView(R.id.video_container) ViewGroup videoContainer;
  @BindView(R.id.video_view) VideoView videoView;
  @BindView(R.id.video_view_close_button_container) View closeButtonContainer;

  //after activity is no longer onScreen, current position to be retrieved later for resuming.
  private int currentPosition;

  public static void startActivityForResult(Activity activity) {
    activity.startActivityForResult(initVideoPath(activity), REQUEST_CODE);
  }

  public static void startActivity(Context context) {
    context.startActivity(initVideoPath(context));
  }

  public static Intent createIntent(Context context, Uri uri) {
    Intent intent = new Intent(context, VideoPlayerActivity.class);
    intent.setData(uri);
    return intent;
  }

  // Points at the bundled raw video resource by its numeric id.
  public static Intent initVideoPath(Context context) {
    return createIntent(context, Uri.parse("android.resource://" + context.getPackageName() + "/"
        + R.raw.tutorial_video));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_player);
    // Binding must follow setContentView, because the view lookups search the inflated layout.
    ButterKnife.bind(this);
    setupVideoPlayer();
  }

  private void setupVideoPlayer() {
    MediaController mediaController = new MediaController(this);
    mediaController.setAnchorView(videoContainer);
    videoView.setMediaController(mediaController);
    Uri videoUri = getIntent().getData();
    videoView.setVideoURI(videoUri);
    videoView.start();
    // The completion result is set only on this path.
    videoView.setOnCompletionListener(player -> {
      setResult(RESULT_OK);
      finish();
    });
  }

  /**
   * No result is set here, so a caller that started this for a result receives the default
   * RESULT_CANCELED.
   */
  @OnClick(R.id.video_view_close_button) void onCloseClicked() {
    finish();
  }

  @Override protected void onResume() {
    super.onResume();
    // onResume also runs right after onCreate, while currentPosition is still 0, so the first pass
    // seeks to the start before playing.
    videoView.seekTo(currentPosition);
    videoView.start();
  }

  @Override protected void onPause() {
    super.onPause();
    videoView.pause();
    currentPosition = videoView.getCurrentPosition();
  }
}
