/*
 * Turns encoded key strings into KeyHolder views for a leanback row: each item is split on the
 * separator, and its label and number go to the holder.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.garvabex.tv.R;
import com.garvabex.tv.holder.KeyHolder;

/**
 * Draws the keys of PasswordFragment; each item is "label#div#index".
 */
public class ButtonPresenter extends Presenter {
    private final Context context;

    public ButtonPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new KeyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // "A#div#3" gives label A and index 3; a second part that is not a number makes parseInt
        // throw.
        String[] parts = ((String) item).split("#div#");
        ((KeyHolder) viewHolder).bind(context, parts[0], Integer.parseInt(parts[1]));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
