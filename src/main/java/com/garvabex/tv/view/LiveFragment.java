/*
 * Lists live channels in one column and tracks the selected one, so that a caller can step to a
 * neighbouring channel's URL. The grid starts empty. refreshRows fills it from the shared response
 * and skips the items before startIndex. The selection listener stores the chosen item in static
 * fields. getAdjacentUrl reads that item, moves the selection and maps the row back to an item in
 * the response.
 */
package com.garvabex.tv.view;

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
import com.a.a.api.ProgramItem;
import com.garvabex.tv.presenter.ChannelPresenter;
import com.garvabex.tv.holder.LiveHolder;

/**
 * Channel list for the live screen. Rows come from the EpgResponse that LiveFragmentLabel hands
 * over through setChannelsResponse, so refreshRows must not run before that.
 */
public class LiveFragment extends VerticalGridFragment {

    private static final String TAG = LiveFragment.class.getSimpleName();
    private ArrayObjectAdapter rowsAdapter;
    /**
     * Number of leading response items kept out of the grid, so row p shows item p + startIndex.
     */
    int startIndex = 1;
    /**
     * Static, so it refers to the most recently created fragment; LiveFragmentLabel reaches this
     * fragment through it.
     */
    public static LiveFragment instance;
    static EpgResponse channelsResponse;
    /**
     * Only ItemSelectionListener writes this; while it is null, getAdjacentUrl returns an empty
     * string.
     */
    static ProgramItem selectedItem;
    static LiveHolder selectedHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instance=this;
        setupRows();
        setupListeners();
    }

    private void setupRows() {

        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(1);
        setGridPresenter(gridPresenter);

        ChannelPresenter presenter = new ChannelPresenter(getActivity());
        rowsAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(rowsAdapter);
    }

    public static void setChannelsResponse(EpgResponse response) {
        channelsResponse = response;
    }

    /**
     * Rebuilds the row adapter from scratch on every call. A null channelsResponse throws here.
     */
    public void refreshRows() {
        ChannelPresenter presenter = new ChannelPresenter(getActivity());
        rowsAdapter = new ArrayObjectAdapter(presenter);
        // With 5 items and startIndex 1, the grid gets items 1 to 4 as rows 0 to 3; with one item
        // or none, the grid stays empty.
        for (int i = startIndex; i < channelsResponse.getItems().size(); i++) {
            ProgramItem item = channelsResponse.getItems().get(i);
            rowsAdapter.add(item);
            // Runs once for each added item, and not at all when nothing is added.
            setSelectedPosition(0);
        }
        setAdapter(rowsAdapter);
    }

    public String getAdjacentUrl(boolean isNext) {
        if (selectedItem == null)
            return "";
        // If the stored item is not in the current adapter, indexOf gives -1, so next lands on row
        // 0 and previous returns an empty string.
        int currentIndex = rowsAdapter.indexOf(selectedItem);
        // With 5 items and startIndex 1, the last row is 5 - 1 - 1 = 3: from row 2, next returns
        // item 4's URL, and from row 3 it returns an empty string.
        int newIndex = isNext ? currentIndex + 1 : currentIndex - 1;

        // rows start at startIndex within the item list
        if (newIndex > channelsResponse.getItems().size() - 1 - startIndex || newIndex < 0)
            return "";
        setSelectedPosition(newIndex);
        // Adds startIndex back to turn the row position into an index in the item list.
        return channelsResponse.getItems().get(newIndex + startIndex).getUrl();
    }

    public void requestViewFocus(){
        // Needs the view to exist; getView() returns null before onCreateView and after
        // onDestroyView.
        getView().requestFocus();
    }

    private void setupListeners() {
        setOnItemViewSelectedListener(new ItemSelectionListener());
    }

    private final class ItemSelectionListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item == null || !(item instanceof ProgramItem))
                return;

            // Un-marks the previous holder first, so only the latest selection stays marked by
            // this listener.
            if (selectedHolder != null)
                selectedHolder.setSelected(false);
            selectedItem = (ProgramItem) item;

            // The cast relies on ChannelPresenter producing LiveHolder view holders.
            selectedHolder = (LiveHolder) itemViewHolder;
            selectedHolder.setSelected(true);
        }

    }

}
