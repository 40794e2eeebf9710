package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.app.w;
import android.support.v17.leanback.widget.au;
import android.support.v17.leanback.widget.bd;
import android.support.v17.leanback.widget.bj;
import android.support.v17.leanback.widget.bl;
import android.support.v17.leanback.widget.c;
import android.support.v17.leanback.widget.cb;
import android.util.Log;
import android.widget.ImageView;

import com.a.a.model.ServerInfo;
import com.a.a.model.SearchParamsHolder;
import com.a.a.api.ContentInfo;
import com.melvarex.task.SearchTask;
import com.media.client.util.AppUtils;
import com.b.a.g_2;
import com.garvabex.tv.R;
import com.garvabex.tv.helper.AppHelper;
import com.garvabex.tv.presenter.CategoryPresenter;
import com.garvabex.tv.holder.CategoryHolder;
import com.garvabex.tv.tasks.ProcessCardTask;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the content cards for the label chosen in ContentCategoriesFragmentLabel. The static
 * instance lets that fragment and the activity call loadContent and requestViewFocus.
 */
public class ContentCategoriesFragment extends w {

    // Variables
    private static final String TAG = ContentCategoriesFragmentLabel.class.getSimpleName();
    /**
     * Both selection fields are static and overwritten on every selection. loadBackgroundImage
     * reads selectedContent when the timer fires, so it sees the latest card, not the one that
     * scheduled the timer.
     */
    static CategoryHolder selectedViewHolder;
    static ContentInfo selectedContent;
    private c rowsAdapter;
    TimerTask backgroundTask;
    Timer backgroundTimer;
    public static String apiKey = "";
    public static ContentCategoriesFragment instance;
    /**
     * Counts loadContent calls whose card processing has not ended yet. The loading view is hidden
     * only when this returns to zero.
     */
    static int pendingRequests = 0;

    // Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Reset here so a count left over from an earlier fragment cannot keep the loading view
        // up.
        pendingRequests = 0;
        instance = this;
        setupAdapter();
        setItemSelectedListener();
    }

    private void setupAdapter() {
        cb selector = new cb();
        selector.a(4);
        a(selector);
        rowsAdapter = new c(new CategoryPresenter(getActivity()));
        a(rowsAdapter);
    }

    public void requestViewFocus() {
        getView().requestFocus();
    }

    private void setItemSelectedListener() {
        a(new SelectionListener());
    }

    public static void setApiKey(String apiKey) {
        ContentCategoriesFragment.apiKey = apiKey;
        // The key is also copied into AppHelper.lastMessage.
        AppHelper.lastMessage = apiKey;
    }

    public void loadContent(String url, final boolean restoreFocus) {
        // Incremented before the request starts. It is decremented in finishLoading when
        // ProcessCardTask reports success or error.
        pendingRequests++;
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setId(apiKey);
        // The content address goes in setUrl and urlIp stays empty. loadLabels does the reverse.
        serverInfo.setUrlIp("");
        serverInfo.setUrl(url);

        SearchParamsHolder paramsHolder = new SearchParamsHolder();
        paramsHolder.setServerInfo(serverInfo);

        SearchTask searchTask = new SearchTask(new SearchTask.SearchListener() {
            @Override
            public void onResults(ContentInfo[] results) {
                // Search results pass through ProcessCardTask before they reach the grid. Both of
                // its outcomes call finishLoading, so the counter drops either way.
                new ProcessCardTask(new ProcessCardTask.ProcessCardCallback() {
                    @Override
                    public void onSuccess(List<ContentInfo> items) {
                        rowsAdapter.a();
                        rowsAdapter.a(0, items);
                        a(rowsAdapter);

                        // restoreFocus chooses between d(0) and handing focus back to this
                        // fragment's view.
                        if (!restoreFocus) {
                            d(0);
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
                ContentCategoriesActivity.instance.showNoInternetDialog(errorCode, response);
            }
        }, getActivity());
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsHolder);
    }

    public void finishLoading() {
        pendingRequests--;
        if (pendingRequests == 0) {
            ContentCategoriesActivity.instance.hideLoading();
        }
    }

    /**
     * Loads the HD background of selectedContent at screen size. On any load failure, the activity
     * background becomes R.drawable.menu_poster, with or without an exception.
     */
    public void loadBackgroundImage() {
        final String backgroundUrl = selectedContent.getHdBackgroundImageUrl();
        g_2.a(getActivity())
                .a(backgroundUrl)
                .a(new com.b.a.h.d<String, com.b.a.d.d.b.b>() {
                    @Override
                    public boolean a(Exception e, String model, com.b.a.h.b.j<com.b.a.d.d.b.b> target, boolean isFirstResource) {
                        if (e != null) {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }
                        ContentCategoriesActivity.instance.setBackgroundImage(getResources().getDrawable(R.drawable.menu_poster, getActivity().getTheme()));
                        return false;
                    }

                    @Override
                    public boolean a(com.b.a.d.d.b.b resource, String model, com.b.a.h.b.j<com.b.a.d.d.b.b> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The result is applied only while the current selection still returns
                        // this same URL reference. A late load for a card the user has moved off
                        // is dropped.
                        if (backgroundUrl == selectedContent.getHdBackgroundImageUrl()) {
                            ContentCategoriesActivity.instance.setBackgroundImage(resource);
                        }
                        return false;
                    }
                }).a(AppUtils.getScreenWidth(getActivity()), AppUtils.getScreenHeight(getActivity()))
                .a(new ImageView(getActivity()));
    }

    /**
     * On each ContentInfo selection, moves the highlight and then debounces the background load.
     * Any pending timer is cancelled and a new one fires after 300 ms, so scrolling quickly across
     * cards loads only the card where it stops.
     */
    private final class SelectionListener implements au {

        @Override
        public void a(bd.a_2 itemViewHolder, Object item,
                                  bl.b rowViewHolder, bj row) {

            if (item != null && item instanceof ContentInfo) {
                if (selectedViewHolder != null) {
                    selectedViewHolder.setHighlighted(false);
                }

                selectedContent = (ContentInfo) item;
                selectedViewHolder = (CategoryHolder) itemViewHolder;
                selectedViewHolder.setHighlighted(true);

                if (backgroundTimer != null) {
                    backgroundTimer.cancel();
                    backgroundTimer.purge();
                }
                // A cancelled Timer cannot schedule again, so each selection gets a new one.
                backgroundTimer = new Timer();

                backgroundTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread. The work is posted to the
                        // activity's UI thread because it touches views.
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
                backgroundTimer.schedule(backgroundTask, 300);
            }
        }
    }
}
