/*
 * Shows category labels in one column and loads the channels for the selected label, passing each
 * answer on to LiveFragment. onActivityCreated starts a load for category "0". Each successful
 * answer is stored, builds the label rows the first time from the comma-separated list in the
 * first item's URL, goes to LiveFragment, and then LiveActivity is told that channels are loaded.
 * Selecting a label after the first selection callback starts a new load with that label's id. The
 * response, the selection and the instance pointer are static, so they outlive a single fragment.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.Log;

import com.a.a.api.EpgResponse;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.task.LiveChannelsTask;
import com.garvabex.tv.presenter.LabelPresenter;
import com.garvabex.tv.holder.SeasonHolder;

public class LiveFragmentLabel extends VerticalGridFragment {

    private static final String TAG = LiveFragmentLabel.class.getSimpleName();
    private ArrayObjectAdapter rowsAdapter;
    static EpgResponse channelsResponse;
    boolean firstLoad;

    static LiveFragmentLabel instance;

    static String selectedLabel;
    /**
     * Static, so onCreate resets it to 0; each later selection sets it from the index part of the
     * label string.
     */
    static int selectedIndex;
    static SeasonHolder selectedHolder;
    /**
     * Kept so that loadChannels can cancel a load that is still running.
     */
    LiveChannelsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        firstLoad = true;
        selectedIndex = 0;
        instance = this;
        setupRows();
        setupListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load asks for category "0"; the answer's first item also carries the label
        // list.
        loadChannels("0");
    }

    private void setupRows() {

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        LabelPresenter presenter = new LabelPresenter(getActivity());
        // Left empty so that refreshRows can see from size() == 0 that the labels are not built
        // yet.
        rowsAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(rowsAdapter);
    }

    /**
     * Runs on the thread pool executor. A load still in flight is cancelled first, so after two
     * quick label changes only the later one's answer sets channelsResponse.
     */
    public void loadChannels(String categoryId) {
        ApiParams params = new ApiParams();
        params.setCategoryId(categoryId);
        params.setToken(LiveActivity.channelListId);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new LiveChannelsTask(
                new LiveChannelsTask.LiveChannelsListener() {
                    @Override
                    public void onSuccess(EpgResponse items) {
                        channelsResponse = items;
                        refreshRows();
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                        // On error, channelsResponse and both lists keep their earlier contents.
                        LiveActivity.instance.showError(statusCode, errorMsg);
                    }
                }, LiveActivity.instance);
        // Uses the shared pool instead of the default serial executor, so this load does not queue
        // behind other AsyncTasks.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiRequest);
    }

    public void refreshRows() {
        // create data for label
        String[] labelTitles = channelsResponse.getItems().get(0).getUrl().split(",");

        if (labelTitles.length > 0) {
            // Labels are built only while the adapter is empty, which means on the first answer;
            // answers for other categories leave the label list unchanged.
            if (rowsAdapter != null && rowsAdapter.size() == 0) {
                LabelPresenter presenterLabel = new LabelPresenter(
                        getActivity());
                rowsAdapter = new ArrayObjectAdapter(presenterLabel);
                for (int index = 0; index < labelTitles.length; index++) {
                    String[] idAndTitle = labelTitles[index]
                            .split("-");
                    String info = idAndTitle[1] + "#div#"
                            + idAndTitle[0] + "#div#" + index;
                    rowsAdapter.add(info);
                }
                setAdapter(rowsAdapter);
                // Restores the stored label position, which is 0 on the first build.
                setSelectedPosition(selectedIndex);
            }
        }

        // Order matters: LiveFragment needs the response before its refreshRows runs, and
        // LiveActivity is told only after both lists are rebuilt. LiveFragment.instance must
        // already exist.
        LiveFragment.setChannelsResponse(channelsResponse);
        LiveFragment.instance.refreshRows();
        LiveActivity.instance.onChannelsLoaded();
    }

    private void setupListeners() {
        setOnItemViewSelectedListener(new LabelSelectionListener());
    }

    private final class LabelSelectionListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row rowHolder) {
            if (item == null || !(item instanceof String))
                return;

            if (selectedHolder != null)
                selectedHolder.highlight(false);
            selectedLabel = (String) item;

            // The cast relies on LabelPresenter producing SeasonHolder view holders.
            selectedHolder = (SeasonHolder) itemViewHolder;
            selectedHolder.highlight(true);

            // Splits "title#div#id#div#index" back into title, id and index.
            String[] labelParts = selectedLabel.split("#div#");
            String categoryId = labelParts[1];
            // The first selection callback only clears firstLoad, so it does not start a second
            // load on top of the one from onActivityCreated. Later callbacks store the position
            // for setSelectedPosition(selectedIndex) and load that label's id.
            if (!firstLoad) {
                selectedIndex = Integer.valueOf(labelParts[2]);
                loadChannels(categoryId);
            } else
                firstLoad = false;
        }
    }

}
