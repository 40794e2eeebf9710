/*
 * Supplies a text view for subtitle cues and exposes itself through the static instance so the
 * player can reach it. The show, hide and fit methods need onCreateView to have run first.
 */
package com.garvabex.tv.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvabex.tv.util.AppUtils;

/**
 * Shows the subtitle cues of VideoPlayerGlue over the video.
 */
public class SubtitlesFragment extends Fragment {
    public static SubtitlesFragment instance;
    private TextView subtitleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here rather than in the constructor, so instance is non-null only once the view
        // exists.
        instance = this;
        subtitleView = new TextView(getActivity());
        subtitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(24);
        return subtitleView;
    }

    public void showSubtitle(String text) {
        subtitleView.setText(text);
        subtitleView.setVisibility(View.VISIBLE);
    }

    public void hideSubtitle() {
        subtitleView.setText("");
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        subtitleView.setVisibility(View.INVISIBLE);
    }

    /** Sizes the subtitle area to the whole screen. */
    public void fitContainerToScreen() {
        // Layout params are null until the view is attached to a parent.
        ViewGroup.LayoutParams params = subtitleView.getLayoutParams();
        params.width = AppUtils.getScreenWidth(getActivity());
        params.height = AppUtils.getScreenHeight(getActivity());
        subtitleView.setLayoutParams(params);
    }
}
