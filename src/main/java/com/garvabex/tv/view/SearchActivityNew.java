/*
 * Runs a TV search screen. The user either types a query on an on-screen letter grid or picks an
 * entry from a category or year list, and the matching cards appear in a five-column results grid.
 * onCreate builds one shared ApiRequest, and setupGrids fills the keyboards and starts the first
 * list load. Key presses and grid picks go through handleItemSelected, which cancels the previous
 * search, rewrites the shared request and starts a ContentLoader whose result replaces the results
 * adapter. handleKeyEvent moves focus by hand between the five grids at their edges, and
 * focusedView remembers where Left should return to when it leaves the results.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.widget.VerticalGridView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.api.client.model.ApiResponse;
import com.api.client.model.CategoryItem;
import com.api.client.model.SeriesInfo;
import com.api.client.request.ApiRequest;
import com.api.client.task.ContentLoader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvabex.tv.R;
import com.garvabex.tv.adapter.CardAdapter;
import com.garvabex.tv.adapter.CategoryAdapter;
import com.garvabex.tv.adapter.FilterAdapter;
import com.garvabex.tv.adapter.KeyboardAdapter;

public class SearchActivityNew extends CommonActivity {

    /**
     * The latest search of this screen, which a newer one cancels.
     */
    AsyncTask searchTask;
    VerticalGridView mainGrid;
    VerticalGridView searchGrid;
    VerticalGridView searchControlGrid;
    VerticalGridView sectionGrid;
    VerticalGridView categoryGrid;
    CategoryAdapter categoryAdapter;
    /**
     * Control keys: selecting "." appends a space and "-" deletes the last character (see
     * handleItemSelected).
     */
    String symbolsKeys = ".-";
    /**
     * Keys of the letter grid and the only characters onKeyDown routes into the search text; 36
     * keys in rows of lettersPerRow give 6 full rows.
     */
    String lettersKeys = "abcdefghijklmnopqrstuvwxyz1234567890";
    KeyboardAdapter keyboardSymbolsAdapter;
    KeyboardAdapter keyboardLettersAdapter;
    /**
     * Column count of the letter grid, also used by handleKeyEvent to find its edges: index 5 is
     * the right edge of row one and index 6 starts row two.
     */
    int lettersPerRow = 6;
    /**
     * Columns of the results grid; handleKeyEvent treats positions 0, 5, 10 and so on as its left
     * edge.
     */
    int columnsCount = 5;
    /**
     * View that had focus when Right moved into the results, so Left from the first results column
     * can give focus back to it.
     */
    View focusedView;
    ApiRequest searchRequest;
    TextView searchText;
    /**
     * Category to search on open, read from the idgenre extra; 0 opens the list without searching.
     */
    int genreId = 0;
    /**
     * Which list loadCategory asks for: 0 after picking "category", -1 after picking "year". It is
     * sent as the category of a list request and as the filter type of a category search.
     */
    int filterType = 0;
    CardAdapter cardsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id is assigned before super.onCreate, and every view lookup below comes after
        // that call.
        layoutResId = R.layout.search_activity_layout;
        super.onCreate(savedInstanceState);

        searchGrid = findViewById(R.id.search_grid);
        searchControlGrid = findViewById(R.id.search_ctrl_grid);
        categoryGrid = findViewById(R.id.category_grid);
        mainGrid = findViewById(R.id.main_grid);
        sectionGrid = findViewById(R.id.search_section_grid);
        mainGrid.setNumColumns(columnsCount);
        searchText = findViewById(R.id.text_busqueda);
        dateView = findViewById(R.id.completeDate);
        // Read before setupGrids, which passes it on to loadCategory.
        genreId = getIntent().getIntExtra("idgenre", 0);

        // One request object is reused and changed by every load, so each load must set the
        // category, filter type and query it relies on. Each load sends a copy of it, so a later
        // change can't reach a load still running.
        searchRequest = new ApiRequest();
        // sourceId is set once here; no load below changes it.
        searchRequest.setIdOpt(sourceId);
        // Must run after the views and searchRequest exist, since it ends by starting the first
        // list load.
        setupGrids();
    }

    /**
     * Loads the category or year list for filterType. When id > 0 it also searches that category
     * and focuses its row.
     */
    private void loadCategory(final int id) {
        // Empties the old list at once, so stale rows are not shown while the new load runs.
        if (categoryAdapter != null) {
            categoryAdapter.clear();
        }

        // A list load sends the filter type as its category and an empty query.
        searchRequest.setCategory(String.valueOf(filterType));
        searchRequest.setQuery("");

        AsyncTask categoryTask = new ContentLoader(new ContentLoader.Listener() {
            @Override
            public void onResult(ApiResponse response) {
                // On null data the emptied list stays as it is.
                if (response.getData() == null) return;
                categoryAdapter = new CategoryAdapter();
                categoryAdapter.setData(response.getData());
                categoryGrid.setAdapter(categoryAdapter);

                // id > 0 only on the first load from the idgenre extra; the filter picks pass 0.
                if (id > 0) {
                    // Starts the category search through the same path as a user pick, then looks
                    // for the list row to focus.
                    handleItemSelected(new CategoryItem(id));
                    try {
                        for (int i = 0; i < response.getData().length; i++) {
                            // A row matches when its first card's category id equals id; rows with
                            // no cards are skipped. E.g. with id 12, the row whose cards[0] has
                            // category 12 is selected and focused.
                            if (response.getData()[i].getCards().length > 0 && response.getData()[i].getCards()[0].getIdCategoria() == id) {
                                categoryGrid.setSelectedPosition(i);
                                categoryGrid.setSelected(true);
                                categoryGrid.requestFocus();
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure while looking for the row is only logged; the search started
                        // above goes on.
                        Log.d("TAG", ex.toString());
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                showError(code, error);
            }
        }, this);

        // This task is not stored in searchTask, so cancelSearch has no effect on a list load.
        categoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ObjectMapper().convertValue(searchRequest, ApiRequest.class));
    }

    /**
     * Builds the two keyboard grids and the filter grid, then loads the list for genreId. Runs
     * once, from onCreate.
     */
    private void setupGrids() {

        keyboardLettersAdapter = new KeyboardAdapter();
        keyboardLettersAdapter.setKeys(lettersKeys);

        keyboardSymbolsAdapter = new KeyboardAdapter();
        keyboardSymbolsAdapter.setKeys(symbolsKeys);

        searchGrid.setNumColumns(lettersPerRow);
        searchGrid.setAdapter(keyboardLettersAdapter);

        // Two columns for the two control keys, so they sit in one row.
        searchControlGrid.setNumColumns(2);
        searchControlGrid.setAdapter(keyboardSymbolsAdapter);

        sectionGrid.setNumColumns(2);

        FilterAdapter filterAdapter = new FilterAdapter();
        sectionGrid.setAdapter(filterAdapter);

        loadCategory(genreId);
    }

    /**
     * Cancels searchTask only while it is RUNNING; a task that is pending or finished is left
     * alone and the field keeps it.
     */
    private void cancelSearch() {
        if (searchTask == null || searchTask.getStatus() != AsyncTask.Status.RUNNING) return;

        searchTask.cancel(true);
        searchTask = null;
    }

    /**
     * Stores the task in searchTask so the next selection can cancel it. Only the cards of the
     * first row of the response are shown; an empty data array gives an empty grid, and null data
     * leaves the old results.
     */
    private void loadSearchResults(final ApiRequest request) {
        searchTask = new ContentLoader(new ContentLoader.Listener() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.getData() == null) return;
                cardsAdapter = new CardAdapter();
                cardsAdapter.setCards(response.getData().length > 0 ? response.getData()[0].getCards() : new SeriesInfo[0]);
                mainGrid.setAdapter(cardsAdapter);
            }

            @Override
            public void onError(int code, String error) {showError(code, error);}
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ObjectMapper().convertValue(request, ApiRequest.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getUnicodeChar gives the typed character for this event; a key with no character gives
        // 0, which is not among lettersKeys.
        String letter = String.valueOf((char)event.getUnicodeChar());
        int keyIndex = lettersKeys.indexOf(letter);
        // Only letters and digits in lettersKeys go to handleItemSelected; any other key, or one
        // the handler does not take, falls through to the base class.
        if (keyIndex >= 0) {
            if (handleItemSelected(letter)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleItemSelected(Object item) {
        // The base class gets the first chance; only items it does not take reach the code below.
        if (super.handleItemSelected(item)) return true;
        // Every selection this class handles drops the running search first, including keys that
        // leave the text under three characters.
        cancelSearch();
        if (item instanceof CategoryItem) {
            // A category search: the category id goes in, the current filterType is the filter and
            // the query is cleared.
            searchRequest.setCategory(String.valueOf(((CategoryItem)item).getIdCategoria()));
            searchRequest.setFilterType(String.valueOf(filterType));
            searchRequest.setQuery("");
            loadSearchResults(searchRequest);

        } else if (item instanceof String) {
            switch ((String)item) {
                // Switches the list and marks the pressed filter, then returns before the length
                // check so no text search starts.
                case "category":
                    filterType = 0;
                    loadCategory(0);
                    ((FilterAdapter) sectionGrid.getAdapter()).setSelected((String) item);
                    return true;
                // Same as "category", with the year list.
                case "year":
                    filterType = -1;
                    loadCategory(0);
                    ((FilterAdapter) sectionGrid.getAdapter()).setSelected((String) item);
                    return true;
                case ".":
                    searchText.append(" ");
                    break;
                case "-":
                    // Removes the last character, if any: "ABC" becomes "AB".
                    if (searchText.getText().length() > 0) searchText.setText(searchText.getText().toString().substring(0, searchText.getText().length() - 1));
                    break;
                default:
                    // Letters are shown and sent in upper case.
                    searchText.append(((String)item).toUpperCase());
                    break;
            }
            // A text search needs at least three characters: typing a, b gives "AB" and no search;
            // c then gives "ABC" and a search for it, with category and filter type cleared. A
            // space counts toward the three.
            if (searchText.length() >= 3) {
                searchRequest.setCategory("");
                searchRequest.setFilterType("");
                searchRequest.setQuery(String.valueOf(searchText.getText()));
                loadSearchResults(searchRequest);
            }
        } else {
            // Items of other types are not handled here.
            return false;
        }
        return true;
    }

    @Override
    public Boolean handleKeyEvent(int keyCode, KeyEvent event, Object rowData) {
        if (super.handleKeyEvent(keyCode, event, rowData)) return true;

        // keyCode names the grid the key came from, per the label on each case; event carries the
        // actual key.
        switch (keyCode) {
            case 5: //categories
                int selectedCategory = categoryGrid.getSelectedPosition();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right moves to the results only if any are shown, and is consumed either
                        // way, so focus stays put when there are none.
                        if (mainGrid.getChildCount() > 0) {
                            focusedView = getCurrentFocus();
                            mainGrid.requestFocus();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from the top row goes to the filter grid; elsewhere Up is not
                        // consumed here.
                        if (selectedCategory == 0) {
                            sectionGrid.requestFocus();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return false;
                }
                break;
            case 7: //letters keyboard
                if (lettersKeys == null || lettersKeys.length() == 0) return false;
                int selectedLetterOption = searchGrid.getSelectedPosition();
                // Row count, rounded up: 36 keys / 6 = 6 with remainder 0, so 6 rows.
                double rows = lettersKeys.length() / lettersPerRow + (lettersKeys.length() % lettersPerRow == 0 ? 0 : 1);
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right from the last column, e.g. index 5, 11 or 35, moves to the
                        // results.
                        if (selectedLetterOption % lettersPerRow == lettersPerRow - 1) {
                            if (mainGrid.getChildCount() > 0) {
                                focusedView = getCurrentFocus();
                                mainGrid.requestFocus();
                            }
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left is consumed only at the first column, so focus cannot leave the
                        // keyboard sideways there.
                        return selectedLetterOption % lettersPerRow == 0;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from the first row (indexes 0 to 5) goes to the symbol keys.
                        if (selectedLetterOption < lettersPerRow) {
                            searchControlGrid.requestFocus();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down from the last row goes to the filter grid: with 6 rows, that is
                        // index 30 and above.
                        if (selectedLetterOption >= lettersPerRow * (rows - 1)) {
                            sectionGrid.requestFocus();
                            return true;
                        }
                        return false;
                }
                break;
            case 8: //symbols keyboard
                if (symbolsKeys == null || symbolsKeys.length() == 0) return false;
                int selectedSymbolOption = searchControlGrid.getSelectedPosition();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Index 1 is the right-hand key of the two.
                        if (selectedSymbolOption == 1) {
                            if (mainGrid.getChildCount() > 0) {
                                focusedView = getCurrentFocus();
                                mainGrid.requestFocus();
                            }
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return selectedSymbolOption == 0;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up is always consumed here.
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        searchGrid.requestFocus();
                        return true;
                }
                break;
            case 11: //filter keyboard
                int selectedFilterOption = sectionGrid.getSelectedPosition();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (selectedFilterOption == 1) {
                            if (mainGrid.getChildCount() > 0) {
                                focusedView = getCurrentFocus();
                                mainGrid.requestFocus();
                            }
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return selectedFilterOption == 0;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up goes to the letter grid, not to the symbol keys.
                        searchGrid.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down reaches the category list only when it has rows, and is consumed in
                        // both cases.
                        if (categoryGrid.getChildCount() > 0) {
                            categoryGrid.requestFocus();
                        }
                        return true;
                }
                break;
            case 12: //results
                int selectedResultOption = mainGrid.getSelectedPosition();
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from the first results column, e.g. position 0, 5 or 10, returns to
                        // the grid that was left; if none was stored, focus stays where it is.
                        if (selectedResultOption % columnsCount == 0) {
                            if (focusedView != null) {
                                focusedView.requestFocus();
                            }
                            return true;
                        }
                        return false;
                }
                break;
        }
        return false;
    }
}
