/*
 * Inflates item_poster search cards into SearchHolder and binds each ContentInfo with the activity
 * given at construction.
 */
package com.garvabex.tv.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.SearchHolder;

/**
 * Poster cards of the search result rows.
 */
public class SearchCardPresenter extends Presenter {

    private Activity activity;

    public SearchCardPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The parent's context is used for inflation; the stored activity is only passed to bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster, parent, false);
        return new SearchHolder(view);
    }

    /**
     * Items must be ContentInfo.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((SearchHolder) viewHolder).bind(activity, (ContentInfo) item);
    }

    /**
     * No unbind work; holders are bound again on reuse.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
