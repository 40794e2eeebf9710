/*
 * Drives the home screen under Robolectric against the rule's local server, checking how the
 * loaded menu, featured header, rows and settings appear and how keys, focus and clicks move
 * between them. Each test starts from the activity built in startHome, which waits until the grid
 * adapter exists and then lets the main looper run briefly so the header and first rows settle.
 * Two kinds of waiting are used: waitFor polls in real time for answers that arrive from other
 * threads, while idleFor advances the paused main looper's clock for delays and animations posted
 * on the UI thread.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.util.ImageDefaults;
import com.garvabex.tv.util.PlaybackSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    /**
     * Serves the menu, images and media the screen requests; every URL asserted below is built
     * from its base URL, so the checks hold on whatever port it gets.
     */
    @Rule
    public StubServer stub = new StubServer();

    MainActivityNew home;

    /**
     * Polls at most 500 times, idling the main looper and sleeping 20 ms of real time between
     * checks, giving background work about 10 seconds; the final assertion fails the test if the
     * condition never came true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the looper's simulated clock forward by ms and runs everything that falls due, with no
     * real waiting, so a 3 s delay costs no wall time.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only the down half of a press is built, since the tests feed events straight to handlers
     * rather than through the input system.
     */
    static KeyEvent key(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Before
    public void startHome() throws InterruptedException {
        // setup() runs create, start, resume and the first layout; the menu load finishes later,
        // hence the wait, and the extra 100 ms lets the layout work it posts run.
        home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        waitFor(() -> home.gridAdapter != null);
        idleFor(100);
    }

    /**
     * Finds the row view at position row in the main grid, then the card at position column inside
     * that row's own horizontal grid; only laid-out views are found, so tests scroll with
     * setSelectedPosition and idle before calling it.
     */
    View card(int row, int column) {
        return ((HorizontalGridView) home.mainGrid.getLayoutManager().findViewByPosition(row)
                .findViewById(R.id.my_grid_view)).getLayoutManager().findViewByPosition(column);
    }

    /**
     * Reads the height from the layout params rather than the measured size, so it reflects the
     * value the screen set for its expanded or collapsed state.
     */
    int headerHeight() {
        return home.featuringLayout.getLayoutParams().height;
    }

    @Test
    public void homeLoadsMenuFeaturedHeaderRowsAndSettings() {
        assertTrue(home.menu != null);
        assertEquals(3, home.gridAdapter.getItemCount());
        assertEquals("The River Line", home.titleView.getText().toString());
        assertEquals(View.VISIBLE, home.playFeatButton.getVisibility());
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.main_upper_view_height_expand), headerHeight());
        // Static settings filled during the load are checked as well, with image URLs resolved
        // against the server's base URL.
        assertEquals(stub.server.getBaseUrl() + "/img/imdb.png", ImageDefaults.imdbIconUrl);
        assertEquals("", ImageDefaults.plusIconUrl);
        assertEquals(20, PlaybackSettings.nextEpisodeSeconds);
        assertEquals(3, PlaybackSettings.liveTvBufferSegments);
    }

    @Test
    public void leavingWhileTheMenuLoadsLoadsItAgainOnTheReturn() throws InterruptedException {
        // The menu's answer is held back until the screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // An executor that drops every task keeps the menu request from ever running while the
        // activity is set up, paused and stopped.
        ActivityController<MainActivityNew> controller = Robolectric.buildActivity(MainActivityNew.class).setup();
        controller.pause().stop();
        // With the default executor back before restart, only a load started on the return can
        // complete, so the wait below shows that the screen asks again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.restart().resume();
        waitFor(() -> controller.get().gridAdapter != null && controller.get().menu != null);
    }

    @Test
    public void selectedCardFillsHeaderAndPlaysItsTrailerUntilTheNextSelection() throws InterruptedException {
        PlayerView video = home.findViewById(R.id.video_view);
        // Down from the play button collapses the header onto the rows.
        assertTrue(home.handleKeyEvent(4, key(KeyEvent.KEYCODE_DPAD_DOWN), null));
        // 300 ms of simulated time covers the collapse before the height is read.
        idleFor(300);
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.main_upper_view_height), headerHeight());
        assertEquals(View.GONE, home.playFeatButton.getVisibility());

        // The collapse may already have focused a card; moving through card 0 makes card 1's
        // selection, and its 3 s trailer delay, start now.
        card(0, 0).requestFocus();
        card(0, 1).requestFocus();
        assertEquals("Paper Moons", home.titleView.getText().toString());
        assertEquals("Comedy", home.genreView.getText().toString());
        assertEquals("2021", home.yearView.getText().toString());
        assertEquals("PG", home.ratedView.getText().toString());
        // At 2.9 s of the 3 s delay no player is attached yet; 200 ms more takes the clock to 3.1
        // s, past the delay, and the trailer player appears.
        idleFor(2900);
        assertEquals(null, video.getPlayer());
        idleFor(200);
        Player first = video.getPlayer();
        assertEquals(stub.server.getBaseUrl() + "/media/102_trailer.mp4",
                first.getCurrentMediaItem().playbackProperties.uri.toString());

        // Selecting the next card stops the first player at once, leaving it idle, and starts a
        // fresh 3 s countdown; after 3.1 s a different player plays card 2's trailer.
        card(0, 2).requestFocus();
        assertEquals("Quiet Harbour", home.titleView.getText().toString());
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        idleFor(3100);
        assertNotSame(first, video.getPlayer());
        assertEquals(stub.server.getBaseUrl() + "/media/103_trailer.mp4",
                video.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // The backdrop image arrives from another thread, so it is polled in real time rather than
        // idled for.
        waitFor(() -> home.backgroundImage.getBackground() != null);

        // Up on the first row expands the header again.
        assertTrue(home.handleKeyEvent(3, key(KeyEvent.KEYCODE_DPAD_UP), 0));
        idleFor(300);
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.main_upper_view_height_expand), headerHeight());
        assertEquals(View.VISIBLE, home.playFeatButton.getVisibility());
    }

    @Test
    public void playButtonAndCardsOpenTheirItemAndAGenreCardOpensSearch() {
        // ZoomActivity reads the item it shows from a static field, which the click fills with the
        // featured item.
        home.playFeatButton.performClick();
        assertEquals(ZoomActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("101", ZoomActivity.movie.getIdContent());
        home.handleKeyEvent(4, key(KeyEvent.KEYCODE_DPAD_DOWN), null);
        idleFor(300);
        // Scrolls the main grid to row 1 and lets it lay out so that card(1, 0) can be found.
        home.mainGrid.setSelectedPosition(1);
        idleFor(100);
        card(1, 0).performClick();
        assertEquals(SeriesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("201", SeriesActivity.currentSeries.getIdContent());
        assertTrue(!home.isFinishing());

        home.mainGrid.setSelectedPosition(2);
        idleFor(100);
        // A genre card starts search with the genre id as an extra and finishes the home screen,
        // whereas the series card above left it running.
        card(2, 1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("idgenre", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void rowKeysMoveBetweenRowsStopAtTheLastAndOpenTheMenuOnTheLeftEdge() {
        home.handleKeyEvent(4, key(KeyEvent.KEYCODE_DPAD_DOWN), null);
        idleFor(300);
        // Left opens the menu from a row's first card only.
        assertTrue(!card(0, 1).dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT)) && ShadowAlertDialog.getLatestAlertDialog() == null);
        assertTrue(card(0, 0).dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Both downs are consumed; the selection moves from row 0 to row 1 and then stays at 1.
        assertTrue(home.handleKeyEvent(3, key(KeyEvent.KEYCODE_DPAD_DOWN), 0));
        idleFor(500);
        assertEquals(1, home.mainGrid.getSelectedPosition());
        assertTrue(home.handleKeyEvent(3, key(KeyEvent.KEYCODE_DPAD_DOWN), 2));
        idleFor(500);
        assertEquals(1, home.mainGrid.getSelectedPosition());
    }

    @Test
    public void upOnTheFirstRowShowsTheFeaturedItemWithALongPlotAndDownReturnsToTheCard() throws IOException {
        // A plot of three lines, which with the play button overfills the collapsed header (under
        // Robolectric's text measure any plot does).
        new ObjectMapper().readerForUpdating(home.featuring)
                .readValue("{\"plot\":\"" + "Two pilots race a storm down a flooded valley. ".repeat(6) + "\"}");
        // Keys here go through dispatchKeyEvent, so the activity's own routing decides what each
        // press does.
        home.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_DOWN));
        idleFor(300);
        View card = card(0, 1);
        card.requestFocus();
        // Robolectric keeps the activity's current focus apart from the views'.
        shadowOf(home).setCurrentFocus(card);
        // Up from a first-row card is consumed, puts the featured item back in the header and
        // moves focus to the play button; down then returns focus to the card that had it.
        assertTrue(home.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_UP)));
        idleFor(300);
        assertEquals("The River Line", home.titleView.getText().toString());
        assertTrue(home.playFeatButton.isFocused());
        assertTrue(home.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_DOWN)));
        idleFor(300);
        assertTrue(card.isFocused());
    }
}
