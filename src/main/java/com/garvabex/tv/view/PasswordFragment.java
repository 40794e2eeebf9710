/*
 * Shows a three-column grid of twelve keypad buttons for PasswordActivity's PIN entry: digits 1 to
 * 9, then cancel, 0 and done. Each item is a string of the form label#div#index, drawn by
 * ButtonPresenter. The cell at index 9 switches between the clear and cancel labels through
 * showClearButton and showCancelButton, which PasswordActivity.updatePinViews calls. The selection
 * listener highlights the focused KeyHolder and keeps its item string in the static selectedLabel.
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

import com.garvabex.tv.R;
import com.garvabex.tv.holder.KeyHolder;
import com.garvabex.tv.presenter.ButtonPresenter;

public class PasswordFragment extends VerticalGridFragment {
    private static final String TAG = "PasswordFragment";

    public static PasswordFragment instance;
    static String selectedLabel;
    KeyHolder selectedViewHolder;

    private ArrayObjectAdapter buttonAdapter;
    /**
     * Empty until onCreate fills it, so building buttons earlier would add none.
     */
    String[] labels = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        // With three columns this order gives the rows 1-2-3, 4-5-6, 7-8-9 and cancel-0-done. That
        // puts cancel at index 9.
        labels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", getResources().getString(R.string.cancel), "0", getResources().getString(R.string.done)};

        setupAdapter();
        setupListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only cleared if no newer fragment has taken the static reference since.
        if (instance == this)
            instance = null;
    }

    private void setupAdapter() {
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(3);
        setGridPresenter(gridPresenter);

        buttonAdapter = new ArrayObjectAdapter(new ButtonPresenter(getActivity()));

        setAdapter(buttonAdapter);

        // Replaces the adapter set just above with a new, filled one.
        refreshButtons();
    }


    private void setupListener() {
        setOnItemViewSelectedListener(new ButtonSelectedListener());
    }

    public void refreshButtons() {

        buttonAdapter = new ArrayObjectAdapter(new ButtonPresenter(getActivity()));

        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            // For example, "5" at index 4 becomes "5#div#4".
            buttonAdapter.add(label + "#div#" + i);
        }
        setAdapter(buttonAdapter);
    }

    public void showClearButton() {
        // Index 9 is the cancel slot from labels. It must already be filled by refreshButtons, or
        // replace has no item to swap.
        buttonAdapter.replace(9, getResources().getString(R.string.clear) + "#div#" + 9);
        buttonAdapter.notifyArrayItemRangeChanged(9, 1);
    }

    public void showCancelButton() {
        buttonAdapter.replace(9, getResources().getString(R.string.cancel) + "#div#" + 9);
        buttonAdapter.notifyArrayItemRangeChanged(9, 1);
    }

    private final class ButtonSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item != null) {
                if (item instanceof String) {
                    // The previous key is un-highlighted first, so only one key is highlighted at
                    // a time.
                    if (selectedViewHolder != null)
                        selectedViewHolder.setHighlighted(false);

                    selectedLabel = (String) item;
                    selectedViewHolder = (KeyHolder) itemViewHolder;
                    selectedViewHolder.setHighlighted(true);
                }
            }
        }
    }
}
