/*
 * Shows the category labels as a one-column list and, when a label is selected, loads that
 * category's cards into ContentCategoriesFragment. loadLabels runs a SearchTask and stores each
 * result as a string of the form "title#div#idContent" in a new adapter. Selecting a row
 * highlights it, then a 300 ms timer splits the stored string and passes the id to
 * ContentCategoriesFragment.instance.loadContent. Because each new selection cancels the pending
 * timer, scrolling through labels starts one content load, for the label the user stops on.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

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
import com.garvabex.tv.presenter.LabelPresenter;
import com.garvabex.tv.holder.SeasonHolder;

import java.util.Timer;
import java.util.TimerTask;

public class ContentCategoriesFragmentLabel extends VerticalGridFragment {

    // Variables
    private static final String TAG = ContentCategoriesFragmentLabel.class.getSimpleName();
    /**
     * Static, so other screens can reach the live label list; set in onCreate.
     */
    static ContentCategoriesFragmentLabel instance;
    /**
     * Kept static so the previous row's highlight can be turned off when another row is selected.
     */
    static SeasonHolder selectedViewHolder;
    private ArrayObjectAdapter rowsAdapter;
    TimerTask contentTask;
    Timer contentTimer;
    public static String apiKey = "";
    /**
     * While true, selection events neither change the highlight nor start a load.
     */
    boolean ignoreSelection = false;
    /**
     * Holds the encoded "title#div#id" string of the last selected row; the delayed task reads it
     * when it runs.
     */
    static String selectedLabel;

    // Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        setupAdapter();
        setItemSelectedListener();
    }

    private void setupAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        // One column, so the labels form a vertical list.
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);
        rowsAdapter = new ArrayObjectAdapter(new LabelPresenter(getActivity()));
        setAdapter(rowsAdapter);
    }

    private void setItemSelectedListener() {
        setOnItemViewSelectedListener(new SelectionListener());
    }

    public static void setApiKey(String apiKey) {
        ContentCategoriesFragmentLabel.apiKey = apiKey;
    }

    public void loadLabels(String urlIp) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setId(apiKey);
        // Only urlIp is set here, unlike ContentCategoriesFragment.loadContent, which sets the
        // url.
        serverInfo.setUrlIp(urlIp);

        SearchParamsHolder paramsHolder = new SearchParamsHolder();
        paramsHolder.setServerInfo(serverInfo);

        SearchTask searchTask = new SearchTask(new SearchTask.SearchListener() {
            @Override
            public void onResults(ContentInfo[] results) {
                // A new adapter is built for each result set rather than clearing the old one,
                // then swapped in by setAdapter.
                rowsAdapter = new ArrayObjectAdapter(new LabelPresenter(getActivity()));
                for (int i = 0; i < results.length; i++) {
                    // Title and id are joined with "#div#" so a single string can be both
                    // displayed and decoded later. For example, title "Drama" and id "42" give
                    // "Drama#div#42".
                    String content = results[i].getTitle() + "#div#" + results[i].getIdContent();
                    rowsAdapter.add(content);
                }
                setAdapter(rowsAdapter);
            }

            @Override
            public void onError(int errorCode, String response) {
                Log.d(TAG, "Error: " + response);
                ContentCategoriesActivity.instance.showNoInternetDialog(errorCode, response);
            }
        }, getActivity());
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsHolder);
    }

    private final class SelectionListener implements OnItemViewSelectedListener {

        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {

            // Checked first, so no highlight change happens while selection events are ignored.
            if (ignoreSelection)
                return;

            // Only the encoded String rows are handled.
            if (item != null && item instanceof String) {

                if (selectedViewHolder != null) {
                    selectedViewHolder.highlight(false);
                }

                selectedLabel = (String) item;
                selectedViewHolder = (SeasonHolder) itemViewHolder;
                selectedViewHolder.highlight(true);

                // Without a content grid there is nowhere to load into, so no timer is started.
                if (ContentCategoriesFragment.instance != null) {

                    // Cancels the load pending for the previous label, so only the label the user
                    // stops on is loaded.
                    if (contentTimer != null) {
                        contentTimer.cancel();
                        contentTimer.purge();
                    }
                    contentTimer = new Timer();

                    contentTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The Timer thread cannot touch views, so the load is moved onto the
                            // UI thread.
                            ContentCategoriesActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Takes the part after the separator as the content id;
                                        // "Drama#div#42" gives "42", which is passed as the url to
                                        // loadContent.
                                        String url = selectedLabel.split("#div#")[1];
                                        ContentCategoriesActivity.instance.showLoading();
                                        // false makes the content grid select its first card once
                                        // the results arrive.
                                        ContentCategoriesFragment.instance.loadContent(url, false);
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    };
                    // 300 ms debounce before the content grid is reloaded.
                    contentTimer.schedule(contentTask, 300);
                }
            }
        }
    }
}
