package com.garvabex.tv.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.api.client.model.EpisodeSelection;
import com.api.client.model.Season;
import com.api.client.model.SeriesInfo;
import com.garvabex.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options list of the series and film screens, and the quality list of an item, reported as
 * origin 13. A click sends the option's EpisodeSelection to handleItemSelected.
 */
public class OptionAdapter extends RecyclerView.Adapter<KeyboardAdapter.LabelHolder> {

    /** The episode that the play option (action 4) plays and the season/episode panel opens at. */
    public int selectedSeason = 0;
    public int selectedEpisode = 0;
    Season[] seasons;
    /** A string resource id or the text of each option. */
    final List<Object> labels = new ArrayList<>();
    final List<EpisodeSelection> options = new ArrayList<>();

    public OptionAdapter(Season[] seasons) {
        this.seasons = seasons;
    }

    /** One play option (action 1) per quality of the item; each "id~label" gives its content. */
    public OptionAdapter(SeriesInfo item) {
        for (String content : item.getAllContent()) {
            String[] parts = content.split("~", 2);
            EpisodeSelection selection = new EpisodeSelection(1, 0, options.size());
            selection.setIdContent(parts[0]);
            labels.add(parts.length > 1 ? parts[1] : parts[0]);
            options.add(selection);
        }
    }

    /**
     * A series gets play (4), seasons (3) and the extra action (2); an item gets the extra action
     * after its qualities.
     */
    public void loadOptions() {
        if (seasons != null) {
            add(R.string.option_play, new EpisodeSelection(4, selectedSeason, selectedEpisode));
            add(R.string.option_seasons, new EpisodeSelection(3, 0, 0));
        }
        add(R.string.option_extra, new EpisodeSelection(2, 0, 0));
    }

    /** Points the play option at the first episode of the first season that has one. */
    public void restorePosition() {
        for (int i = 0; i < seasons.length; i++) {
            if (seasons[i].getCards().length > 0) {
                selectedSeason = i;
                selectedEpisode = 0;
                break;
            }
        }
        for (EpisodeSelection option : options) {
            if (option.getAction() == 4) {
                option.setSeason(selectedSeason);
                option.setEpisode(selectedEpisode);
            }
        }
    }

    void add(int label, EpisodeSelection selection) {
        labels.add(label);
        options.add(selection);
        notifyDataSetChanged();
    }

    @Override
    public KeyboardAdapter.LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KeyboardAdapter.LabelHolder(parent, 13);
    }

    @Override
    public void onBindViewHolder(KeyboardAdapter.LabelHolder holder, int position) {
        Object label = labels.get(position);
        holder.bind(label instanceof Integer ? holder.itemView.getContext().getString((Integer) label) : (String) label, options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
