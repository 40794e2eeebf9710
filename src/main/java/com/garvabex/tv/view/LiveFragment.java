package com.garvabex.tv.view;

import android.os.Bundle;
import android.support.v17.leanback.app.w;
import android.support.v17.leanback.widget.au;
import android.support.v17.leanback.widget.bd;
import android.support.v17.leanback.widget.bj;
import android.support.v17.leanback.widget.bl;
import android.support.v17.leanback.widget.c;
import android.support.v17.leanback.widget.cb;
import android.util.Log;

import com.a.a.api.EpgResponse;
import com.a.a.api.ProgramItem;
import com.garvabex.tv.presenter.ChannelPresenter;
import com.garvabex.tv.holder.LiveHolder;

/**
 * Channel list for the live screen. Rows come from the EpgResponse that LiveFragmentLabel hands
 * over through setItemAdapter, so refreshRows must not run before that.
 */
public class LiveFragment extends w {

    private static final String TAG = LiveFragment.class.getSimpleName();
    private c rowsAdapter;
    /**
     * Item 0 of the response is the one LiveFragmentLabel splits into labels, so channel rows
     * start at item 1.
     */
    int startIndex = 1;
    public static LiveFragment instance;
    static EpgResponse itemAdapter;
    static ProgramItem selectedItem;
    static LiveHolder selectedPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instance=this;
        setupRows();
        setupListeners();
    }

    private void setupRows() {

        cb paddingRow = new cb();
        paddingRow.a(1);
        a(paddingRow);

        ChannelPresenter presenter = new ChannelPresenter(getActivity());
        rowsAdapter = new c(presenter);
        a(rowsAdapter);
    }

    public static void setItemAdapter(EpgResponse arrayList) {
        itemAdapter = arrayList;
    }

    /**
     * Rebuilds the row adapter from scratch on every call. A null itemAdapter throws here.
     */
    public void refreshRows() {
        ChannelPresenter presenter = new ChannelPresenter(getActivity());
        rowsAdapter = new c(presenter);
        for (int i = startIndex; i < itemAdapter.getItems().size(); i++) {
            ProgramItem item = itemAdapter.getItems().get(i);
            rowsAdapter.b(item);
            d(0);
        }
        a(rowsAdapter);
    }

    /**
     * Returns "" when nothing is selected or the step would leave the list. Row n maps to item n +
     * startIndex. With 5 items and startIndex 1, rows 0..3 are valid, so stepping to 4 or -1 gives
     * "".
     */
    public String getAdjacentUrl(boolean isNext) {
        if (selectedItem == null)
            return "";
        int currentIndex = rowsAdapter.a(selectedItem);
        int newIndex = isNext ? currentIndex + 1 : currentIndex - 1;

        // rows start at startIndex within the item list
        if (newIndex > itemAdapter.getItems().size() - 1 - startIndex || newIndex < 0)
            return "";
        d(newIndex);
        return itemAdapter.getItems().get(newIndex + startIndex).getUrl();
    }

    public void requestViewFocus(){
        getView().requestFocus();
    }

    private void setupListeners() {
        a(new ItemSelectionListener());
    }

    private final class ItemSelectionListener implements au {
        @Override
        public void a(bd.a_2 itemViewHolder, Object item, bl.b rowViewHolder, bj row) {
            if (item == null || !(item instanceof ProgramItem))
                return;

            // Only one holder is marked selected at a time. The fields are static, so this also
            // holds across instances.
            if (selectedPresenter != null)
                selectedPresenter.setSelected(false);
            selectedItem = (ProgramItem) item;

            selectedPresenter = (LiveHolder) itemViewHolder;
            selectedPresenter.setSelected(true);
        }

    }

}
