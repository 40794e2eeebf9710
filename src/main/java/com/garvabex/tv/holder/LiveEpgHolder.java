/*
 * Binds a text label to an EPG card and recolors the card's background when it is selected. On
 * click, it moves focus away from the label list to the player and the EPG grid. It reaches the
 * screen through the static instances on LiveActivityEpg and LiveFragmentLabelEpg rather than
 * through the bind context.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.R;
import com.garvabex.tv.view.LiveActivityEpg;
import com.garvabex.tv.view.LiveFragmentLabelEpg;

/**
 * Card holder for a label in the live EPG screen.
 */
public class LiveEpgHolder extends Presenter.ViewHolder {
    /**
     * Log tag. It is reused by the click listener created in bind.
     */
    String tag = LiveEpgHolder.class.getSimpleName();
    private RelativeLayout mainLayout;
    private BaseCardView cardView;
    private TextView titleText;

    public LiveEpgHolder(View view) {
        super(view);
        cardView = view.findViewById(R.id.card_label);
        titleText = view.findViewById(R.id.title);
        mainLayout = view.findViewById(R.id.rlay_main);
    }

    /**
     * Each call replaces the card's click listener, so a recycled holder acts on the label from
     * its latest bind. The position argument is accepted but not read here.
     */
    public void bind(final Context context, final String label, final int position) {
        // Set Title
        titleText.setText(label);

        // Set click listener
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Selected >> " + label);

                // Focus moves only while the EPG screen is flagged visible. Otherwise the click
                // only logs. The three calls run in order: first the label fragment's
                // focusIfRequested with false, then player focus, then EPG view focus.
                if(LiveActivityEpg.isVisible) {
                    LiveFragmentLabelEpg.instance.focusIfRequested(false);
                    LiveActivityEpg.instance.setPlayerFocus(true);
                    LiveActivityEpg.instance.epgView.setFocus(true);
                }
            }
        });
    }

    /**
     * Both branches set white text, so only the background differs between the selected and label
     * colors. Colors are resolved against LiveActivityEpg.instance, not a passed context.
     */
    public void setSelected(boolean value) {
        if(value) {
            // Set color
            titleText.setTextColor(AppUtils.getColor(LiveActivityEpg.instance, R.color.white));
            mainLayout.setBackgroundResource(R.color.epg_event_layout_background_selected);

        } else {
            // Set color
            titleText.setTextColor(AppUtils.getColor(LiveActivityEpg.instance, R.color.white));
            mainLayout.setBackgroundResource(R.color.epg_label_background);
        }
    }
}
