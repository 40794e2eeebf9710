/*
 * Plays one HLS channel that the static setChannel gives to LivePlayerActivity, then checks that
 * stopping releases the player and restarting builds a new one on the same URL.
 */
package com.garvabex.tv.view;

import android.view.View;

import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {

    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void playsTheChannelWithItsLoadingView() throws Exception {
        String url = stub.server.getBaseUrl() + "/live/c1_hd.m3u8";
        LivePlayerActivity.setChannel(url, "hls");
        ActivityController<LivePlayerActivity> controller = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        LivePlayerActivity activity = controller.get();
        // Right after setup the player holds the channel's URL and the loading view is still
        // shown.
        assertEquals(url, activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());

        controller.pause().stop();
        assertNull(activity.player);
        controller.restart().start().resume();
        assertEquals(url, activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
