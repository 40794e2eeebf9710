/*
 * Shows a search result's poster, loaded with Glide behind a loading overlay, and routes a click
 * on it. MainActivity.openContent gets the first chance to handle the content. If it does not,
 * SearchFragment.contentType decides between the season screen and the detail screen, and the
 * content is handed to the target fragments through static setters. Focus changes swap the card
 * background between two app colors. Each bind replaces both listeners, so a recycled holder acts
 * on its latest content.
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
import com.garvabex.tv.view.DetailActivity;
import com.garvabex.tv.view.DetailFragment;
import com.garvabex.tv.view.MainActivity;
import com.garvabex.tv.view.SearchFragment;
import com.garvabex.tv.view.SeasonActivity;
import com.garvabex.tv.view.SeasonFragment;
import com.garvabex.tv.view.SeasonFragmentLabel;

/**
 * Card holder for a search result poster.
 */
public class SearchHolder extends Presenter.ViewHolder {
    String tag = SearchHolder.class.getSimpleName();

    private RelativeLayout mainLayout;

    private BaseCardView cardView;

    private ImageView posterView;
    private RelativeLayout loadingLayout;

    public SearchHolder(View view) {
        super(view);
        posterView = view.findViewById(R.id.poster);
        loadingLayout = view.findViewById(R.id.loading);
        cardView = view.findViewById(R.id.rlay_poster);
        mainLayout = view.findViewById(R.id.rlay_main);
    }

    public void bind(final Context context, final ContentInfo content) {
        // Highlights the card frame while it holds D-pad focus and restores the base color when
        // focus leaves.
        cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    mainLayout.setBackgroundResource(R.color.app_color_4);
                } else {
                    mainLayout.setBackgroundResource(R.color.app_color_1);
                }
            }
        });

        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Selected >> " + content.getTitle());
                // openContent returning true means it handled the click. Only on false does this
                // holder choose a screen itself.
                if(MainActivity.openContent(content.getCardModel(), context, false)) {
                    // Already handled by MainActivity
                } else {
                    // A search of content type "51" opens the season screen; all other content
                    // opens the detail screen. The show or item is passed to the fragments' static
                    // setters before startActivity is called.
                    if(SearchFragment.contentType.equals("51")) {
                        // Both season fragments receive the same show before the activity starts,
                        // since they read it from static state rather than from the intent.
                        SeasonFragment.setShow(content);
                        SeasonFragmentLabel.setShow(content);
                        Intent intent = new Intent(context, SeasonActivity.class);
                        context.startActivity(intent);
                    } else {
                        // Others
                        DetailFragment.setItem(content);
                        // The intent carries no extras; DetailActivity relies on the item already
                        // stored by DetailFragment.setItem.
                        Intent intent = new Intent(context, DetailActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // The overlay is shown before the request starts, so it covers the poster until one of the
        // listener callbacks hides it.
        loadingLayout.setVisibility(View.VISIBLE);

        String imgUrl = content.getHdPosterUrl();

        // The URL is passed straight to Glide; a failed load ends in onException, which shows the
        // placeholder.
        Glide.with(context)
                .load(imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if(e != null) {
                            Log.d(tag, "Error: "+e.getMessage());
                        }
                        // The placeholder is set as the view's background, not as its image
                        // source. The overlay is then hidden so the card does not keep spinning.
                        posterView.setBackgroundResource(R.drawable.prime_poster);
                        loadingLayout.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                            isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable into posterView.
                        loadingLayout.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(posterView);
    }
}
