/*
 * Renders ActionItem cards; with no stored context, bindAction receives only the item.
 */
package com.garvabex.tv.presenter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ActionItem;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.ActionCardHolder;

/**
 * Draws the ActionItem cards of DetailFragment.
 */
public class DetailPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated from the parent's context into item_action without attaching it, because the
        // row adds it.
        return new ActionCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action, parent, false));
    }

    /**
     * Each item must be an ActionItem.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((ActionCardHolder) viewHolder).bindAction((ActionItem) item);
    }

    /**
     * Nothing to undo on unbind.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
