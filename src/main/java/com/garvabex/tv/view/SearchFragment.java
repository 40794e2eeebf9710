/*
 * Leanback search screen where both typing and submitting run loadResults, which starts a
 * SearchTask on the thread pool and chains a ProcessSearchTask whose rows replace the adapter's
 * contents. The static contentType must be set before queries arrive, and lastQuery lets late
 * answers from overlapping searches be dropped.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.a.a.api.ContentInfo;
import com.a.a.model.SearchParamsHolder;
import com.a.a.model.ServerInfo;
import com.garvabex.tv.tasks.ProcessSearchTask;
import com.melvarex.task.SearchTask;

import java.util.List;

/**
 * Leanback search: each query goes to SearchTask for the content type in contentType, and
 * ProcessSearchTask turns the results into rows of six.
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {

    private static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Static, so one value serves every instance; each query reads it anew, and it stays empty
     * until setContentType is called.
     */
    public static String contentType = "";

    private ArrayObjectAdapter rowsAdapter;

    private String lastQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before registering as provider, since getResultsAdapter hands out this field.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
    }

    public static void setContentType(String value) {
        contentType = value;
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        loadResults(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadResults(query);
        return true;
    }

    /**
     * Only the answer to the latest query fills the rows.
     */
    private void loadResults(final String query) {
        lastQuery = query;
        ServerInfo serverInfo = new ServerInfo();
        // ServerInfo carries the search: the id holds the content type, the url holds the query
        // text and urlIp stays empty.
        serverInfo.setId(contentType);
        serverInfo.setUrlIp("");
        serverInfo.setUrl(query);
        SearchParamsHolder paramsHolder = new SearchParamsHolder();
        paramsHolder.setServerInfo(serverInfo);

        new SearchTask(new SearchTask.SearchListener() {
            @Override
            public void onResults(ContentInfo[] results) {
                // Set statically before each run, so the processing task uses the current
                // activity.
                ProcessSearchTask.setActivity(getActivity());
                new ProcessSearchTask(new ProcessSearchTask.ProcessSearchCallback() {
                    @Override
                    public void onSuccess(List<ListRow> rows) {
                        // Both tasks run on the thread pool, so answers can arrive out of order:
                        // if the results for "ab" come back after "abc" was typed, lastQuery is
                        // "abc" and the stale rows are dropped.
                        if (query.equals(lastQuery)) {
                            rowsAdapter.clear();
                            rowsAdapter.addAll(0, rows);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Processing failures are only logged, and the rows keep the previous
                        // results.
                        Log.d(TAG, message);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);
            }

            @Override
            public void onError(int errorCode, String message) {
                // The cast needs the host to be a CommonActivity.
                Log.d(TAG, "Error: " + message);
                ((CommonActivity) getActivity()).showNoInternetDialog(errorCode, message);
            }
        }, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsHolder);
    }
}
