/*
 * Drives a JWPlayerView inside a Robolectric activity with one local audio file, then checks the
 * events it reports and the views it builds. Listeners append play, complete and error events in
 * order to a list. After load, an HDMI audio plug broadcast makes the player be rebuilt for the
 * same item. The test then plays and moves the clock until playback completes or too many events
 * arrive, and finally checks the order of the view's first two children.
 */
package com.longtailvideo.jwplayer.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pt.iol.likeme.ui.JWPlayerActivityTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JWPlayerActivityTest.DeviceSurfaceView.class)
public class ExoPlayerControllerTest {

  @Test
  public void playerViewPlaysItsItemThroughExoPlayer() throws InterruptedException {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    JWPlayerView view = new JWPlayerView(activity, (AttributeSet) null);
    activity.setContentView(view);
    List<String> events = new ArrayList<>();
    view.addOnPlayListener(event -> events.add("play"));
    view.addOnCompleteListener(event -> events.add("complete"));
    // Errors are recorded with their message, so a failure shows up in the assertion's output
    // instead of only as a missing complete.
    view.addOnErrorListener(event -> events.add("error " + event.getMessage()));

    view.load(new PlaylistItem(new File("stubs/backend/media/clip.wav").toURI().toString()));
    // HDMI plugged in: the player is made again for the same item.
    activity.sendBroadcast(new Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG)
        .putExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 1)
        .putExtra(AudioManager.EXTRA_ENCODINGS, new int[] {AudioFormat.ENCODING_AC3}));
    // Running the main looper here delivers the broadcast, so the rebuild happens before play is
    // called.
    shadowOf(Looper.getMainLooper()).idle();
    view.play();
    // ExoPlayer's playback thread runs on Robolectric's clock, which moves with the main looper.
    for (int i = 0; i < 500 && !events.contains("complete") && events.size() < 3; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      // The short real sleep gives ExoPlayer's own thread time to act between clock steps. The
      // loop gives up after 500 rounds, once complete arrives, or once three events are recorded.
      Thread.sleep(5);
    }

    // Exactly one play followed by one complete is expected. A second play from the rebuilt
    // player, or any error, makes this fail.
    assertEquals(List.of("play", "complete"), events);
    assertTrue(view.getChildAt(0) instanceof AspectRatioFrameLayout);
    assertTrue(view.getChildAt(1) instanceof SubtitleView);
    view.onDestroy();
  }

}
