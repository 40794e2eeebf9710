/*
 * Runs the season, categories, category grid and search screens against the stub content server
 * and checks what they show and which screens they start. Inputs go in through static setters and
 * results are read through static fragment instances, so each test sets the series, key or
 * category before building its activity. waitFor advances the main looper in 50 ms steps until a
 * condition holds and then asserts it. Some tests change the server's data first with plain HTTP
 * calls to its URLs.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.player.VideoExampleActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import stubs.ContentServer;

/** The season, categories, category grid and search screens against the content server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1080dp")
public class BrowseListsTest {

    /**
     * Started before each test and stopped after; one test restarts it on the same port.
     */
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Unlike StubServer.await, this fails the test if the condition is still false after 200
     * rounds, each idling 50 ms of looper time and sleeping 50 ms.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * browse_grid is the leanback grid inside each fragment; the tests read its selected position
     * and its view holders.
     */
    private static VerticalGridView grid(Fragment fragment) {
        return (VerticalGridView) fragment.getView().findViewById(androidx.leanback.R.id.browse_grid);
    }

    /**
     * Needs a bound view holder at that position, so callers wait for the adapter to fill first.
     */
    private static View item(Fragment fragment, int position) {
        return grid(fragment).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object label(int position) {
        return SeasonFragmentLabel.instance.getAdapter().get(position);
    }

    /**
     * Five items in the episode adapter is the count the server's data gives for series 201.
     */
    private SeasonActivity openSeries() throws Exception {
        SeasonActivity activity = startSeries();
        waitFor(() -> SeasonFragment.instance.getAdapter().size() == 5);
        return activity;
    }

    /**
     * Both fragments take the series through static setMovie, so both are set before the activity
     * is built. Nothing is awaited, which leaves the failure case free to wait for its dialog.
     */
    private static SeasonActivity startSeries() {
        ContentItem series = new ContentItem();
        series.setIdContent("201");
        series.setTitle("Northern Lights");
        series.setReleaseDate("2020-09-01");
        SeasonFragment.setMovie(series);
        SeasonFragmentLabel.setMovie(series);
        return Robolectric.buildActivity(SeasonActivity.class).setup().get();
    }

    /**
     * Key 51 goes to both the label and the card fragment; setup is done once four labels are
     * loaded.
     */
    private ContentCategoriesActivity openCategories() throws Exception {
        ContentCategoriesFragmentLabel.setApiKey("51");
        ContentCategoriesFragment.setApiKey("51");
        ContentCategoriesActivity activity = Robolectric.buildActivity(ContentCategoriesActivity.class).setup().get();
        waitFor(() -> ContentCategoriesFragmentLabel.instance.getAdapter().size() == 4);
        return activity;
    }

    private static int progress(int episode) {
        return ((MaterialProgressBar) item(SeasonFragment.instance, episode).findViewById(R.id.progressBar)).getProgress();
    }

    @Test
    public void seasonsShowTheSeriesItsSeasonLabelsAndEpisodesAndGoToTheBookmark() throws Exception {
        SeasonActivity activity = openSeries();

        // Only the year of the release date 2020-09-01 is shown.
        assertEquals("Northern Lights", activity.titleView.getText().toString());
        assertEquals("2020", activity.yearView.getText().toString());
        assertEquals("Season 1#div#0#div#1", label(0));
        assertEquals("Season 2#div#2", label(1));
        // The third label is the favourite toggle; its id part is 211, not the series id 201.
        assertEquals("Add to favorites#div#211", label(2));
        // 212 is bookmarked at 600 s of its 46 minutes
        waitFor(() -> grid(SeasonFragment.instance).getSelectedPosition() == 1);
        // 600 s of 46 × 60 = 2760 s is 21.7 %, which the bar shows as 21, so the percentage is
        // truncated.
        assertEquals(21, progress(1));
        // The background loads asynchronously, so it is awaited.
        waitFor(() -> activity.backgroundImage.getBackground() != null);
    }

    @Test
    public void seasonsThatCannotBeBuiltHideTheLoadingAndSaySo() throws Exception {
        // a position in fractions of a second, as the details screen reads them
        new URL(stub.server.getBaseUrl() + "/angrabapos.php?token3=Posicion&token1=211&token2=600.5").openStream().close();
        // With the non-integer position stored for 211, the seasons cannot be built; the screen
        // shows an alert dialog and must hide its loading layout.
        SeasonActivity activity = startSeries();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void episodesMoveTheSeasonLabelAndALabelJumpsToItsFirstEpisode() throws Exception {
        openSeries();
        waitFor(() -> grid(SeasonFragment.instance).getSelectedPosition() == 1);

        // Index 2 is the first episode of the second season, so the label grid moves to label 1.
        // Selecting label 0 moves the episodes back to the first one.
        SeasonFragment.instance.setSelectedPosition(2);
        waitFor(() -> grid(SeasonFragmentLabel.instance).getSelectedPosition() == 1);
        SeasonFragmentLabel.instance.setSelectedPosition(0);
        waitFor(() -> grid(SeasonFragment.instance).getSelectedPosition() == 0);
    }

    @Test
    public void anEpisodeOpensItsDetailsAndTheReturnReloadsItsProgress() throws Exception {
        SeasonActivity activity = openSeries();
        // The card click starts DetailActivity for a result with request code 1.
        item(SeasonFragment.instance, 0).findViewById(R.id.capitule_card).performClick();

        ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(1, details.requestCode);
        // The stored position for 211 is changed before the result arrives. The reload then shows
        // 1320 in items[0] and a progress of 50.
        new URL(stub.server.getBaseUrl() + "/angrabapos.php?token3=Posicion&token1=211&token2=1320").openStream().close();
        // Delivering RESULT_OK back to the season screen is what triggers the reload.
        shadowOf(activity).receiveResult(details.intent, Activity.RESULT_OK, null);
        waitFor(() -> "1320".equals(SeasonFragment.items[0].getBookmarkPosition()));
        waitFor(() -> progress(0) == 50);
    }

    @Test
    public void anEpisodePreviewShowsItsSeasonAndPlaceInIt() throws Exception {
        SeasonActivity activity = openSeries();
        // The third episode is the first of season 2, so the details subtitle reads T2:E1 and then
        // the title.
        item(SeasonFragment.instance, 2).findViewById(R.id.capitule_card).performClick();

        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The captured intent builds DetailActivity directly, as the real start would.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        assertEquals("T2:E1-Thaw", ((TextView) detail.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void theFavouriteEntryTogglesTheSeriesOnTheServerAndItsLabel() throws Exception {
        openSeries();
        // The label changes to Remove from favorites once the server has answered.
        item(SeasonFragmentLabel.instance, 2).findViewById(R.id.card_label).performClick();

        waitFor(() -> label(2).equals("Remove from favorites#div#211"));
        // The \A delimiter reads the whole response. Finding the series there shows the toggle
        // reached the server and did not only relabel.
        String home = new Scanner(new URL(stub.server.getBaseUrl() + "/anrequests.php?idopt=10").openStream()).useDelimiter("\\A").next();
        assertTrue(home.contains("\"idContent\":\"201\",\"title\":\"Northern Lights\""));
        assertTrue(home.contains("My list"));
    }

    @Test
    public void categoryLabelsLoadByKeyAndALabelFillsTheGridAndBackground() throws Exception {
        ContentCategoriesActivity activity = openCategories();
        // Labels hold their text and value around #div#; label 1 is the 2019 entry.
        assertEquals("2019#div#2019", ContentCategoriesFragmentLabel.instance.getAdapter().get(1));

        // Selecting a label loads that label's cards into the grid fragment's adapter, here one
        // card with id 101.
        ContentCategoriesFragmentLabel.instance.setSelectedPosition(1);
        ObjectAdapter cards = ContentCategoriesFragment.instance.getAdapter();
        waitFor(() -> cards.size() == 1 && "101".equals(((ContentItem) cards.get(0)).getIdContent()));
        waitFor(() -> activity.backgroundImage.getBackground() != null);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        // The poster click opens DetailActivity for that card.
        item(ContentCategoriesFragment.instance, 0).findViewById(R.id.rlay_poster).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLabelWhoseCardsFailedToLoadLetsTheNextLoadHideTheLoading() throws Exception {
        ContentCategoriesActivity activity = openCategories();
        waitFor(() -> ContentCategoriesFragment.instance.getAdapter().size() == 1);
        // the server is away for the second label and back for the third
        stub.stop();
        // With the server stopped, selecting label 1 fails and shows an alert dialog.
        ContentCategoriesFragmentLabel.instance.setSelectedPosition(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Reusing the old port keeps the base URLs that the StubServer rule configured valid for
        // the new server.
        stub.server = new ContentServer(new URL(stub.server.getBaseUrl()).getPort());
        ContentCategoriesFragmentLabel.instance.setSelectedPosition(2);
        // The third label loads again, and that load must hide the loading layout left over from
        // the failed one.
        waitFor(() -> "201".equals(((ContentItem) ContentCategoriesFragment.instance.getAdapter().get(0)).getIdContent()));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void aCategoryGridShowsItsCardsOpensThemAndPlaysAStreamItem() throws Exception {
        // Category 13 holds one card in the server's data.
        CategoryFragment.setCategoryId("13");
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        waitFor(() -> CategoryFragment.instance.getAdapter().size() == 1);
        item(CategoryFragment.instance, 0).findViewById(R.id.rlay_poster).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a "9995" card with no home layout plays in place; the player opens with the card's title
        ContentItem card = (ContentItem) CategoryFragment.instance.getAdapter().get(0);
        // The card is the adapter's own object, so changing it here changes how the next click
        // treats it.
        card.setIdLayout("");
        card.setContentType("9995");
        item(CategoryFragment.instance, 0).findViewById(R.id.rlay_poster).performClick();
        // The player starts only after an asynchronous stream lookup, so its intent is awaited
        // with a peek before it is taken.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoExampleActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(1, player.requestCode);
        // Only the end of the URL is checked because the port differs per run.
        assertTrue(PlayerParams.mediaUrl.endsWith("/media/f2_hd.m3u8"));
        ActivityController<VideoExampleActivity> playing = Robolectric.buildActivity(VideoExampleActivity.class, player.intent).setup();
        assertEquals("Paper Moons", VideoExampleActivityTest.glue(playing.get()).getMediaTitle());
        // Shut down here, since this class has no closePlayer to do it.
        playing.pause().stop().destroy();
    }

    @Test
    public void aQueryShowsItsResultsInRowsThatOpenAndANonMatchShowsNone() throws Exception {
        SearchFragment.setContentType("54");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchFragment search = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.search_fragment);
        ObjectAdapter rows = search.getResultsAdapter();

        // ER matches three cards, which fill one row headed 1 - 3 under the six-per-row grouping.
        search.setSearchQuery("ER", false);
        waitFor(() -> rows.size() == 1 && ((ListRow) rows.get(0)).getAdapter().size() == 3);
        assertEquals("1 - 3", ((ListRow) rows.get(0)).getHeaderItem().getName());
        // Card views bind after the adapter fills, so the poster view is awaited before the click.
        waitFor(() -> activity.findViewById(R.id.rlay_poster) != null);
        activity.findViewById(R.id.rlay_poster).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A query with no match must empty the rows rather than keep the earlier results.
        search.setSearchQuery("zzz", false);
        waitFor(() -> rows.size() == 0);
    }
}
