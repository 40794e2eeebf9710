/*
 * Renders the vertical list of home rows from an array of Season. Each row shows its title above a
 * horizontal grid of posters. Every bind gives that grid a new CardAdapter built with the row's
 * position, and the cards pass that position on in their focus and key events.
 */
package com.garvabex.tv.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.Season;
import com.garvabex.tv.R;

/**
 * The home rows: each row is a title over a horizontal grid (my_grid_view) of its cards.
 */
public class MainGridAdapter extends RecyclerView.Adapter<MainGridAdapter.RowHolder> {

    Season[] data = new Season[0];

    /**
     * Replaces the whole array and redraws every row, so every row's card adapter is rebuilt.
     */
    public void setData(Season[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.title.setText(data[position].getTitle());
        // A fresh adapter is created on each bind, so a recycled row holder never keeps the
        // previous row's cards or row index.
        CardAdapter cardAdapter = new CardAdapter(position);
        cardAdapter.setCards(data[position].getCards());
        holder.cards.setAdapter(cardAdapter);
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final HorizontalGridView cards;

        RowHolder(android.view.View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            cards = itemView.findViewById(R.id.my_grid_view);
        }
    }
}
