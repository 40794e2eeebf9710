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

import com.garvabex.tv.R;
import com.garvabex.tv.holder.KeyHolder;
import com.garvabex.tv.presenter.ButtonPresenter;

/**
 * Keypad for PasswordActivity. Each item is a String "label#div#index", and the selected one is
 * kept highlighted.
 */
public class PasswordFragment extends w {
    private static final String TAG = "PasswordFragment";

    public static PasswordFragment instance;
    static String selectedLabel;
    static KeyHolder selectedViewHolder;

    private c buttonAdapter;
    String[] labels = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        instance = this;
        // Order matters: index 9 is the cancel slot that showClearButton and showCancelButton
        // replace, with 0 and done after it.
        labels = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", getResources().getString(R.string.cancel), "0", getResources().getString(R.string.done)};

        setupAdapter();
        setupListener();
    }

    private void setupAdapter() {
        cb gridPresenter = new cb();
        gridPresenter.a(3);
        a(gridPresenter);

        buttonAdapter = new c(new ButtonPresenter(getActivity()));

        a(buttonAdapter);

        refreshButtons();
    }


    private void setupListener() {
        a(new ButtonSelectedListener());
    }

    /**
     * Builds a new adapter from labels, replacing the one set in setupAdapter; the index suffix
     * keeps items distinct.
     */
    public void refreshButtons() {

        buttonAdapter = new c(new ButtonPresenter(getActivity()));

        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            buttonAdapter.b(label + "#div#" + i);
        }
        a(buttonAdapter);
    }

    public void showClearButton() {
        // Replaces only slot 9 and keeps its index suffix 9.
        buttonAdapter.b(9, getResources().getString(R.string.clear) + "#div#" + 9);
        buttonAdapter.a(9, 1);
    }

    public void showCancelButton() {
        buttonAdapter.b(9, getResources().getString(R.string.cancel) + "#div#" + 9);
        buttonAdapter.a(9, 1);
    }

    private final class ButtonSelectedListener implements au {
        @Override
        public void a(bd.a_2 itemViewHolder, Object item, bl.b rowViewHolder, bj row) {
            if (item != null) {
                if (item instanceof String) {
                    // Clears the previous key's highlight first so only one key is highlighted at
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
