/*
 * Decodes category strings for the guide's label row and binds them into LiveEpgHolder views.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.garvabex.tv.R;
import com.garvabex.tv.holder.LiveEpgHolder;

/**
 * Category labels of the guide. Items are "name#div#id#div#index".
 */
public class EpgPresenter extends Presenter {

    private final Context context;

    public EpgPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with the constructor context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_label, parent, false);
        return new LiveEpgHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // "News#div#12#div#3" splits into three parts: the name News and the third part, 3, go to
        // the holder, and the middle part is skipped. A string with fewer than three parts throws
        // on parts[2].
        String[] parts = ((String) item).split("#div#");
        ((LiveEpgHolder) viewHolder).bind(context, parts[0], Integer.parseInt(parts[2]));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
