/*
 * Checks that the playback overlay plays an item handed over through a static setter: the screen
 * asks the server for the item's stream, gives its URL to the VideoView and starts it, then pauses
 * it when the activity pauses. ShadowVideoView records the path and the last requested state for
 * the assertions.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlaybackOverlayActivityTest {
    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void playsTheItemsLinkInItsVideoViewAndPausesWhenPaused() throws Exception {
        // Only the id and content type are set; the stream URL comes from the server's answer.
        ContentItem film = new ContentItem();
        film.setIdContent("101");
        film.setContentType("9999");
        PlaybackOverlayActivity.setMovie(film);
        ActivityController<PlaybackOverlayActivity> controller = Robolectric.buildActivity(PlaybackOverlayActivity.class).setup();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.videoView));
        // The path is set after a request made off the main thread, so it is polled in real time.
        LoginActivityTest.waitFor(() -> video.getVideoPath() != null);
        assertEquals(stub.server.getBaseUrl() + "/media/f1_hd.m3u8", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }
}
