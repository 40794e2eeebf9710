package com.garvabex.tv.adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvabex.tv.R;
import com.garvabex.tv.view.CommonActivity;

/**
 * On-screen keyboard keys. A click sends the key through handleItemSelected. Keys go to
 * handleKeyEvent as origin 8 from the symbols grid and origin 7 from the letters grid.
 */
public class KeyboardAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    String keys = "";

    public void setKeys(String keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LabelHolder(parent, parent.getId() == R.id.search_ctrl_grid ? 8 : 7);
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        String key = String.valueOf(keys.charAt(position));
        holder.bind(key, key);
    }

    @Override
    public int getItemCount() {
        return keys.length();
    }

    /**
     * A one-label item. A click sends its value to handleItemSelected, and key-down events go to
     * handleKeyEvent with the grid's origin.
     */
    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView title;
        Object value;

        LabelHolder(ViewGroup parent, final int origin) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_label, parent, false));
            title = itemView.findViewById(R.id.title);
            final CommonActivity activity = (CommonActivity) parent.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.handleItemSelected(value);
                }
            });
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    return keyEvent.getAction() == KeyEvent.ACTION_DOWN && activity.handleKeyEvent(origin, keyEvent, value);
                }
            });
        }

        void bind(String label, Object value) {
            title.setText(label);
            this.value = value;
        }
    }
}
