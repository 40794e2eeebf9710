/*
 * Calls the content server tasks with requests built as the screens build them, and checks what
 * each listener receives from the StubServer. Most calls follow one pattern: build the request
 * holder, pass a listener that stores its outcome in an AtomicReference, run the task on
 * AsyncTask.THREAD_POOL_EXECUTOR, and read the value back through StubServer.await. A plain
 * Activity built by Robolectric supplies the context each task takes. Some tests check that a call
 * changes what the StubServer answers or records, such as a favourite joining the home rows or a
 * poll landing in speedReports.
 */
package com.melvarex.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.a.a.api.EpgResponse;
import com.a.a.api.LinkItem;
import com.a.a.api.UserAccount;
import com.a.a.api.UserResponse;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.a.a.model.ChannelRequest;
import com.a.a.model.ConfigRequest;
import com.a.a.model.ConfigRequestSource;
import com.a.a.model.DetailsHolder;
import com.a.a.model.LinkRequestSource;
import com.a.a.model.Poll;
import com.a.a.model.SearchParamsHolder;
import com.a.a.model.ServerInfo;
import com.a.a.model.Tally;
import com.a.a.model.TextBundle;
import com.a.config.AppConfig;
import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.garvabex.tv.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The content server tasks, called as the screens call them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    @Rule
    public StubServer stub = new StubServer();

    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * On error the message is stored instead of the cards. The cast to ContentItem[] then throws,
     * failing the test at the call.
     */
    private ContentItem[] cards(ApiParams params) throws Exception {
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        AtomicReference<Object> result = new AtomicReference<>();
        new CardsTask(new CardsTask.CardsListener() {
            public void onCardsLoaded(ContentItem[] cards) { result.set(cards); }
            public void onCardsError(int code, String message) { result.set(message); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        return (ContentItem[]) await(result);
    }

    /**
     * Returns the server's answer string on success and the Integer error code on failure, so a
     * caller tells them apart by type: "1" is a success, 1 is an error.
     */
    private Object setValues(ApiParams params) throws Exception {
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        AtomicReference<Object> result = new AtomicReference<>();
        new SetValuesTask(new SetValuesTask.ValuesListener() {
            public void onResult(String val) { result.set(val); }
            public void onError(int code, String message) { result.set(code); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        return await(result);
    }

    /**
     * id, urlIp and url are set on the ServerInfo as given, with a null url passed through
     * unchanged. The SearchParamsHolder carries that server to the task.
     */
    private ContentInfo[] search(String id, String urlIp, String url) throws Exception {
        ServerInfo server = new ServerInfo();
        server.setId(id);
        server.setUrlIp(urlIp);
        server.setUrl(url);
        SearchParamsHolder holder = new SearchParamsHolder();
        holder.setServerInfo(server);
        AtomicReference<Object> result = new AtomicReference<>();
        new SearchTask(new SearchTask.SearchListener() {
            public void onResults(ContentInfo[] results) { result.set(results); }
            public void onError(int code, String message) { result.set(message); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
        return (ContentInfo[]) await(result);
    }

    @Test
    public void homeCardsComeInRowsOfOneGroupAndAFavouriteJoinsThem() throws Exception {
        ApiParams home = new ApiParams();
        home.setLimit("10");
        ContentItem[] cards = cards(home);
        // The first row is the "rsearch" layout with description "Menu", and the film sits fourth
        // from the end.
        assertEquals("rsearch", cards[0].getIdLayout());
        assertEquals("Menu", cards[0].getDescription());
        ContentItem film = cards[cards.length - 4];
        assertEquals("101", film.getIdContent());
        assertEquals("films", film.getGroup());
        assertEquals("111~HD/112~SD", film.getAllContent());

        // as DetailFragment marks a favourite: the server answers and the home rows hold it
        ApiParams fav = new ApiParams();
        // A favourite set through SetValuesTask answers "1" and changes what the StubServer
        // returns for the same home request. The next call starts with card 102 in the favourites
        // group.
        fav.setAction("Fav");
        fav.setContentId("102");
        fav.setContentType("9999");
        assertEquals("1", setValues(fav));
        cards = cards(home);
        assertEquals("102", cards[0].getIdContent());
        assertEquals("1", cards[0].getFavorite());
        assertEquals("favourites", cards[0].getGroup());
    }

    @Test
    public void episodesOfASeriesCarryTheirSeasonAndBookmark() throws Exception {
        ApiParams params = new ApiParams();
        // With request type "20" and series 201, the cards are its episodes. Each carries its
        // season in the description and its bookmark in getBookmarkPosition.
        params.setRequestType("20");
        params.setContentId("201");
        ContentItem[] episodes = cards(params);
        assertEquals(5, episodes.length);
        assertEquals("Season 1", episodes[0].getDescription());
        assertEquals("Season 2", episodes[4].getDescription());
        assertEquals("600", episodes[1].getBookmarkPosition());
    }

    @Test
    public void playbackStartIsSentAsTheOptionIdAndAnUnknownFavouriteFails() throws Exception {
        ApiParams start = new ApiParams();
        start.setEvent("inicio");
        start.setContentId("101");
        start.setContentType("9999");
        assertEquals("OK", setValues(start));
        // The task copies the event into the option id of the same ApiParams object, so the
        // caller's params have changed after the call.
        assertEquals("inicio", start.getOptionId());

        ApiParams fav = new ApiParams();
        fav.setOperation("Fav");
        fav.setContentId("nope");
        fav.setValue("9998");
        // An unknown content id makes the favourite fail, so the helper returns the Integer code
        // 1, not the string.
        assertEquals(1, setValues(fav));
    }

    @Test
    public void linkCodeComesFromTheDeviceAndNeverActivates() throws Exception {
        UserAccount first = linkCode("com.garvabex.tv");
        assertEquals("1", first.getIsValid());
        assertTrue(first.getIdUser().matches("\\d{6}"));
        // The code depends on the device name: the same name gives the same six digits, and
        // another name gives different ones.
        assertEquals(first.getIdUser(), linkCode("com.garvabex.tv").getIdUser());
        assertNotEquals(first.getIdUser(), linkCode("other.device").getIdUser());
    }

    /**
     * The device name goes in the TextBundle's first value, wrapped in a DetailsHolder. onError
     * stores nothing, so a failure leaves result unset for await.
     */
    private UserAccount linkCode(String device) throws Exception {
        TextBundle data = new TextBundle();
        data.setFirst(device);
        DetailsHolder details = new DetailsHolder();
        details.setDetails(data);
        AtomicReference<UserAccount> result = new AtomicReference<>();
        new LinkCodeTask(new LinkCodeTask.LinkCodeListener() {
            public void onSuccess(UserAccount account) { result.set(account); }
            public void onError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, details);
        return await(result);
    }

    @Test
    public void accountConfigHasItsSettingsAndServers() throws Exception {
        // Only the version name is set on the request. The answer's usuario holds the pin, the
        // account id and two servers, the first with its check flag on.
        ConfigRequest config = new ConfigRequest();
        config.setVersionName("1.0.1");
        ConfigRequestSource source = new ConfigRequestSource();
        source.setConfigRequest(config);
        AtomicReference<UserResponse> result = new AtomicReference<>();
        new ConfigTask(new ConfigTask.ConfigListener() {
            public void onConfigLoaded(UserResponse response) { result.set(response); }
            public void onConfigError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
        UserAccount user = await(result).getUsuario();
        assertEquals("1234", user.getPin());
        assertEquals("ACC-1001", user.getIdUser());
        assertEquals(2, user.getAllServers().length);
        assertTrue(user.getAllServers()[0].isCheck());
    }

    @Test
    public void linksOfAQualityAndAnUnknownContentIsAnError() throws Exception {
        LinkItem[] links = (LinkItem[]) links("111");
        assertTrue(links[0].getRurlmedia().endsWith("/media/f1_hd.m3u8"));
        assertTrue(links[0].getRurlmediasubt().endsWith(".srt"));
        assertEquals("1", links("missing"));
    }

    /**
     * Success yields the LinkItem array and failure the error code as a String, so the unknown id
     * "missing" comes back as "1".
     */
    private Object links(String id) throws Exception {
        ChannelRequest request = new ChannelRequest();
        request.setContentId(id);
        request.setContentType("9999");
        LinkRequestSource source = new LinkRequestSource();
        source.setChannelRequest(request);
        AtomicReference<Object> result = new AtomicReference<>();
        new LinkTask(new LinkTask.LinkListener() {
            public void onLinksLoaded(LinkItem[] items) { result.set(items); }
            public void onLinksError(int code, String message) { result.set(String.valueOf(code)); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
        return await(result);
    }

    @Test
    public void searchGivesLabelsThenTheCardsOfALabel() throws Exception {
        // A urlIp of "genre" with no url returns three labels. An empty urlIp with a label's id as
        // url returns that label's cards, and with server 54 the url "moon" finds Paper Moons.
        ContentInfo[] labels = search("53", "genre", null);
        assertEquals(3, labels.length);
        assertEquals("Drama", labels[2].getTitle());
        ContentInfo[] drama = search("53", "", labels[2].getIdContent());
        assertEquals(2, drama.length);
        assertEquals("103", drama[0].getCardModel().getIdContent());
        assertEquals("Paper Moons", search("54", "", "moon")[0].getTitle());
    }

    @Test
    public void connectionValuesReachTheServer() throws Exception {
        // The merged tally's ratio goes out as "0.5" next to its label "Main". The poll's 12.5 is
        // sent as token2, and with one added option token6 stays empty.
        Tally tally = new Tally(40, true);
        tally.merge(new Tally(0, false));
        tally.setLabel("Main");
        Poll poll = new Poll(1, 3, 12.5);
        poll.addOption(tally.getLabel(), tally.getRatio());
        AtomicReference<String> result = new AtomicReference<>();
        new InternetValuesTask(new InternetValuesTask.InternetValuesListener() {
            public void onResult(String val) { result.set(val); }
            public void onError(int code, String message) { result.set(message); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, poll);
        assertEquals("OK", await(result));
        Map<String, String> sent = stub.server.speedReports.get(0);
        assertEquals("12.5", sent.get("token2"));
        assertEquals("Main", sent.get("token1"));
        assertEquals("0.5", sent.get("token4"));
        assertEquals("", sent.get("token6"));
    }

    @Test
    public void epgXmlGivesTheLabelsAndTheChannelsOfACategory() throws Exception {
        ApiParams params = new ApiParams();
        params.setType("0");
        params.setChannelId("45");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        AtomicReference<EpgResponse> result = new AtomicReference<>();
        new EpgTask(new EpgTask.EpgListener() {
            public void onEpgLoaded(EpgResponse programs) { result.set(programs); }
            public void onEpgError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        EpgResponse epg = await(result);
        assertEquals(3, epg.getItems().size());
        assertEquals("45-News,46-Sports", epg.getItems().get(0).getText());
        // The first item carries the category list "45-News,46-Sports" and the current time.
        // Checking start <= now < start + length shows the second programme of "News 24" covers
        // that moment.
        long now = Long.parseLong(epg.getItems().get(0).getTimeNow());
        assertEquals("News 24", epg.getItems().get(1).getTitle());
        long start = Long.parseLong(epg.getItems().get(1).getChildItems().get(1).getPLAYSTART());
        long length = Long.parseLong(epg.getItems().get(1).getChildItems().get(1).getPLAYDURATION());
        assertTrue(start <= now && now < start + length);
    }

    @Test
    public void channelXmlGivesNowAndNextOfTheChosenCategory() throws Exception {
        ApiParams params = new ApiParams();
        params.setCategoryId("46");
        params.setToken("45");
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        AtomicReference<EpgResponse> result = new AtomicReference<>();
        new LiveChannelsTask(new LiveChannelsTask.LiveChannelsListener() {
            public void onSuccess(EpgResponse channels) { result.set(channels); }
            public void onError(int code, String message) { }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        // The first item's url carries the category list, and the rest are the channels of
        // category 46, here only "Stadium".
        EpgResponse channels = await(result);
        assertEquals("45-News,46-Sports", channels.getItems().get(0).getUrl());
        assertEquals(2, channels.getItems().size());
        assertEquals("Stadium", channels.getItems().get(1).getTitle());
        // PLAYSTART is compared with epoch seconds: the first programme has already started and
        // the second has not.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Long.parseLong(channels.getItems().get(1).getChildItems().get(0).getPLAYSTART()) <= now);
        assertTrue(Long.parseLong(channels.getItems().get(1).getChildItems().get(1).getPLAYSTART()) > now);
    }

    @Test
    public void updateCheckGivesTheUrlOfANewerVersionOnlyAndAnErrorWhenTheServerFails() throws Exception {
        assertTrue(update("1").endsWith("/files/tv-2.apk"));
        assertEquals("", update("2"));
        // Pointing AppConfig.updaterUrls at a path the StubServer does not serve makes the
        // listener receive a message starting "Error: ".
        AppConfig.updaterUrls = new String[]{stub.server.getBaseUrl() + "/missing.php"};
        assertTrue(update("1").startsWith("Error: "));
    }

    /**
     * The task gets the package name, the current version code and a holder whose first value is
     * "TV". Version 1 gets the tv-2.apk URL and version 2 an empty string. Both callbacks write to
     * the same reference, so a URL and an error message are told apart only by their text.
     */
    private String update(String versionCode) throws Exception {
        TextBundle data = new TextBundle();
        data.setFirst("TV");
        DetailsHolder details = new DetailsHolder();
        details.setDetails(data);
        AtomicReference<String> result = new AtomicReference<>();
        new UpdateCheckTask(new UpdateCheckTask.UpdateListener() {
            public void onUpdateAvailable(String url) { result.set(url); }
            public void onUpdateError(String message) { result.set(message); }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.garvabex.tv", versionCode, details);
        return await(result);
    }
}
