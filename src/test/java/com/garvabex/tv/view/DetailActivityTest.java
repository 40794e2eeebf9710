/*
 * Drives DetailActivity under Robolectric: each test puts a ContentItem and a source type into
 * static fields of DetailActivity and DetailFragment, builds the activity, idles the main looper,
 * then checks the shown views or the action cards in the adapter of DetailFragment.instance.
 * Helpers fetch a home card through CardsTask from the server the StubServer rule runs, and find a
 * card title in the view tree and click it. The content, the fragment instance and PlayerParams
 * are all static, so each test sets what it needs before building an activity, and actionTypes and
 * action read whichever fragment DetailFragment.instance holds when they are called.
 */
package com.garvabex.tv.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.garvabex.tv.view.LoginActivityTest.text;
import static com.garvabex.tv.view.LoginActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.a.a.api.ActionItem;
import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.player.VideoExampleActivityTest;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.task.CardsTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class DetailActivityTest {
    /**
     * Answers the card, link, favourite and media requests; homeCard and the player tests reach it
     * under stub.server.getBaseUrl().
     */
    @Rule
    public StubServer stub = new StubServer();
    /**
     * Gives leavingThePlayerBringsTheResumeAction a fresh file for the audio it plays.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The stand-in's home card with this id, as MainFragment gets it. */
    static ContentItem homeCard(String id) throws Exception {
        ApiParams params = new ApiParams();
        params.setLimit("10");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        // The task answers through its listener, so the cards come back through this reference,
        // which StubServer.await reads; the error callback leaves it unset.
        AtomicReference<ContentItem[]> result = new AtomicReference<>();
        // A throwaway activity built with setup gives the task its Context, and the thread pool
        // executor lets the test thread block in await while the task runs.
        new CardsTask(new CardsTask.CardsListener() {
            public void onCardsLoaded(ContentItem[] cards) { result.set(cards); }
            public void onCardsError(int code, String message) { }
        }, Robolectric.buildActivity(Activity.class).setup().get()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        // Searches only this one response; the first card with the id wins and a missing id gives
        // null.
        for (ContentItem card : StubServer.await(result)) if (id.equals(card.getIdContent())) return card;
        return null;
    }

    /** Clicks the action card titled title. */
    static void click(DetailActivity activity, String title) {
        // The title TextView sits two levels below the clickable card, so the click goes to its
        // grandparent; a title that is not shown makes find return null and this line throw.
        View card = find(activity.getWindow().getDecorView(), R.id.tv_title, title);
        ((View) card.getParent().getParent()).performClick();
        // Idling runs what the click posted, so callers see its effect on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The TextView with this id that shows text, under view. */
    static View find(View view, int id, String text) {
        // Pre-order depth-first: the view is tested before its children and the first match in
        // child order is returned; any view carrying id is cast to TextView.
        if (view.getId() == id && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fills every field the detail screen reads, for example release date "2019-05-21" shown as
     * year 2019 and length "98" as 1h 38m (98 = 60 + 38); allContent holds id~label pairs split by
     * '/', and bookmark is the resume position a resume action carries.
     */
    static <T extends ContentItem> T film(T item, String id, String allContent, String bookmark) {
        item.setIdContent(id);
        item.setAllContent(allContent);
        item.setIdLayout("rpreview");
        item.setContentType("1");
        item.setGroup("1");
        item.setTitle("The Film");
        item.setReleaseDate("2019-05-21");
        item.setLenght("98");
        item.setRated("PG");
        item.setPlot("A plot.");
        item.setActors("Ann, Bob");
        item.setGenre("Drama");
        item.setStarRating("7");
        item.setBookmarkPosition(bookmark);
        item.setFavorite("0");
        return item;
    }

    /**
     * Both statics are set before the build so the activity created next finds them; the idle lets
     * posted work finish so the action list is complete on return.
     */
    static DetailActivity open(ContentItem item, String sourceType) {
        DetailActivity.sourceType = sourceType;
        DetailFragment.setContent(item);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Types in adapter order; tests compare whole arrays, so adding, dropping or reordering an
     * action changes every expectation below.
     */
    static int[] actionTypes() {
        ObjectAdapter adapter = DetailFragment.instance.getAdapter();
        int[] types = new int[adapter.size()];
        for (int i = 0; i < types.length; i++) types[i] = ((ActionItem) adapter.get(i)).getActionType();
        return types;
    }

    static ActionItem action(int index) {
        return (ActionItem) DetailFragment.instance.getAdapter().get(index);
    }

    @Test
    public void showsTheFilmDetails() {
        // Rating "7" becomes progress 7, "PG" gives clasif a drawable, and a film hides the
        // subtitle line.
        DetailActivity activity = open(film(new ContentItem(), "11", "10~HD/11~SD", "0"), "rpreview");
        assertEquals("The Film", text(activity, R.id.title));
        assertEquals("2019", text(activity, R.id.year));
        assertEquals("1h 38m", text(activity, R.id.duration));
        assertEquals("A plot.", text(activity, R.id.description));
        assertEquals("Ann, Bob", text(activity, R.id.actors));
        assertEquals("Drama", text(activity, R.id.genre));
        assertEquals(7, ((MaterialProgressBar) activity.findViewById(R.id.rating)).getProgress());
        assertNotNull(((ImageView) activity.findViewById(R.id.clasif)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void episodePreviewShowsSeasonAndOrderOfTheSeriesFromHomeOrSearch() {
        // The title comes from the series given to SeasonFragment.setMovie, while the subtitle
        // joins the episode's group 2, order 5 and title into T2:E5-Pilot.
        ContentItem series = film(new ContentItem(), "5", "", "0");
        series.setTitle("The Series");
        SeasonFragment.setMovie(series);
        ContentItem episode = film(new ContentItem(), "51", "51~HD", "0");
        episode.setGroup("2");
        episode.setOrder("5");
        episode.setTitle("Pilot");
        DetailActivity activity = open(episode, "rpreviewepi");
        assertEquals("The Series", text(activity, R.id.title));
        assertEquals("T2:E5-Pilot", text(activity, R.id.subtitle));

        // Once setShow gives a ContentInfo, the title comes from that show instead, here "The
        // Film" set by film().
        SeasonFragment.setShow(film(new ContentInfo(), "5", "", "0"));
        assertEquals("The Film", text(open(episode, "rpreviewepi"), R.id.title));
    }

    @Test
    public void searchResultShowsEverySection() {
        // The item goes in through setItem instead of setContent, and no sourceType is set here.
        DetailFragment.setItem(film(new ContentInfo(), "11", "10~HD", "0"));
        // No idle follows; the asserted views are already filled once setup returns.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals("The Film", text(activity, R.id.title));
        assertEquals("2019", text(activity, R.id.year));
        assertEquals("Drama", text(activity, R.id.genre));
        for (int id : new int[]{R.id.info, R.id.rlay_rating, R.id.extra, R.id.lin_actors, R.id.lin_genre}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void oneActionPerQualityAndResumeOnlyForTheBookmarkedOne() {
        // Bookmark 125 on content 11, the SD entry: a type 2 action at index 1 carries SD and
        // position 125, followed by one type 1 action per quality in allContent order and then the
        // type 3 action.
        open(film(new ContentItem(), "11", "10~HD/11~SD", "125"), "rpreview");
        assertArrayEquals(new int[]{0, 2, 1, 1, 3, 0}, actionTypes());
        assertEquals("SD", action(1).getDescription());
        assertEquals(125, action(1).getNumberValue());
        assertEquals("HD", action(2).getTitle());
        assertEquals("10", action(2).getContentId());

        // Id 12 matches no entry in allContent, so bookmark 125 adds no resume action.
        open(film(new ContentItem(), "12", "10~HD/11~SD", "125"), "rpreview");
        assertArrayEquals(new int[]{0, 1, 1, 3, 0}, actionTypes());
        // Opened from rgridsimple with no bookmark, the list also lacks the type 3 action.
        open(film(new ContentItem(), "11", "10~HD/11~SD", "0"), "rgridsimple");
        assertArrayEquals(new int[]{0, 1, 1, 0}, actionTypes());
    }

    @Test
    public void downReachesEveryQualityAsTheCardsScrollIntoTheSpacersHolder() {
        // Fifteen entries, 1~Q1 to 15~Q15, opened from rgridsimple put the quality actions at
        // positions 1 to 15.
        open(film(new ContentItem(), "11", IntStream.rangeClosed(1, 15).mapToObj(i -> i + "~Q" + i).collect(Collectors.joining("/")), "0"), "rgridsimple");
        VerticalGridView grid = (VerticalGridView) DetailFragment.instance.getView().findViewById(androidx.leanback.R.id.browse_grid);
        grid.requestFocus();
        // Each DOWN must move the selection by exactly one; the 200 ms idle lets the grid settle
        // so the next focus search starts from the newly selected card.
        for (int position = 2; position <= 15; position++) {
            grid.findFocus().focusSearch(View.FOCUS_DOWN).requestFocus();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(position, grid.getSelectedPosition());
        }
    }

    @Test
    public void choosingAQualityFetchesItsLinkAndStartsThePlayer() throws Exception {
        ContentItem film = homeCard("101");
        DetailActivity detail = open(film, "rpreview");
        // Choosing SD fetches its link over the network, so the player start is waited for rather
        // than checked at once.
        click(detail, "SD");
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // The player is started for a result with request code 1, and PlayerParams holds the
        // fetched SD link, content id 112, an empty subtitle URL and the card itself.
        assertEquals(1, request.requestCode);
        assertEquals(VideoExampleActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(stub.server.getBaseUrl() + "/media/f1_sd.mp4", PlayerParams.mediaUrl);
        assertEquals("112", PlayerParams.contentId);
        assertEquals("", PlayerParams.subtitleUrl);
        assertEquals(film, PlayerParams.movie);
        // This card has no bookmark, so playback starts at second 0.
        assertEquals(0, VideoExampleActivity.resumePositionSec);
    }

    @Test
    public void favouriteGoesToTheServerAndFlipsItsLabel() throws Exception {
        // The favourite action sits at index 3; its number value holds the state, 1 after adding
        // and 0 after removing, and its title switches between the two strings.
        DetailActivity detail = open(homeCard("101"), "rpreview");
        click(detail, detail.getString(R.string.add_favorite));
        waitFor(() -> action(3).getNumberValue() == 1);
        assertEquals(detail.getString(R.string.delete_favorite), action(3).getTitle());
        // Fetching the card again shows the server stored the change.
        assertEquals("1", homeCard("101").getFavorite());
        click(detail, detail.getString(R.string.delete_favorite));
        waitFor(() -> action(3).getNumberValue() == 0);
        assertEquals(detail.getString(R.string.add_favorite), action(3).getTitle());
        assertEquals("0", homeCard("101").getFavorite());
    }

    @Test
    public void leavingThePlayerBringsTheResumeAction() throws Exception {
        DetailActivity detail = open(homeCard("101"), "rpreview");
        // Card 101 has no bookmark yet, so no type 2 action.
        assertArrayEquals(new int[]{0, 1, 1, 3, 0}, actionTypes());
        // playVideo reads these statics, so they are set first: an audio file made by
        // VideoExampleActivityTest.wav, no subtitles, start at 0.
        DetailFragment.mediaUrl = VideoExampleActivityTest.wav(folder.newFile("film.wav"));
        DetailFragment.subtitleUrl = "";
        VideoExampleActivity.resumePositionSec = 0;
        DetailFragment.instance.playVideo("111", "9999");
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // The player is built from the intent the detail screen started.
        ActivityController<VideoExampleActivity> controller = Robolectric.buildActivity(VideoExampleActivity.class, request.intent).setup();
        VideoExampleActivity player = controller.get();
        waitFor(() -> VideoExampleActivityTest.glue(player).isPlaying());
        VideoExampleActivityTest.fastForward(VideoExampleActivityTest.glue(player));
        player.finish();
        controller.pause().stop().destroy();
        assertEquals("10", PlayerParams.bookmarkPosition);
        // RESULT_OK rebuilds the actions from bookmark "10" saved by the player: a resume action
        // at index 1 with position 10, naming HD.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new int[]{0, 2, 1, 1, 3, 0}, actionTypes());
        assertEquals(10, action(1).getNumberValue());
        assertEquals("HD", action(1).getDescription());
    }
}
