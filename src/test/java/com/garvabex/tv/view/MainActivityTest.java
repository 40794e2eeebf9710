/*
 * Tests the home screen built on a leanback browse fragment, reading its rows through
 * MainFragment's static instance once the server's rows have loaded. start builds the activity and
 * polls until that adapter exists, and leave tears the controller down after each test so the next
 * build starts fresh. Card clicks are made through a CardPresenter bound to the item, so the
 * routing under test is what the presenter's click handling does, and static fields on the target
 * screens show what each click handed over. One test stops the server before building to reach the
 * error path.
 */
package com.garvabex.tv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;
import com.garvabex.tv.presenter.CardPresenter;
import com.garvabex.tv.util.AppUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import static com.garvabex.tv.view.LoginActivityTest.text;
import static com.garvabex.tv.view.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen behind the activation check, against the stand-in's home rows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule public StubServer stub = new StubServer();
    /**
     * Kept in a field so leave can tear down whatever a test built, including the controller in
     * the error test, which does not go through start.
     */
    ActivityController<MainActivity> controller;

    MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls until the fragment's adapter exists; the boolean result is not asserted here.
        waitFor(() -> rows() != null);
        return controller.get();
    }

    /**
     * Assumes the fragment's adapter is an ArrayObjectAdapter of ListRows, whose own adapters hold
     * ContentItems, as card relies on.
     */
    static ArrayObjectAdapter rows() {
        return (ArrayObjectAdapter) MainFragment.instance.getAdapter();
    }

    static ContentItem card(int row, int col) {
        return (ContentItem) ((ListRow) rows().get(row)).getAdapter().get(col);
    }

    @After
    public void leave() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void homeRowsAreRunsOfEqualGroupWithTheirHeaders() throws Exception {
        MainActivity a = start();
        assertEquals(3, rows().size());
        String[] headers = {"Menu", "Films", "Series"};
        // Expected card counts per row, in the same order as the headers; each row's id must equal
        // its index.
        int[] sizes = {10, 3, 1};
        for (int i = 0; i < 3; i++) {
            ListRow row = (ListRow) rows().get(i);
            assertEquals(headers[i], row.getHeaderItem().getName());
            assertEquals(i, row.getId());
            assertEquals(sizes[i], row.getAdapter().size());
        }
        assertEquals("The River Line", card(1, 0).getTitle());
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(AppUtils.getCurrentTime(), text(a, R.id.date));
    }

    @Test
    public void selectingACardShowsItsInfoBackgroundPositionAndArrows() throws Exception {
        MainActivity a = start();
        MainFragment.instance.setSelectedPosition(1);
        // Title and backdrop are filled after the selection, off the test's thread, so both are
        // polled together.
        assertTrue(waitFor(() -> text(a, R.id.title).equals("The River Line") && a.findViewById(R.id.imgBkg).getBackground() != null));
        assertEquals("2019", text(a, R.id.year));
        assertEquals("98", text(a, R.id.duration));
        assertTrue(text(a, R.id.description).length() > 0 && text(a, R.id.actors).length() > 0 && text(a, R.id.genre).length() > 0);
        assertEquals(4, ((MaterialProgressBar) a.findViewById(R.id.rating)).getProgress());
        assertNotNull(((android.widget.ImageView) a.findViewById(R.id.clasif)).getDrawable());
        // The counter shows the selected card's place in its row, here the first of three films.
        assertEquals("1 of 3", text(a, R.id.txtPosCount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgUp).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgDown).getVisibility());
    }

    /** Clicks a home card's poster, as the row's CardPresenter binds it, and returns the started screen. */
    static Intent click(MainActivity a, ContentItem item) {
        // A fresh presenter and holder on a throwaway FrameLayout parent; binding attaches the
        // click handling to the poster, and unbinding afterwards releases the holder before the
        // started intent is read.
        CardPresenter presenter = new CardPresenter(a);
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(new FrameLayout(a));
        presenter.onBindViewHolder(holder, item);
        holder.view.findViewById(R.id.rlay_poster).performClick();
        presenter.onUnbindViewHolder(holder);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void openingACardSendsItToItsScreen() throws Exception {
        MainActivity a = start();
        // Each route is row, column and expected screen; the item's layout id serves as the
        // failure message so a wrong route names its card.
        Object[][] routes = {
                {0, 0, SearchActivity.class}, {0, 1, ContentCategoriesActivity.class}, {0, 3, ContentCategoriesActivity.class},
                {0, 4, CategoryActivity.class}, {0, 8, LiveActivity.class}, {0, 9, com.garvabex.tv.settings.SettingsExampleActivity.class},
                {2, 0, SeasonActivity.class}, {1, 0, DetailActivity.class}};
        for (Object[] route : routes) {
            ContentItem item = card((Integer) route[0], (Integer) route[1]);
            assertEquals(item.getIdLayout(), ((Class<?>) route[2]).getName(), click(a, item).getComponent().getClassName());
        }
        // These statics were filled by the clicks above and show what each screen was handed.
        assertEquals("54", SearchFragment.contentType);
        assertEquals("53", ContentCategoriesFragment.apiKey);
        assertEquals("12", CategoryFragment.categoryId);
        assertEquals(card(2, 0), SeasonFragment.movie);
        assertEquals(card(1, 0), DetailFragment.currentContent);
        assertEquals("rpreview", DetailActivity.sourceType);
        assertEquals("45", LiveActivity.channelListId);

        ContentItem locked = card(0, 6);
        // The locked card goes to the PIN screen first, with request code 2 and the item kept as
        // pending; feeding back RESULT_OK then opens that item's category screen.
        Intent pin = click(a, locked);
        assertEquals(PasswordActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(locked, PasswordActivity.getPendingMovie());
        assertEquals(2, shadowOf(a).getNextStartedActivityForResult().requestCode);
        shadowOf(a).receiveResult(pin, Activity.RESULT_OK, null);
        assertEquals(CategoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsTheNoConnectionDialog() throws Exception {
        // Stopping the server before the build makes the home request fail, which should end in
        // the no-connection dialog.
        stub.stop();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
    }
}
