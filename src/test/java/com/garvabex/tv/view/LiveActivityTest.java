/*
 * Exercises LiveActivity, the channel list without a guide: start opens list 45 and waits until
 * the channel fragment has cards laid out, and tests read labels, cards, the playing URL, the
 * player and the fullscreen flag from static fields. waitUntil, which LiveActivityEpgTest also
 * uses, polls a condition while running the main looper and fails the test if it never holds. One
 * test holds AsyncTask work back to set the order in which two category loads answer.
 */
package com.garvabex.tv.view;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;

import com.a.a.api.ProgramItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.util.AppUtils;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    /**
     * Answers the channel list and picture requests the activity makes.
     */
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s of real time, then
     * asserts; idle runs work already due without moving the looper clock, unlike
     * LoginActivityTest.waitFor.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ActivityController<LiveActivity> start() throws InterruptedException {
        // Set before the build so the activity loads channel list 45.
        LiveActivity.channelListId = "45";
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
        // Waits for both adapter content and a laid-out card, since tests click or read the card
        // view.
        waitUntil(() -> LiveFragment.instance.getAdapter().size() > 0
                && LiveFragment.instance.getView().findViewById(R.id.capitule_card) != null);
        return controller;
    }

    /**
     * Stream URL of the channel at this row of the channel adapter.
     */
    private String url(int row) {
        return ((ProgramItem) LiveFragment.instance.getAdapter().get(row)).getUrl();
    }

    @Test
    public void loadsCategoryLabelsAndChannelCards() throws Exception {
        LiveActivity activity = start().get();
        ObjectAdapter labels = LiveFragmentLabel.instance.getAdapter();
        assertEquals(2, labels.size());
        assertEquals("News#div#45#div#0", labels.get(0));
        assertEquals("Sports#div#46#div#1", labels.get(1));
        assertEquals(2, LiveFragment.instance.getAdapter().size());
        View card = LiveFragment.instance.getView().findViewById(R.id.capitule_card);
        assertEquals("News 24", ((TextView) card.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Weather", ((TextView) card.findViewById(R.id.txtProgram)).getText().toString());
        assertEquals("World Report", ((TextView) card.findViewById(R.id.txtNext)).getText().toString());
        assertFalse(((TextView) card.findViewById(R.id.txtStart)).getText().toString().isEmpty());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        // the channel's picture has loaded
        waitUntil(() -> card.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The picture arrives after the list, so it is checked only once the card's loading
        // spinner is gone.
        assertNotNull(((ImageView) card.findViewById(R.id.poster)).getDrawable());
    }

    @Test
    public void switchingCategoryLoadsItsChannels() throws Exception {
        start();
        LiveFragmentLabel.instance.setSelectedPosition(1);
        waitUntil(() -> LiveFragment.instance.getAdapter().size() == 1
                && "Stadium".equals(((ProgramItem) LiveFragment.instance.getAdapter().get(0)).getTitle()));

        // To the first category and back quickly: the first one's answer comes last.
        List<Runnable> loads = new ArrayList<>();
        // From here AsyncTask work is collected instead of run, so the test decides when each load
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Switching to 0 and back to 1 queues two loads, one per switch.
        LiveFragmentLabel.instance.setSelectedPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        LiveFragmentLabel.instance.setSelectedPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads.size());
        // Runs the later load, for category 1, first and the earlier one last, each on its own
        // thread and then idled so its result reaches the main thread; the adapter must still show
        // category 1's single channel, so a late answer for a category no longer selected is
        // dropped.
        for (int i = 1; i >= 0; i--) {
            Thread load = new Thread(loads.get(i));
            load.start();
            load.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, LiveFragment.instance.getAdapter().size());
        assertEquals("Stadium", ((ProgramItem) LiveFragment.instance.getAdapter().get(0)).getTitle());
    }

    @Test
    public void choosingChannelPlaysFullscreenAndSwitchesChannel() throws Exception {
        ActivityController<LiveActivity> controller = start();
        LiveActivity activity = controller.get();
        // Clicking the first card plays its URL fullscreen, with the player as wide as the screen.
        LiveFragment.instance.getView().findViewById(R.id.capitule_card).performClick();
        assertEquals(url(0), LiveActivity.currentUrl);
        assertNotNull(LiveActivity.player);
        assertTrue(LiveActivity.fullscreen);
        assertEquals(AppUtils.getScreenWidth(activity), activity.playerView.getLayoutParams().width);

        // In fullscreen, DOWN moves to the next row's channel; this activity reacts on onKeyUp,
        // where the guide uses onKeyDown.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(url(1), LiveActivity.currentUrl);

        activity.onBackPressed();
        assertFalse(LiveActivity.fullscreen);
        assertFalse(activity.isFinishing());

        // Coming back after a stop plays the same channel on a new player.
        controller.pause().stop();
        // Stopping releases the player; restarting plays the same channel on a new one.
        assertNull(LiveActivity.player);
        controller.restart().start().resume();
        assertNotNull(LiveActivity.player);
        assertEquals(url(1), LiveActivity.currentUrl);
    }

    @Test
    public void mediaSourceTypeFollowsTheUrl() throws Exception {
        LiveActivity activity = start().get();
        // Each type follows only the extension of the URL passed in: .mpd, .ism, .m3u8 and .mp4
        // give four different sources.
        LiveActivity.currentUrl = stub.server.getBaseUrl() + "/live/x";
        assertTrue(activity.createMediaSource("a.mpd", "") instanceof DashMediaSource);
        assertTrue(activity.createMediaSource("a.ism", "") instanceof SsMediaSource);
        assertTrue(activity.createMediaSource("a.m3u8", "") instanceof HlsMediaSource);
        assertTrue(activity.createMediaSource("a.mp4", "") instanceof ProgressiveMediaSource);
    }
}
