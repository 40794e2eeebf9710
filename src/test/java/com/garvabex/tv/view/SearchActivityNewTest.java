/*
 * Drives SearchActivityNew under Robolectric by clicking on-screen keys, filter tabs and category
 * items, then reading the titles that land in the results grid. start builds the activity with a
 * genre extra and waits for the category grid to fill. The helpers all read the search field that
 * start sets, so start must run first in every test. waitFor and key come from
 * MainActivityNewTest.
 */
package com.garvabex.tv.view;

import static com.garvabex.tv.view.MainActivityNewTest.key;
import static com.garvabex.tv.view.MainActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityNewTest {

    /**
     * The rule gives each test its own StubServer instance.
     */
    @Rule
    public StubServer stub = new StubServer();

    SearchActivityNew search;

    /**
     * The genre id travels as the "idgenre" extra, and setup() takes the activity through create,
     * start and resume. Waiting for categoryGrid to have children ensures the first list has
     * arrived before any click.
     */
    void start(int genre) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivityNew.class).putExtra("idgenre", genre);
        search = Robolectric.buildActivity(SearchActivityNew.class, intent).setup().get();
        waitFor(() -> search.categoryGrid.getChildCount() > 0);
    }

    /**
     * Scans only the children currently attached to the grid and matches the R.id.title text
     * exactly. An item scrolled out of view, or a label with different case, is not found, and the
     * test fails with an AssertionError naming the label.
     */
    View item(VerticalGridView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(label))
                return grid.getChildAt(i);
        throw new AssertionError("no item " + label);
    }

    /**
     * Each character picks its grid: '.' and '-' live on searchControlGrid and everything else on
     * searchGrid, found by its one-character label. So type("qu.") clicks q, u and then the '.'
     * control key.
     */
    void type(String keys) {
        for (char c : keys.toCharArray())
            item(".-".indexOf(c) >= 0 ? search.searchControlGrid : search.searchGrid, String.valueOf(c)).performClick();
    }

    /**
     * Appends a ';' after each attached result's title, so one result gives "Quiet Harbour;" and
     * none gives an empty string.
     */
    String results() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < search.mainGrid.getChildCount(); i++)
            titles.append(((TextView) search.mainGrid.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
        return titles.toString();
    }

    /**
     * An adapter must exist first, so a grid that was never filled never matches, not even an
     * expected "". Once a search has set an adapter, an emptied grid matches "".
     */
    void waitForResults(String expected) throws InterruptedException {
        waitFor(() -> search.mainGrid.getAdapter() != null && results().equals(expected));
    }

    @Test
    public void keysTypeUpperCaseAndThreeCharactersSearch() throws InterruptedException {
        start(0);
        // As the asserts show, '.' appends a space, '-' removes the last character, and letters
        // appear upper case.
        type("qu.");
        assertEquals("QU ", search.searchText.getText().toString());
        type("-");
        assertEquals("QU", search.searchText.getText().toString());
        // Two characters do not search yet, so the adapter stays null; the third letter starts the
        // query.
        assertNull(search.mainGrid.getAdapter());
        type("i");
        waitForResults("Quiet Harbour;");
        assertEquals(5, search.columnsCount);
        // Hardware letter keys go through onKeyDown too, which returns true when it consumes the
        // key and appends the letter, giving "QUIE".
        assertTrue(search.onKeyDown(KeyEvent.KEYCODE_E, key(KeyEvent.KEYCODE_E)));
        assertEquals("QUIE", search.searchText.getText().toString());
        // No results empty the grid.
        type("z");
        waitForResults("");
    }

    @Test
    public void filterTabsLoadTheirListsAndAChoiceItsResults() throws InterruptedException {
        // With a genre id, the activity selects that category (here position 1) and loads its
        // results without any typing.
        start(13);
        waitForResults("Paper Moons;");
        assertEquals(1, search.categoryGrid.getSelectedPosition());

        // Clicking "Years" replaces the category list. The wait for an item count of 4 shows the
        // new list has loaded before "2017" is picked.
        item(search.sectionGrid, "Years").performClick();
        waitFor(() -> search.categoryAdapter.getItemCount() == 4);
        assertTrue(item(search.sectionGrid, "Years").isSelected());
        item(search.categoryGrid, "2017").performClick();
        waitForResults("Quiet Harbour;");
    }

    @Test
    public void gridEdgesMoveFocusBetweenKeyboardTabsAndResults() throws InterruptedException {
        start(0);
        type("qui");
        waitForResults("Quiet Harbour;");
        // The indices fit a keyboard six columns wide: 6 starts the second row, 11 ends it, 3 is
        // in the first row and 30 in the last. DPAD_LEFT is consumed at the left edge, while from
        // 7 it passes on unhandled.
        View left = search.searchGrid.getChildAt(6);
        left.requestFocus();
        assertTrue(left.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT)));
        View inner = search.searchGrid.getChildAt(7);
        inner.requestFocus();
        assertFalse(inner.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT)));

        View top = search.searchGrid.getChildAt(3);
        top.requestFocus();
        // Up from the top row moves focus into the control keys.
        assertTrue(top.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_UP)));
        assertTrue(search.searchControlGrid.hasFocus());

        View bottom = search.searchGrid.getChildAt(30);
        bottom.requestFocus();
        // Down from the bottom row lands on the section tabs.
        assertTrue(bottom.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(search.sectionGrid.hasFocus());

        View right = search.searchGrid.getChildAt(11);
        right.requestFocus();
        // Robolectric keeps the activity's current focus apart from the views'.
        shadowOf(search).setCurrentFocus(right);
        assertTrue(right.dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(search.mainGrid.hasFocus());
        // Left from a result returns focus to the exact key that moved right, which is checked
        // through getCurrentFocus.
        assertTrue(search.mainGrid.getFocusedChild().dispatchKeyEvent(key(KeyEvent.KEYCODE_DPAD_LEFT)));
        assertEquals(right, search.getCurrentFocus());
    }
}
