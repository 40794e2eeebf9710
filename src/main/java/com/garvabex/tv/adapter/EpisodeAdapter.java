/*
 * Lists the episodes of one season as label items. Each item carries the episode's SeriesInfo as
 * its value, so both a click and a key event give the activity the whole card rather than just its
 * title.
 */
package com.garvabex.tv.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.Season;
import com.api.client.model.SeriesInfo;

/**
 * The episodes of one season, reported as origin 15. A click sends the episode card to
 * handleItemSelected.
 */
public class EpisodeAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    final SeriesInfo[] episodes;

    public EpisodeAdapter(Season season) {
        this.episodes = season.getCards();
    }

    @Override
    public KeyboardAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardAdapter.LabelHolder(parent, 15);
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.LabelHolder holder, int position) {
        // The title and the value come from the same index, so the label shown always matches the
        // card that is sent.
        holder.bind(episodes[position].getTitle(), episodes[position]);
    }

    @Override
    public int getItemCount() {
        return episodes.length;
    }
}
