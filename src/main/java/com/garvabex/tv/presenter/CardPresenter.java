/*
 * Inflates item_poster cards into PosterCardHolder and binds each ContentItem with the activity
 * given at construction.
 */
package com.garvabex.tv.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.PosterCardHolder;

/** Draws a home-row ContentItem as a PosterCardHolder. */
public class CardPresenter extends Presenter {

    Activity activity;

    public CardPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the row adds the view itself.
        return new PosterCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster, parent, false));
    }

    /**
     * Items of any other type fail the cast.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((PosterCardHolder) viewHolder).bind(activity, (ContentItem) item);
    }

    /**
     * release pairs with bind and runs when a card is recycled.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((PosterCardHolder) viewHolder).release();
    }
}
