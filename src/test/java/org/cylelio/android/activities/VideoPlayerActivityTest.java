/*
 * Checks that the intent built by VideoPlayerActivity.initVideoPath carries a URI whose content is
 * byte for byte the raw tutorial_video resource, and that the activity started with that intent
 * gives the same URI to its VideoView. The read helper drains a stream into a byte array so the
 * two sources can be compared.
 */
package org.cylelio.android.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import org.cylelio.android.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

  @Test
  public void opensTheTutorialVideoThroughItsOwnUri() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The returned intent's data is the video URI, and the same intent later starts the activity.
    Intent intent = VideoPlayerActivity.initVideoPath(app);

    // Opening the URI through the content resolver checks that the URI itself resolves, not just
    // the resource id.
    byte[] video = read(app.getContentResolver().openInputStream(intent.getData()));
    assertTrue(video.length > 0);
    assertArrayEquals(read(app.getResources().openRawResource(R.raw.tutorial_video)), video);
    // an MP4 file starts with its "ftyp" box
    assertEquals("ftyp", new String(video, 4, 4, "US-ASCII"));

    // setup() runs create, start and resume, so the VideoView has been given its URI by the time
    // it is read.
    VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    VideoView videoView = activity.findViewById(R.id.video_view);
    // Robolectric's shadow records the URI passed to the VideoView, which must be the intent's
    // data unchanged.
    assertEquals(intent.getData().toString(), shadowOf(videoView).getVideoURIString());
  }

  private static byte[] read(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    // Copies each chunk until read returns a count that isn't positive; it returns -1 at end of
    // stream.
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    // The stream is closed here, so callers pass freshly opened streams and don't close them.
    in.close();
    return out.toByteArray();
  }
}
