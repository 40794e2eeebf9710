/*
 * Fills an episode card from a ContentItem. bind shows a loading overlay with a frame animation
 * and starts a Glide load of the poster. The Glide listener hides the overlay on success, or puts
 * a fallback poster in place on failure. bind also sets the title, plot, duration line, progress
 * bar and season and episode label. A click hands the item to DetailFragment and opens
 * DetailActivity for a result. release undoes the animation and the Glide request that bind
 * started.
 */
package com.garvabex.tv.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.view.DetailActivity;
import com.garvabex.tv.view.DetailFragment;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CapituleViewHolder extends Presenter.ViewHolder {
    String logTag = "CapituleHolder";
    private ImageView poster;
    private RelativeLayout loading;
    private BaseCardView capituleCard;
    private RelativeLayout mainLayout;
    private TextView title, description, duration, seasonCap;
    /**
     * The Glide target returned by into(poster). It is null until the first bind, and each bind
     * replaces it.
     */
    Target glideTarget;
    private MaterialProgressBar progressBar;
    private ImageView posterAnimation;

    public CapituleViewHolder(View itemView) {
        super(itemView);

        poster = itemView.findViewById(R.id.poster);
        loading = itemView.findViewById(R.id.loading);
        capituleCard = itemView.findViewById(R.id.capitule_card);
        mainLayout = itemView.findViewById(R.id.rlay_main);
        title = itemView.findViewById(R.id.title);
        description = itemView.findViewById(R.id.description);
        duration = itemView.findViewById(R.id.duration);
        progressBar = itemView.findViewById(R.id.progressBar);
        seasonCap = itemView.findViewById(R.id.season_cap);
        posterAnimation = itemView.findViewById(R.id.img_poster_animation);

    }

    public void bind(final Context context, final ContentItem item) {

        // Shown before the load begins, so the overlay covers the old poster until one of the
        // listener callbacks hides it.
        showLoading();
        String posterUrl = item.getHdPosterUrl();
        // The returned target is kept so release() can pass it to Glide.clear later.
        glideTarget = Glide.with(context)
                .load(posterUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Logs only when an exception is passed; the fallback poster and hiding of
                        // the overlay run either way.
                        if (e != null)
                            Log.d(logTag, "Error: " + e.getMessage());
                        poster.setImageResource(R.drawable.menu_poster);
                        hideLoading();
                        // Returning false does not consume the failure, so Glide goes on with its
                        // normal failure handling for the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        hideLoading();
                        // Returning false lets Glide set the loaded drawable into the poster view
                        // as usual.
                        return false;
                    }
                })
                .into(poster);

        title.setText(item.getTitle());
        description.setText(item.getPlot());
        // Builds "(<formatted length>) <release date>", with the length formatted by
        // AppUtils.formatDuration.
        duration.setText("("+ AppUtils.formatDuration(item.getLenght()) + ") "+ item.getReleaseDate());
        // The bar's value comes from the item's length and bookmark position through
        // AppUtils.getProgress.
        progressBar.setProgress(AppUtils.getProgress(item.getLenght(),item.getBookmarkPosition()));

        // Group is the season and order the episode, e.g. group 2 and order 5 show "T2:E5".
        seasonCap.setText("T"+item.getGroup() + ":E" + item.getOrder());

        capituleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "Selected >> " + item.getTitle());
                Log.d(logTag, "Duration >> " + item.getLenght());
                // The item is set statically on DetailFragment before the activity starts, so the
                // detail screen can find it once it opens.
                DetailFragment.setContent(item);
                Intent mainIntent = new Intent(context, DetailActivity.class);
                // sourceType is also static and set before the launch. The context passed to bind
                // must be an Activity, or the cast below throws ClassCastException.
                DetailActivity.sourceType = item.getIdLayout();
                ((Activity) context).startActivityForResult(mainIntent,1);
            }
        });
    }

    /**
     * Swaps the card background between app_color_4 when highlighted and app_color_1 when not.
     */
    public void setHighlighted(boolean value) {
        if (value) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.app_color_1);
        }
    }

    /**
     * The background of img_poster_animation must be an AnimationDrawable, or this cast, and the
     * one in hideLoading, throws ClassCastException.
     */
    public void showLoading(){
        loading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)posterAnimation.getBackground()).start();
    }

    public void hideLoading(){
        loading.setVisibility(View.GONE);
        ((AnimationDrawable)posterAnimation.getBackground()).stop();
    }

    /**
     * Stops the animation and passes the stored target to Glide.clear. With no earlier bind, it only
     * hides the overlay.
     */
    public void release() {
        hideLoading();
        if (glideTarget != null) Glide.clear(glideTarget);
    }
}
