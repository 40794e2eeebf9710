/*
 * Uses the same item_poster layout as the home cards, but binds ContentInfo items through
 * CategoryHolder.
 */
package com.garvabex.tv.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.holder.CategoryHolder;

/**
 * Poster cards of the categories grid.
 */
public class CategoryPresenter extends Presenter {

    /**
     * Passed to every bind call.
     */
    private Context context;

    public CategoryPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * Each item must be a ContentInfo, or the cast fails.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((CategoryHolder) viewHolder).bind(context, (ContentInfo) item);
    }

    /**
     * Nothing is released on unbind; the holder is simply bound again when reused.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
