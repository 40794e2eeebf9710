/*
 * Shows content cards as rows on a Leanback browse screen with the side headers hidden, and uses
 * the current selection to drive the host MainActivity's info panel, background image, position
 * counter and row arrows. loadRows fetches items through CardsTask, passes them to
 * RetrieveCardsTask and installs the row adapter that task returns. Selecting a ContentItem stores
 * it in the static currentMovie and schedules updateBackground 300 ms later on a Timer.
 * updateBackground shows the item's info and loads its HD background with Glide. Every callback
 * reaches the activity through the static MainActivity.instance without a null check, so that
 * field must be set before rows load or items are selected.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.api.ContentItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.task.CardsTask;
import com.garvabex.tv.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.background.BackgroundHelper;
import com.garvabex.tv.tasks.RetrieveCardsTask;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BrowseFragment {
    private ArrayObjectAdapter rowsAdapter;
    private static final String TAG = "MainFragment";
    private static BackgroundHelper helper;
    /**
     * Set in onCreate, so it refers to the most recently created fragment.
     */
    public static MainFragment instance;
    /**
     * Shared by the selection listener, the delayed timer task and the Glide callbacks. A null
     * value makes updateBackground do nothing, and loadRows resets it to null before each fetch.
     */
    static ContentItem currentMovie;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        helper = new BackgroundHelper(getActivity());
        setupUi();
        setupSelectionListener();
    }

    private void setupUi() {
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(AppUtils.getColor(getActivity(), R.color.black));
        setSearchAffordanceColor(AppUtils.getColor(getActivity(), R.color.white));
    }

    public void loadRows() {
        // Loads only when there is no adapter yet or its size() returns 0, so repeated calls leave
        // already loaded rows in place.
        if (rowsAdapter==null || rowsAdapter.size()==0) {
            MainActivity.instance.showLoading();
            MainActivity.instance.clearInfo();
            currentMovie = null;

            // This empty adapter is never passed to setAdapter. onSuccess replaces it with the
            // loaded one, and until then its size() stays 0.
            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

            ApiParams params = new ApiParams();
            ApiRequest apiRequest = new ApiRequest();
            params.setLimit("10");
            apiRequest.setParams(params);

            CardsTask.CardsListener cardsListener = new CardsTask.CardsListener() {
                @Override
                public void onCardsError(int httpCode, String message) {
                    // CardsTask failures go to the dialog with their HTTP code and message.
                    MainActivity.instance.showNoInternetDialog(httpCode, message);
                }

                @Override
                public void onCardsLoaded(ContentItem[] contentArray) {

                    // The activity is handed to RetrieveCardsTask through a static setter before
                    // the task is created and run.
                    RetrieveCardsTask.setActivity(MainActivity.instance);

                    // The received items go to a second task on the thread pool. The fragment's
                    // adapter is replaced and the loading indicator hidden when that task reports
                    // success; a failure hides it and shows the error dialog.
                    new RetrieveCardsTask(new RetrieveCardsTask.RetrieveCardsCallback() {
                        @Override
                        public void onSuccess(ArrayObjectAdapter rows) {
                            rowsAdapter = rows;
                            setAdapter(rowsAdapter);
                            MainActivity.instance.hideLoading();
                        }

                        @Override
                        public void onError(String message) {
                            // Failures from the second task pass the fixed code 2 along with the
                            // message.
                            MainActivity.instance.showNoInternetDialog(2, message);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentArray);
                }

            };

            // Both tasks run on the thread pool executor rather than the default serial one, so
            // they can run alongside other AsyncTasks.
            new CardsTask(cardsListener, MainActivity.instance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiRequest);

        }
    }

    private void setupSelectionListener() {
        setOnItemViewSelectedListener(new ItemSelectedListener());
    }

    /**
     * Loads the image at screen size into a throwaway ImageView. The picture reaches the screen
     * only through the listener, which hands it to MainActivity.setBackgroundImage.
     */
    public void updateBackground() {
        if (currentMovie != null) {
            Log.d(TAG, "Setting Background: " + currentMovie.getTitle());

            MainActivity.instance.showInfo(currentMovie);

            // Captured so that onResourceReady can check whether the selection still points at
            // this URL when the load finishes.
            final String imageUrl = currentMovie.getHdBackgroundImageUrl();

            Glide.with(getActivity())
                    .load(imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if (e!=null)
                                Log.d(TAG, "Error: " + e.getMessage());
                            // A failed load falls back to the menu_poster drawable, whatever the
                            // current selection is at that moment.
                            MainActivity.instance.setBackgroundImage(getResources().getDrawable(R.drawable.menu_poster, getActivity().getTheme()));
                            // Returning false leaves Glide's default failure handling for the
                            // target in place.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                            // Example: item A is selected, then item B before A's image arrives.
                            // A's URL no longer matches, so B's background is not overwritten.
                            if (currentMovie != null && imageUrl.equals(currentMovie.getHdBackgroundImageUrl()))
                                MainActivity.instance.setBackgroundImage(resource);

                            return false;
                        }
                    })
                    .override(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()))
                    .into(new ImageView(getActivity()));

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the background and info for the stored selection whenever the fragment comes
        // back to the foreground.
        updateBackground();

    }

    Timer timer;
    TimerTask timerTask;

    @Override
    public void onDestroy() {
        // Cancelling stops a pending background update from running after the fragment is
        // destroyed.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    private final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, final Row row) {
            if (item != null) {
                if (item instanceof ContentItem) {
                    // Selections are ignored while the row adapter is empty, as it is during a
                    // reload.
                    if (rowsAdapter.size()>0) {
                        currentMovie = (ContentItem) item;

                        // Restart the delay so that quick scrolling only updates the background once
                        if(timer!=null) {
                            timer.cancel();
                            // cancel ends the old Timer's thread and discards its scheduled task.
                            // purge removes cancelled tasks from its queue.
                            timer.purge();
                        }

                        timer = new Timer();
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the Timer's own thread, so the update is
                                // posted to the UI thread where Glide and the views must be used.
                                // Any exception from it is swallowed.
                                MainActivity.instance.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            updateBackground();
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                });
                            }
                        };
                        // Example: selections at 0, 100 and 200 ms cancel each other's timers, so
                        // a single update runs at about 500 ms, for the last item.
                        timer.schedule(timerTask, 300);

                        // The row's id is used as its index in rowsAdapter, so each row's id must
                        // equal its position and each row must be a ListRow.
                        ListRow rowItem = (ListRow) rowsAdapter.get((int) row.getId());
                        ObjectAdapter rowItemsAdapter = rowItem.getAdapter();

                        // col is zero-based: col 0 in a row whose adapter size() returns 10 shows "1
                        // <count_of> 10".
                        String posCount = "" + (currentMovie.col+1) + " " + getResources().getString(R.string.count_of) + " " + rowItemsAdapter.size();
                        MainActivity.instance.setPosCount(posCount);

                        // A row.getId() of 0 hides the up arrow, row.getId()+1 equal to rowsAdapter.size()
                        // hides the down arrow, and any other value shows both.
                        if (row.getId() > 0) {
                            // Example: with 5 rows, id 4 gives 4+1 == 5, so only the up arrow
                            // shows.
                            if (row.getId()+1 == rowsAdapter.size()) {
                                MainActivity.instance.setUpArrowVisible(true);
                                MainActivity.instance.setDownArrowVisible(false);
                            } else {
                                MainActivity.instance.setUpArrowVisible(true);
                                MainActivity.instance.setDownArrowVisible(true);
                            }
                        } else {
                            MainActivity.instance.setUpArrowVisible(false);
                            MainActivity.instance.setDownArrowVisible(true);
                        }
                    }
                }
            }
        }
    }
}
