/*
 * Exercises LiveActivityEpg, the program guide: openGuide goes through MainActivity.openLiveGuide
 * for key 45, builds the guide from the intent it starts, gives it window focus and waits until
 * the static selectedEvent is set. Tests then send D-pad keys straight to onKeyDown and read the
 * selection, the playing URL and the fullscreen flag from static fields of LiveActivityEpg.
 * openGuide clears selectedEvent first, so a selection left by an earlier test cannot satisfy its
 * wait.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.a.config.AppConfig;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.garvabex.tv.view.LiveActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityEpgTest {

    /**
     * Answers the guide and stream requests; switchingCategoryLoadsItsGuide appends "/down" to
     * AppConfig.serviceUrl to make one of them fail.
     */
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Kept so a test can pause, stop and restart the same guide activity.
     */
    private ActivityController<LiveActivityEpg> controller;

    /** MainActivity's EPG step: the guide of key 45 is loaded, then LiveActivityEpg starts. */
    private LiveActivityEpg openGuide() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before openLiveGuide, which loads the guide for this key.
        LiveActivityEpg.epgId = "45";
        LiveActivityEpg.selectedEvent = null;
        MainActivity.openLiveGuide();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivityEpg.class.getName(), next.getComponent().getClassName());
        // Window focus is given because the guide is built on each focus gain, as the first test's
        // rebuild also shows.
        controller = Robolectric.buildActivity(LiveActivityEpg.class, next).setup().windowFocusChanged(true);
        LiveActivityEpg guide = controller.get();
        waitUntil(() -> LiveActivityEpg.selectedEvent != null);
        return guide;
    }

    /**
     * Keys go to onKeyDown directly, so focus in the view tree plays no part in where they land.
     */
    private static void press(LiveActivityEpg guide, int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            guide.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
    }

    /**
     * Formats the selection as channel/program, for example News 24/Weather; throws if nothing is
     * selected.
     */
    private static String selected() {
        return LiveActivityEpg.selectedEvent.getChannel().getName() + "/" + LiveActivityEpg.selectedEvent.getTitle();
    }

    @Test
    public void showsTheGuideAroundNowWithCategoryLabels() throws Exception {
        LiveActivityEpg guide = openGuide();
        // Labels read name#div#key#div#index: key 45 is the list opened, key 46 the other
        // category.
        assertEquals("News#div#45#div#0", LiveFragmentLabelEpg.instance.getAdapter().get(0));
        assertEquals("Sports#div#46#div#1", LiveFragmentLabelEpg.instance.getAdapter().get(1));
        // Opening selects the program airing now on the first channel, shows its title and hides
        // the loading view.
        assertEquals("News 24/Weather", selected());
        assertEquals("Weather", guide.programTitleView.getText().toString());
        assertEquals("City Desk", LiveActivityEpg.selectedEvent.getChannel().getNextChannel().getName());
        assertEquals(View.GONE, guide.epgLoadingView.getVisibility());

        // A later rebuild (on each window focus) keeps every channel of the shared response.
        LiveActivityEpg.selectedEvent = null;
        guide.onWindowFocusChanged(true);
        waitUntil(() -> LiveActivityEpg.selectedEvent != null);
        // Three channels remain in MainActivity.epgResponse after the rebuild.
        assertEquals(3, MainActivity.epgResponse.getItems().size());
        assertEquals("News 24/Weather", selected());
    }

    @Test
    public void guideNavigationStopsAtTheRowEnds() throws Exception {
        LiveActivityEpg guide = openGuide();
        // The first DOWN moves focus into the guide grid; later DOWN and UP presses step between
        // channels.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        assertTrue(guide.epgView.getFocus());
        // Three LEFTs stop at the row's first program, Morning Brief, and UP on the first channel
        // keeps it; two DOWNs stop at City Desk, the last channel, and five RIGHTs stop at its
        // last program.
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT, 3);
        assertEquals("News 24/Morning Brief", selected());
        press(guide, KeyEvent.KEYCODE_DPAD_UP, 1);
        assertEquals("News 24/Morning Brief", selected());
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 2);
        assertEquals("City Desk/Local Now", selected());
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertEquals("City Desk/Late Edition", selected());
    }

    @Test
    public void choosingChannelsPlaysThemAndFullscreenSwitchesChannel() throws Exception {
        LiveActivityEpg guide = openGuide();
        // DOWN then RIGHT selects the next program on News 24, whose title replaces Weather.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        assertEquals("World Report", guide.programTitleView.getText().toString());

        // CENTER on a channel that is not playing starts it in the window; CENTER again on that
        // channel goes fullscreen.
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertNotNull(LiveActivityEpg.player);
        assertTrue(LiveActivityEpg.currentUrl.endsWith("/live/c1_hd.m3u8"));
        assertFalse(LiveActivityEpg.fullscreen);
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertTrue(LiveActivityEpg.fullscreen);

        // In fullscreen, CENTER toggles the program info panel.
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertEquals(View.VISIBLE, guide.programInfoLayout.getVisibility());
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        assertEquals(View.GONE, guide.programInfoLayout.getVisibility());

        // DOWN in fullscreen switches to City Desk, moves the guide's selection to its current
        // program and shows the info panel.
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        assertTrue(LiveActivityEpg.currentUrl.endsWith("/live/c2_hd.m3u8"));
        assertEquals("City Desk", guide.channelInfoView.getText().toString());
        assertEquals("City Desk/Traffic", selected());
        assertEquals(View.VISIBLE, guide.programInfoLayout.getVisibility());

        // Back leaves fullscreen without finishing the activity.
        guide.onBackPressed();
        assertFalse(LiveActivityEpg.fullscreen);
        assertFalse(guide.isFinishing());

        // Coming back after a stop plays the same channel on a new player.
        controller.pause().stop();
        // Stopping releases the player; restarting builds a new one on the last URL.
        assertNull(LiveActivityEpg.player);
        controller.restart().start().resume();
        assertNotNull(LiveActivityEpg.player);
        assertTrue(LiveActivityEpg.currentUrl.endsWith("/live/c2_hd.m3u8"));
    }

    @Test
    public void switchingCategoryLoadsItsGuide() throws Exception {
        LiveActivityEpg guide = openGuide();
        press(guide, KeyEvent.KEYCODE_DPAD_DOWN, 1);
        // Starts News 24 so that the category switch below happens during playback.
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        // the first request for the other category's guide fails; the next one for it loads
        String service = AppConfig.serviceUrl;
        // With "/down" appended, the category-46 guide request fails, and the loading view must
        // still end hidden.
        AppConfig.serviceUrl = service + "/down";
        LiveFragmentLabelEpg.instance.setSelectedPosition(1);
        waitUntil(() -> LiveFragmentLabelEpg.selectedIndex == 1 && guide.epgLoadingView.getVisibility() == View.GONE);
        AppConfig.serviceUrl = service;
        // The retry is asked for directly, with the service URL put back.
        guide.loadEpg(LiveActivityEpg.epgId, "46");
        waitUntil(() -> "Stadium/Highlights".equals(selected()));
        assertEquals(View.GONE, guide.epgLoadingView.getVisibility());
        // only the selected label keeps the highlight
        View first = ((ViewGroup) LiveFragmentLabelEpg.instance.getView().findViewById(R.id.browse_grid)).getChildAt(0);
        // Child 0 is the News label, no longer selected, so its background must be the plain
        // epg_label_background color.
        assertEquals(guide.getColor(R.color.epg_label_background), ((ColorDrawable) first.findViewById(R.id.rlay_main).getBackground()).getColor());

        // the other category's channel plays, as its own format, while News 24 was playing
        press(guide, KeyEvent.KEYCODE_DPAD_CENTER, 1);
        // CENTER on Stadium, not the playing channel, plays it without fullscreen; its .mpd URL
        // and stored media type give a DashMediaSource.
        assertFalse(LiveActivityEpg.fullscreen);
        assertTrue(LiveActivityEpg.currentUrl.endsWith("/live/c3.mpd"));
        assertTrue(guide.createMediaSource(LiveActivityEpg.currentUrl, "", LiveActivityEpg.currentMediaType) instanceof DashMediaSource);
    }
}
