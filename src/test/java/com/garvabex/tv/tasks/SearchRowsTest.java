/*
 * Checks ProcessSearchTask.groupCards, which splits search results into ListRows of at most six
 * cards, each headed by the one-based first and last positions it holds.
 */
package com.garvabex.tv.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.leanback.widget.ListRow;

import com.a.a.api.ContentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rule the search screen rests on: results in rows of six, headed by their "first - last" range. */
@RunWith(RobolectricTestRunner.class)
public class SearchRowsTest {

    @Test
    public void resultsGoInRowsOfSixAndTheRestInALastShortRow() {
        ContentInfo[] cards = new ContentInfo[13];
        for (int i = 0; i < cards.length; i++)
            cards[i] = new ContentInfo();

        // Only groupCards is called, so the task built here never runs.
        List<ListRow> rows = new ProcessSearchTask(null).groupCards(cards);

        // The 13 cards give 1 - 6 and 7 - 12, then a short row 13 - 13 holding one card.
        assertEquals(3, rows.size());
        assertEquals("1 - 6", rows.get(0).getHeaderItem().getName());
        assertEquals("7 - 12", rows.get(1).getHeaderItem().getName());
        assertEquals("13 - 13", rows.get(2).getHeaderItem().getName());
        assertEquals(6, rows.get(1).getAdapter().size());
        assertEquals(1, rows.get(2).getAdapter().size());
        // Six cards fill exactly one row with no empty row after it, and an empty array gives no
        // rows. The six-element array holds only nulls.
        assertEquals(1, new ProcessSearchTask(null).groupCards(new ContentInfo[6]).size());
        assertTrue(new ProcessSearchTask(null).groupCards(new ContentInfo[0]).isEmpty());
    }
}
