/*
 * Shows the EPG labels from MainActivity.epgTitles as a single grid row, one column per title, and
 * asks LiveActivityEpg to load the guide for the chosen label. The labels are built once, in
 * onActivityCreated, using the same "id-title" input and "title#div#id#div#index" row string as
 * the channel label list. The selection, its index and the instance pointer are public static
 * fields, so they live beyond a single fragment. The first selection callback starts no load.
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

import com.garvabex.tv.presenter.EpgPresenter;
import com.garvabex.tv.holder.LiveEpgHolder;
import com.garvabex.tv.holder.TopBottomZeroPaddingPresenter;

public class LiveFragmentLabelEpg extends VerticalGridFragment {

    private static final String TAG = LiveFragmentLabelEpg.class.getSimpleName();
    private ArrayObjectAdapter rowsAdapter;
    boolean firstLoad;

    public static LiveFragmentLabelEpg instance;

    public static String selectedLabel;
    public static int selectedIndex;
    static LiveEpgHolder selectedHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        firstLoad = true;
        // selectedIndex is static, so each new fragment starts it again at 0.
        selectedIndex = 0;
        instance = this;
        setupRows();
        setupListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The labels come from MainActivity.epgTitles and not from a network answer, so they can
        // be built as soon as the activity exists.
        refreshRows();
    }

    private void setupRows() {

        VerticalGridPresenter gridPresenter = new TopBottomZeroPaddingPresenter();
        // The column count equals the number of titles, so every label fits in one row.
        gridPresenter.setNumberOfColumns(MainActivity.epgTitles.length);
        setGridPresenter(gridPresenter);

        EpgPresenter presenter = new EpgPresenter(getActivity());
        rowsAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(rowsAdapter);
    }

    public void refreshRows() {
        // create data for label
        String[] labelTitles = new String[MainActivity.epgTitles.length];
        for (int i = 0; i < labelTitles.length; i++)
            labelTitles[i] = MainActivity.epgTitles[i];
        if (labelTitles.length > 0) {
            // Builds only while the adapter is empty, so a second call leaves the labels as they
            // are.
            if (rowsAdapter != null && rowsAdapter.size() == 0) {
                EpgPresenter presenterLabel = new EpgPresenter(getActivity());
                rowsAdapter = new ArrayObjectAdapter(presenterLabel);
                for (int index = 0; index < labelTitles.length; index++) {
                    String[] idAndTitle = labelTitles[index]
                            .split("-");
                    // For example, "3-Today" at index 0 becomes "Today#div#3#div#0", and the
                    // listener reads "3" as the label id.
                    String info = idAndTitle[1] + "#div#"
                            + idAndTitle[0] + "#div#" + index;
                    rowsAdapter.add(info);
                }
                setAdapter(rowsAdapter);
            }
        }

    }

    private void setupListeners() {
        setOnItemViewSelectedListener(new EpgSelectionListener());
    }

    public void focusIfRequested(boolean needFocus) {
        // Needs the view to exist; getView() returns null before onCreateView and after
        // onDestroyView.
        if (needFocus)
            getView().requestFocus();
    }

    private final class EpgSelectionListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row rowHolder) {
            if (item == null || !(item instanceof String))
                return;

            if (selectedHolder != null)
                selectedHolder.setSelected(false);
            selectedLabel = (String) item;

            // The cast relies on EpgPresenter producing LiveEpgHolder view holders.
            selectedHolder = (LiveEpgHolder) itemViewHolder;
            selectedHolder.setSelected(true);

            String[] labelParts = selectedLabel.split("#div#");
            // As in LiveFragmentLabel, the first callback only clears firstLoad. Later callbacks
            // ask LiveActivityEpg to load the EPG for epgId and this label's id, the part
            // before "-".
            if (!firstLoad) {
                selectedIndex = Integer.valueOf(labelParts[2]);
                LiveActivityEpg.instance.loadEpg(LiveActivityEpg.epgId, labelParts[1]);
            } else
                firstLoad = false;
        }
    }

}
