package com.garvabex.tv.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.SeriesInfo;
import com.bumptech.glide.Glide;
import com.garvabex.tv.R;
import com.garvabex.tv.view.CommonActivity;

/**
 * Poster cards. A click opens the card through handleItemClick; a genre card (no content id) is
 * sent as its Integer category id. As search results the keys go to handleKeyEvent as origin 12. As a home
 * row a focused card fills the header (interceptOnSelectedMenu), Up and Down go as origin 3 and
 * Left on the first card as origin 1, both with the row position.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {

    SeriesInfo[] cards = new SeriesInfo[0];
    /** The home row shown, or -1 for search results. */
    final int row;

    public CardAdapter() {
        this(-1);
    }

    CardAdapter(int row) {
        this.row = row;
    }

    public void setCards(SeriesInfo[] cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(parent);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        holder.card = cards[position];
        holder.title.setText(holder.card.getTitle());
        Glide.with(holder.itemView.getContext()).load(holder.card.getPosterBack()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return cards.length;
    }

    class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        SeriesInfo card;

        CardHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card, parent, false));
            image = itemView.findViewById(R.id.card_image);
            title = itemView.findViewById(R.id.title);
            final CommonActivity activity = (CommonActivity) parent.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.handleItemClick(card.getIdContent() == null ? (Object) card.getIdCategoria() : card);
                }
            });
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && row >= 0)
                        activity.interceptOnSelectedMenu(card);
                }
            });
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                    if (row < 0)
                        return activity.handleKeyEvent(12, event, card);
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                        return activity.handleKeyEvent(3, event, row);
                    return keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getAdapterPosition() == 0
                            && activity.handleKeyEvent(1, event, row);
                }
            });
        }
    }
}
