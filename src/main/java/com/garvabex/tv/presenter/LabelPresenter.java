/*
 * Binds season or section labels into SeasonHolder views, reading them from a separator-joined
 * string.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.garvabex.tv.R;
import com.garvabex.tv.holder.SeasonHolder;

/**
 * Shows a "title#div#...#div#N" label: the title, and the last field N as the holder's number
 * (0 when it is not a number).
 */
public class LabelPresenter extends Presenter {

    private Context context;

    public LabelPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
        // Inflated from item_label with the parent's context.
        return new SeasonHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // toString lets items that are not Strings go through the same parsing.
        String[] parts = item.toString().split("#div#");
        int number = 0;
        try {
            // "Season 2#div#45#div#2" yields 2. "Extras" has only one part, so its last part is
            // the title itself, which fails to parse and gives 0.
            number = Integer.parseInt(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            number = 0;
        }
        ((SeasonHolder) viewHolder).bind(context, parts[0], number);
    }

    /**
     * No unbind work.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
