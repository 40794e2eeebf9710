package com.garvabex.tv.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.Season;
import com.garvabex.tv.view.CommonActivity;

/**
 * The seasons of the season/episode panel, reported as origin 14. Focus or a click sends the
 * season's index to handleItemSelected; setSelected marks the season whose episodes are in use.
 */
public class SeasonAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    final Season[] seasons;
    int selected = -1;

    public SeasonAdapter(Season[] seasons) {
        this.seasons = seasons;
    }

    /** Marks position when value is true; false, or -1, clears the mark. */
    public void setSelected(int position, boolean value) {
        int old = selected;
        selected = value ? position : -1;
        if (old >= 0) notifyItemChanged(old);
        if (selected >= 0) notifyItemChanged(selected);
    }

    @Override
    public KeyboardAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final KeyboardAdapter.LabelHolder holder = new KeyboardAdapter.LabelHolder(parent, 14);
        final CommonActivity activity = (CommonActivity) parent.getContext();
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) activity.handleItemSelected(holder.value);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.LabelHolder holder, int position) {
        holder.bind(seasons[position].getTitle(), position);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return seasons.length;
    }
}
