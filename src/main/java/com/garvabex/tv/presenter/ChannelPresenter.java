/*
 * Makes live-channel cards: each ProgramItem is bound into a LiveHolder inflated from
 * item_live_channel.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ProgramItem;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.LiveHolder;

/**
 * Channel cards of the live list: one LiveHolder per ProgramItem.
 */
public class ChannelPresenter extends Presenter {

    private final Context context;

    public ChannelPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with the constructor context instead of the parent's, so the card's theme comes
        // from that context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false);
        return new LiveHolder(view);
    }

    /**
     * Items must be ProgramItem.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((LiveHolder) viewHolder).bind(context, (ProgramItem) item);
    }

    /**
     * No unbind work; holders are bound again on reuse.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
