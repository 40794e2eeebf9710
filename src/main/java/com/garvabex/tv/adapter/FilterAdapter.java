/*
 * Shows the two fixed search filter tabs. Each tab's bound value is its FILTERS key, not its
 * visible label. setSelected redraws every tab, so only the tab whose key equals the stored string
 * is marked.
 */
package com.garvabex.tv.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garvabex.tv.R;

/**
 * The search filter tabs: "category" and "year", reported as origin 11. The selected tab stays
 * marked.
 */
public class FilterAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    static final String[] FILTERS = {"category", "year"};
    /**
     * LABELS must stay index-aligned with FILTERS: position i shows the text of LABELS[i] but
     * sends FILTERS[i].
     */
    static final int[] LABELS = {R.string.filter_category, R.string.filter_year};
    String selected = FILTERS[0];

    public void setSelected(String filter) {
        selected = filter;
        notifyDataSetChanged();
    }

    @Override
    public KeyboardAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardAdapter.LabelHolder(parent, 11);
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.LabelHolder holder, int position) {
        holder.bind(holder.itemView.getContext().getString(LABELS[position]), FILTERS[position]);
        // The match uses equals on the key, so a string that is not in FILTERS leaves no tab
        // marked.
        holder.itemView.setSelected(FILTERS[position].equals(selected));
    }

    @Override
    public int getItemCount() {
        return FILTERS.length;
    }
}
