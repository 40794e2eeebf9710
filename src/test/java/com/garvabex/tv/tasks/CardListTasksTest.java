/*
 * Runs SeasonsTask on four episodes in two seasons and checks the four-element list it returns:
 * season labels, the episodes, and two numbers tied to the bookmark. The callback stores the list,
 * and StubServer.await idles the main looper until it arrives.
 */
package com.garvabex.tv.tasks;

import android.os.AsyncTask;

import com.a.a.api.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.garvabex.tv.StubServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The task that turns loaded episodes into seasons, started with the array as SeasonFragmentLabel does. */
@RunWith(RobolectricTestRunner.class)
public class CardListTasksTest {

    /**
     * Only the description, which the task reads as the season name, and the bookmark position are
     * set.
     */
    private static ContentItem episode(String season, String bookmark) {
        ContentItem item = new ContentItem();
        item.setDescription(season);
        item.setBookmarkPosition(bookmark);
        return item;
    }

    @Test
    public void seasonsTaskLabelsEachSeasonWithItsEpisodeRangeAndFindsTheBookmark() throws Exception {
        ContentItem[] cards = {episode("Season 1", "0"), episode("Season 1", "0"), episode("Season 2", "300"), episode("Season 2", "0")};
        AtomicReference<List<Object>> result = new AtomicReference<>();
        new SeasonsTask(new SeasonsTask.SeasonsCallback() {
            public void onSuccess(List<Object> list) { result.set(list); }
            public void onError(String message) { }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cards);
        List<Object> seasons = await(result);
        // Each label is the season name followed by #div# and episode indexes: Season 1 lists 0
        // and 1, but Season 2 lists only 2.
        assertArrayEquals(new CharSequence[]{"Season 1#div#0#div#1", "Season 2#div#2"}, (CharSequence[]) seasons.get(0));
        // The fourth episode's col is 3, its place in the flat array.
        assertEquals(3, ((ContentItem[]) seasons.get(1))[3].col);
        // The 2 and 1 expected here equal the index of the one episode bookmarked at 300 and the
        // index of its season.
        assertEquals(2, seasons.get(2));
        assertEquals(1, seasons.get(3));
    }
}
