/*
 * Shows a text label on a card and, on click, picks an action by which screen is flagged active.
 * On the season screen it either adds a favorite or restores focus. On the content-categories or
 * live screen it asks that screen's fragment to take focus. highlight swaps the background between
 * two app colors.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.garvabex.tv.R;
import com.garvabex.tv.view.ContentCategoriesActivity;
import com.garvabex.tv.view.ContentCategoriesFragment;
import com.garvabex.tv.view.LiveActivity;
import com.garvabex.tv.view.LiveFragment;
import com.garvabex.tv.view.SeasonActivity;
import com.garvabex.tv.view.SeasonFragment;
import com.garvabex.tv.view.SeasonFragmentLabel;

/**
 * Card holder for a season label.
 */
public class SeasonHolder extends Presenter.ViewHolder {
    String tag = SeasonHolder.class.getSimpleName();
    private RelativeLayout mainLayout;
    private BaseCardView cardView;
    private TextView titleText;

    public SeasonHolder(View view) {
        super(view);
        cardView = view.findViewById(R.id.card_label);
        titleText = view.findViewById(R.id.title);
        mainLayout = view.findViewById(R.id.rlay_main);
    }

    /**
     * Each call replaces the click listener, which captures this bind's label and number. number
     * is compared with SeasonFragmentLabel.items.length when clicked.
     */
    public void bind(final Context context, final String label, final int number) {
        // Set Title
        titleText.setText(label);

        // Set click listener
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Selected >> " + label);

                // The flags are checked in order (season, then content categories, then live), and
                // only the first one set acts. If none is set, the click only logs.
                if(SeasonActivity.visible) {
                    // An entry numbered past the episode count (the favorite entry, which carries
                    // the first episode's content id) adds that number to favorites; a season
                    // label, numbered by an episode index, restores focus.
                    if (number > SeasonFragmentLabel.items.length) {
                        // For example, with 10 label items, number 11 calls addToFavorites("11"),
                        // while 10 or less calls restoreFocus.
                        SeasonActivity.instance.addToFavorites(String.valueOf(number));
                    } else {
                        SeasonFragment.instance.restoreFocus();
                    }
                }
                else if(ContentCategoriesActivity.active) {
                    ContentCategoriesFragment.instance.requestViewFocus();
                } else if(LiveActivity.resumed) {
                    LiveFragment.instance.requestViewFocus();
                }
            }
        });
    }

    /**
     * true selects app_color_4 and false restores app_color_1, matching the other card holders'
     * highlight colors.
     */
    public void highlight(boolean value) {
        if(value) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.app_color_1);
        }
    }
}
