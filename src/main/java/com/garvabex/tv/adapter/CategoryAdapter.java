package com.garvabex.tv.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.CategoryItem;
import com.api.client.model.Season;
import com.garvabex.tv.R;

/**
 * The category (or year) list of the search screen, reported as origin 5. A click sends a
 * CategoryItem with the id of the row's first card.
 */
public class CategoryAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    Season[] data = new Season[0];

    public void setData(Season[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        setData(new Season[0]);
    }

    @Override
    public KeyboardAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardAdapter.LabelHolder(parent, 5);
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.LabelHolder holder, int position) {
        Season season = data[position];
        holder.bind(season.getTitle(), season.getCards().length > 0 ? new CategoryItem(season.getCards()[0].getIdCategoria()) : null);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }
}
