/*
 * Fills a live-channel card from a ProgramItem: a logo and an icon loaded with Glide, the channel
 * name, the current program with its start time, and the next program. showLoading starts both
 * spinner overlays, and each image's listener (or the empty-icon branch) stops only its own
 * spinner. The current and next programs come from the first two child items. A click plays the
 * item's URL through LiveActivity's static instance and switches that screen to fullscreen.
 * setSelected swaps the background between two app colors.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.api.ProgramItem;
import com.garvabex.tv.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.view.LiveActivity;

import java.util.Date;

/**
 * Card holder for a live channel with its current and next program.
 */
public class LiveHolder extends Presenter.ViewHolder {
    String tag = LiveHolder.class.getSimpleName();

    /**
     * Overlays shown while the logo and icon load. Each one is hidden independently by
     * hideLogoLoading or hideIconLoading.
     */
    private RelativeLayout logoLoading;
    private RelativeLayout iconLoading;
    private ImageView logo;
    private ImageView icon;

    /**
     * The backgrounds of these views must be AnimationDrawables. showLoading and both hide methods
     * cast them, and the cast throws otherwise.
     */
    private ImageView logoAnimation;
    private ImageView iconAnimation;

    private BaseCardView cardView;

    private RelativeLayout mainLayout;
    private RelativeLayout iconLayout;

    private TextView nameText;
    private TextView programText;
    private TextView startText;
    private TextView nextText;

    /**
     * Targets returned by into(). iconTarget is only reassigned when an icon URL is present, so
     * after an empty-URL bind it still refers to an earlier target.
     */
    Target logoTarget;
    Target iconTarget;

    public LiveHolder(View view) {
        super(view);
        logo = view.findViewById(R.id.poster);
        icon = view.findViewById(R.id.poster2);
        logoLoading = view.findViewById(R.id.loading);
        iconLoading = view.findViewById(R.id.loading2);
        cardView = view.findViewById(R.id.capitule_card);
        mainLayout = view.findViewById(R.id.rlay_main);
        iconLayout = view.findViewById(R.id.rlay_img2);

        nameText = view.findViewById(R.id.txtName);
        programText = view.findViewById(R.id.txtProgram);
        startText = view.findViewById(R.id.txtStart);
        nextText = view.findViewById(R.id.txtNext);

        logoAnimation = view.findViewById(R.id.img_poster_animation);
        iconAnimation = view.findViewById(R.id.img_poster_animation2);
    }

    public void bind(final Context context, final ProgramItem item) {
        // Starts both loading spinners. Each image's callbacks stop only their own spinner, so
        // both must end in success, failure or the empty-URL branch.
        showLoading();

        // The logo URL comes from getText() and the icon URL from getHDSMALLICONURL().
        String logoUrl = item.getText();
        String iconUrl = item.getHDSMALLICONURL();

        logoTarget = Glide.with(context)
                .load(logoUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Glide may report a failure with a null exception, so the message is
                        // logged only when one exists. The logo then falls back to the menu_poster
                        // drawable. Returning false leaves Glide's own failure handling for the
                        // target to run.
                        if(e != null) {
                            Log.d(tag, "Error: "+e.getMessage());
                        }
                        logo.setImageResource(R.drawable.menu_poster);
                        hideLogoLoading();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                            isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the view after
                        // the spinner is hidden.
                        hideLogoLoading();
                        return false;
                    }
                })
                .into(logo);

        // iconUrl must not be null. An empty string means there is no icon, so its view is
        // cleared and its spinner stopped without a load.
        if(!iconUrl.equals("")) {
            iconTarget = Glide.with(context)
                    .load(iconUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if(e != null)
                                Log.d(tag, "Error: "+e.getMessage());
                            // Resource id 0 clears the icon, so a failed load shows no stale image
                            // from an earlier bind.
                            icon.setImageResource(0);
                            hideIconLoading();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {
                            hideIconLoading();
                            return false;
                        }
                    })
                    .into(icon);
        } else {
            icon.setImageResource(0);
            hideIconLoading();
        }

        // PLAYSTART is parsed as seconds and multiplied by 1000 in long arithmetic to give Date
        // its milliseconds. For example, "60" becomes 60000 ms. The child list needs at least two
        // entries and a numeric PLAYSTART, or get(1) or parseLong throws.
        String start = AppUtils.formatTime(new Date((Long.parseLong(item.getChildItems().get(0).getPLAYSTART()) * 1000)));
        startText.setText(start);
        nameText.setText(item.getTitle());
        programText.setText(item.getChildItems().get(0).getTITLE());
        nextText.setText(item.getChildItems().get(1).getTITLE());

        // The listener captures this bind's item, and setting it replaces any listener from a
        // previous bind.
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Selected >> " + item.getTitle());

                // Playback is started before the screen switches to fullscreen.
                LiveActivity.instance.playUrl(item.getUrl());
                LiveActivity.instance.setFullscreen(true);
            }
        });
    }

    /**
     * true shows the highlight color app_color_4, and false restores the base color app_color_1.
     */
    public void setSelected(boolean function) {
        if(function) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.app_color_1);
        }
    }

    /**
     * Makes both overlays visible and starts both frame animations. Each one must later be stopped
     * by its own hide method.
     */
    public void showLoading() {
        logoLoading.setVisibility(View.VISIBLE);
        iconLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)logoAnimation.getBackground()).start();
        ((AnimationDrawable)iconAnimation.getBackground()).start();
    }

    /**
     * Affects only the logo spinner, so the icon spinner keeps running until its own load ends.
     */
    public void hideLogoLoading() {
        logoLoading.setVisibility(View.GONE);
        ((AnimationDrawable)logoAnimation.getBackground()).stop();
    }

    public void hideIconLoading() {
        iconLoading.setVisibility(View.GONE);
        ((AnimationDrawable)iconAnimation.getBackground()).stop();
    }
}
