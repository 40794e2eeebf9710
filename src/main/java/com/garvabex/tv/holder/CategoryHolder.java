/*
 * Binds a ContentInfo poster card and routes its clicks. A click first offers the item's card
 * model to MainActivity.openContent, and nothing more happens if that returns true. Otherwise the
 * shared ContentCategoriesFragmentLabel.apiKey decides the next screen: keys 52, 53 and 54 open
 * the season screen, and any other key opens the detail screen. The poster loads through Glide
 * behind a loading overlay, which either listener callback hides.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.a.a.api.ContentInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.view.ContentCategoriesFragmentLabel;
import com.garvabex.tv.view.DetailActivity;
import com.garvabex.tv.view.DetailFragment;
import com.garvabex.tv.view.MainActivity;
import com.garvabex.tv.view.SeasonActivity;
import com.garvabex.tv.view.SeasonFragment;
import com.garvabex.tv.view.SeasonFragmentLabel;

public class CategoryHolder extends Presenter.ViewHolder {
    String logTag = "CategoryHolder";
    private ImageView poster;
    private RelativeLayout mainLayout;
    private BaseCardView posterCard;
    private RelativeLayout loading;

    public CategoryHolder(View itemView) {
        super(itemView);

        poster = itemView.findViewById(R.id.poster);
        loading = itemView.findViewById(R.id.loading);
        posterCard = itemView.findViewById(R.id.rlay_poster);
        mainLayout = itemView.findViewById(R.id.rlay_main);
    }

    public void bind(final Context context, final ContentInfo item) {
        posterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "Selected >> " + item.getTitle());
                // A true result means openContent handled the item itself, so the routing below is
                // skipped.
                if (MainActivity.openContent(item.getCardModel(),context,false)) return;

                // apiKey is a static shared value read at click time, not at bind time, so the key
                // most recently set decides the route. It must not be null, or equals throws.
                if (ContentCategoriesFragmentLabel.apiKey.equals("52") || ContentCategoriesFragmentLabel.apiKey.equals("53") ||
                        ContentCategoriesFragmentLabel.apiKey.equals("54"))
                {
                    // Both season fragments get the same item before SeasonActivity starts, so it
                    // is ready when the screen opens.
                    SeasonFragment.setMovie(item);
                    SeasonFragmentLabel.setMovie(item);
                    Intent intent = new Intent(context, SeasonActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    DetailFragment.setContent(item);
                    Intent intent = new Intent(context, DetailActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        // Stays visible until onException or onResourceReady hides it.
        loading.setVisibility(View.VISIBLE);
        String posterUrl = item.getHdPosterUrl();
        Glide
                .with(context)
                .load(posterUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (e != null)
                            Log.d(logTag, "Error: " + e.getMessage());
                        // The fallback goes on the view background, not on the image source, so it
                        // shows behind whatever Glide sets as the image.
                        poster.setBackgroundResource(R.drawable.prime_poster);
                        loading.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(poster);
    }

    /**
     * Swaps the background between app_color_4 when highlighted and app_color_1 when not.
     */
    public void setHighlighted(boolean value) {
        if (value) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.app_color_1);
        }
    }
}
