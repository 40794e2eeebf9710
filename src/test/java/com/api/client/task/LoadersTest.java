/*
 * Drives the content, stream, API and cards loaders against the stub content server and checks
 * what their callbacks deliver. Each loader is started on AsyncTask's thread pool with an
 * activity. Its callback stores the outcome in an AtomicReference, and StubServer.await idles the
 * main looper until that reference is set or ten seconds pass. The StubServer rule runs before
 * each test, so the server is up before any loader is started.
 */
package com.api.client.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.a.a.api.ContentItem;
import com.a.a.model.ApiParams;
import com.api.client.model.ApiResponse;
import com.api.client.model.EpisodeSelection;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.api.client.request.ApiRequest;
import com.api.client.request.SearchRequest;
import com.garvabex.tv.StubServer;
import com.melvarex.task.CardsTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static com.garvabex.tv.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The newer screens' loaders, called as MainActivityNew, SearchActivityNew, SeriesActivity and PlayerActivity2 do. */
@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    @Rule
    public StubServer stub = new StubServer();

    /**
     * Built with setup(), which drives the activity through create, start and resume; the loaders
     * only take it as their context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The result's type depends on the outcome: an ApiResponse from onResult, or the Integer code
     * from onError. The missing-series case compares against 1 this way. If neither callback fires
     * within await's limit, null comes back.
     */
    private Object load(Object request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new ContentLoader(new ContentLoader.Listener() {
            public void onResult(ApiResponse response) { result.set(response); }
            public void onError(int code, String message) { result.set(code); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        return await(result);
    }

    /**
     * onError leaves the reference unset, so a failed lookup only shows as a null return after
     * await's ten-second limit.
     */
    private StreamInfo stream(Object item) throws Exception {
        AtomicReference<StreamInfo> result = new AtomicReference<>();
        new StreamLoader(new StreamLoader.Listener() {
            public void onResult(StreamInfo response) { result.set(response); }
            public void onError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item);
        return await(result);
    }

    @Test
    public void contentLoaderGivesTheMenuCategoriesAndSearches() throws Exception {
        // A SearchRequest with only a user token is the menu call; the test expects categories in
        // getData, a featured item with id 101 and a getNextEpiSec of 20.
        SearchRequest menuRequest = new SearchRequest();
        menuRequest.setUserToken("token");
        ApiResponse menu = (ApiResponse) load(menuRequest);
        assertEquals("Films", menu.getData()[0].getTitle());
        assertEquals("101", menu.getFeaturing().getIdContent());
        assertEquals(20, menu.getNextEpiSec());

        // The same ApiRequest is loaded three times with fields changed in place, so each field
        // set by an earlier step is cleared before the next one.
        ApiRequest search = new ApiRequest();
        search.setIdOpt("54");
        search.setCategory("0");
        search.setQuery("");
        ApiResponse genres = (ApiResponse) load(search);
        assertEquals(3, genres.getData().length);
        assertEquals(13, genres.getData()[1].getCards()[0].getIdCategoria());

        // Category 14 with filter type 0 gives a first data entry holding two cards.
        search.setCategory("14");
        search.setFilterType("0");
        assertEquals(2, ((ApiResponse) load(search)).getData()[0].getCards().length);

        search.setCategory("");
        search.setFilterType("");
        search.setQuery("moon");
        assertEquals("102", ((ApiResponse) load(search)).getData()[0].getCards()[0].getIdContent());
    }

    @Test
    public void seriesSeasonsAndTheirStreams() throws Exception {
        // Content 201 comes back as two data entries. The first card of the second one is the
        // episode checked below.
        ApiRequest request = new ApiRequest();
        request.setIdOpt("9998");
        request.setIdContent("201");
        ApiResponse series = (ApiResponse) load(request);
        assertEquals(2, series.getData().length);
        SeriesInfo episode = series.getData()[1].getCards()[0];
        assertEquals("Thaw", episode.getTitle());
        assertEquals(2, episode.getAllContentLength());
        // The SeriesInfo itself is handed to StreamLoader. Only the URL's end is checked because
        // the base carries the server's free port, which differs per run.
        assertTrue(stream(episode).getUrlMedia().endsWith("/media/s2e1_hd.m3u8"));

        // EpisodeSelection is a second input type StreamLoader accepts; with content 122 and the
        // values 1, 0, 0 it resolves to the f2_uh playlist.
        EpisodeSelection quality = new EpisodeSelection(1, 0, 0);
        quality.setIdContent("122");
        assertTrue(stream(quality).getUrlMedia().endsWith("/media/f2_uh.m3u8"));

        // An unknown content id makes ContentLoader call onError, so load returns the code rather
        // than a response.
        request.setIdContent("missing");
        assertEquals(1, load(request));
    }

    @Test
    public void apiTaskReportsAPositionThatTheEpisodesThenCarry() throws Exception {
        // The Posicion action for content 221 carries 125900 as its data. It is wrapped as the
        // request of an ApiRequest body and sent by ApiTask, whose success string is expected to
        // be OK.
        SearchRequest info = new SearchRequest();
        info.setAction("Posicion");
        info.setContentId("221");
        info.setUserToken("token");
        info.setEnded("");
        info.setData("125900");
        info.setLanguages("~");
        ApiRequest body = new ApiRequest();
        body.setRequest(info);
        AtomicReference<String> result = new AtomicReference<>();
        new ApiTask(new ApiTask.Callback() {
            public void onSuccess(String response) { result.set(response); }
            public void onError(int code, String message) { result.set(message); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, body);
        assertEquals("OK", await(result));

        // The cards request for content 201 then reads the position back. The test expects the
        // 125900 sent above as 125 on the third card, a thousandth with the remainder dropped.
        ApiParams params = new ApiParams();
        params.setRequestType("20");
        params.setContentId("201");
        com.a.a.model.ApiRequest episodes = new com.a.a.model.ApiRequest();
        episodes.setParams(params);
        AtomicReference<ContentItem[]> cards = new AtomicReference<>();
        new CardsTask(new CardsTask.CardsListener() {
            public void onCardsLoaded(ContentItem[] result) { cards.set(result); }
            public void onCardsError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, episodes);
        assertEquals("125", await(cards)[2].getBookmarkPosition());
    }
}
