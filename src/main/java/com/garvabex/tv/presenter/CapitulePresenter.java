/*
 * Binds ContentItem episodes into CapituleViewHolder cards inflated from item_episode, and passes
 * the context given at construction to each bind.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.CapituleViewHolder;

/**
 * Episode cards of the season screen.
 */
public class CapitulePresenter extends Presenter {

    private Context context;

    public CapitulePresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching it, because the row adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode, parent, false);
        return new CapituleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((CapituleViewHolder) viewHolder).bind(context, (ContentItem) item);
    }

    /**
     * The holder's release runs when leanback unbinds a card before reuse, and pairs with bind
     * above.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((CapituleViewHolder) viewHolder).release();
    }
}
