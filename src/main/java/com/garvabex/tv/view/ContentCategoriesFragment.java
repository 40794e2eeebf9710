/*
 * Shows a four-column grid of content cards for one category and changes the screen background to
 * match the focused card. loadContent runs a SearchTask for a URL, then hands the results to a
 * ProcessCardTask, whose list replaces the grid's contents. pendingRequests counts loads still
 * running, and the activity's loading indicator is hidden only when that count returns to zero.
 * Each selection change highlights the new card and starts a 300 ms timer, which loads the
 * background image only if no other selection arrives first. The static instance, selectedContent
 * and selectedViewHolder fields are shared across the fragment and its callbacks.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.a.a.model.ServerInfo;
import com.a.a.model.SearchParamsHolder;
import com.a.a.api.ContentInfo;
import com.melvarex.task.SearchTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.presenter.CategoryPresenter;
import com.garvabex.tv.holder.CategoryHolder;
import com.garvabex.tv.tasks.ProcessCardTask;
import com.garvabex.tv.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContentCategoriesFragment extends VerticalGridFragment {

    // Variables
    private static final String TAG = ContentCategoriesFragmentLabel.class.getSimpleName();
    /**
     * Static, so the highlight of the previous card can be cleared on the next selection, even
     * across recreated fragments.
     */
    static CategoryHolder selectedViewHolder;
    /**
     * Read by loadBackgroundImage both when it starts a load and when that load finishes, to
     * detect a selection that changed in between.
     */
    static ContentInfo selectedContent;
    private ArrayObjectAdapter rowsAdapter;
    TimerTask backgroundTask;
    Timer backgroundTimer;
    public static String apiKey = "";
    public static ContentCategoriesFragment instance;
    /**
     * One increment per loadContent call and one decrement per finishLoading call; zero means
     * nothing is loading.
     */
    static int pendingRequests = 0;

    // Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Reset here, so a count left by an earlier fragment cannot keep the loading indicator
        // visible.
        pendingRequests = 0;
        instance = this;
        setupAdapter();
        setItemSelectedListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A background load still pending is dropped with its timer.
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
        }
    }

    private void setupAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // Four cards per row; the selection listener and the adapter do not depend on this count.
        gridPresenter.setNumberOfColumns(4);
        setGridPresenter(gridPresenter);
        rowsAdapter = new ArrayObjectAdapter(new CategoryPresenter(getActivity()));
        setAdapter(rowsAdapter);
    }

    public void requestViewFocus() {
        getView().requestFocus();
    }

    private void setItemSelectedListener() {
        setOnItemViewSelectedListener(new SelectionListener());
    }

    public static void setApiKey(String apiKey) {
        ContentCategoriesFragment.apiKey = apiKey;
        // The key is also copied into AppUtils.lastMessage.
        AppUtils.lastMessage = apiKey;
    }

    /**
     * restoreFocus false selects the first card once the results arrive; true gives focus back to
     * this fragment's view instead.
     */
    public void loadContent(String url, final boolean restoreFocus) {
        pendingRequests++;
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setId(apiKey);
        // Only the url is filled in, with an empty urlIp;
        // ContentCategoriesFragmentLabel.loadLabels does the reverse and sets only urlIp.
        serverInfo.setUrlIp("");
        serverInfo.setUrl(url);

        SearchParamsHolder paramsHolder = new SearchParamsHolder();
        paramsHolder.setServerInfo(serverInfo);

        SearchTask searchTask = new SearchTask(new SearchTask.SearchListener() {
            @Override
            public void onResults(ContentInfo[] results) {
                // Raw search results are turned into the item list on the thread pool before the
                // grid is touched; both of its outcomes call finishLoading.
                new ProcessCardTask(new ProcessCardTask.ProcessCardCallback() {
                    @Override
                    public void onSuccess(List<ContentInfo> items) {
                        // Clearing before adding replaces the old category's cards instead of
                        // appending to them.
                        rowsAdapter.clear();
                        rowsAdapter.addAll(0, items);
                        setAdapter(rowsAdapter);

                        // restoreFocus chooses between setSelectedPosition(0) and handing focus back to this
                        // fragment's view.
                        if (!restoreFocus) {
                            setSelectedPosition(0);
                        } else {
                            instance.getView().requestFocus();
                        }
                        finishLoading();
                    }

                    @Override
                    public void onError(String msg) {
                        finishLoading();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);
            }

            @Override
            public void onError(int errorCode, String response) {
                Log.d(TAG, "Error: " + response);
                // Errors also call finishLoading, so a failed load cannot leave the count above
                // zero. For example, two loads started together give a count of 2, one failure
                // brings it to 1, and the second result brings it to 0 and hides the indicator.
                finishLoading();
                ContentCategoriesActivity.instance.showNoInternetDialog(errorCode, response);
            }
        }, getActivity());
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsHolder);
    }

    /**
     * Hides the indicator only at exactly zero, so overlapping loads keep it visible until the
     * last one ends.
     */
    public void finishLoading() {
        pendingRequests--;
        if (pendingRequests == 0) {
            ContentCategoriesActivity.instance.hideLoading();
        }
    }

    /**
     * Requires selectedContent to be set, which happens on the first card selection before the
     * timer calls this method.
     */
    public void loadBackgroundImage() {
        final String backgroundUrl = selectedContent.getHdBackgroundImageUrl();
        // Glide loads into a throwaway ImageView sized to the screen; the listener passes the
        // result to the activity's background instead.
        Glide.with(getActivity())
                .load(backgroundUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (e != null) {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                        // If the load fails, the menu_poster drawable becomes the background, so
                        // the previous card's image does not stay on screen.
                        ContentCategoriesActivity.instance.setBackgroundImage(getResources().getDrawable(R.drawable.menu_poster, getActivity().getTheme()));
                        // Returning false lets Glide go on with its own handling after the
                        // listener runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The captured URL is compared by reference with the one the current
                        // selection returns, and the image is applied only if they match, so an
                        // image that arrives late for an earlier card is dropped.
                        if (backgroundUrl == selectedContent.getHdBackgroundImageUrl()) {
                            ContentCategoriesActivity.instance.setBackgroundImage(resource);
                        }
                        return false;
                    }
                }).override(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()))
                .into(new ImageView(getActivity()));
    }

    /**
     * Moves the highlight from the previous card to the newly focused one, then debounces the
     * background change.
     */
    private final class SelectionListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Only ContentInfo items count; other selections leave the highlight and the
            // background as they are.
            if (item != null && item instanceof ContentInfo) {
                if (selectedViewHolder != null) {
                    selectedViewHolder.setHighlighted(false);
                }

                selectedContent = (ContentInfo) item;
                selectedViewHolder = (CategoryHolder) itemViewHolder;
                selectedViewHolder.setHighlighted(true);

                // Cancelling the previous timer throws away its pending background load, so only
                // the last card the user stops on gets a load.
                if (backgroundTimer != null) {
                    backgroundTimer.cancel();
                    backgroundTimer.purge();
                }
                // A fresh Timer is needed because a cancelled Timer cannot schedule new tasks.
                backgroundTimer = new Timer();

                backgroundTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The timer runs on its own thread, so the image load is moved onto the UI
                        // thread.
                        ContentCategoriesActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadBackgroundImage();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                };
                // 300 ms debounce: moving across four cards quickly starts one background load,
                // not four.
                backgroundTimer.schedule(backgroundTask, 300);
            }
        }
    }
}
