/*
 * Detail screen for one piece of content: it fills text, images and a rating bar from the model
 * chosen in DetailFragment. onCreate binds DetailFragment.currentContent (a ContentItem) if it is
 * set, and otherwise DetailFragment.currentItem (a ContentInfo). The two bind methods fill the
 * same views, but only bindContent loads the poster and background and hides extras for some
 * groups. When the player started by DetailFragment.playVideo returns with request code 1, the new
 * bookmark is written back to the model, and for a ContentItem the resume row is rebuilt. The
 * screen always reports RESULT_OK to whatever started it.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.player.PlayerParams;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DetailActivity extends CommonActivity {

    // Constants
    static String TAG = DetailActivity.class.getSimpleName();

    // Variables
    TextView titleView, subtitleView, yearView, durationView, descriptionView, actorsView, genreView;
    ImageView classificationView;
    ImageView posterView, backgroundView;
    MaterialProgressBar ratingBar;
    /**
     * Static handle used by DetailFragment to show loading, start the player and report errors.
     */
    public static DetailActivity instance;
    public static ContentItem currentContent;
    /**
     * Set by the caller before launch. "rpreviewepi" switches to episode layout here;
     * DetailFragment adds a favorite row for "rpreview".
     */
    public static String sourceType = "";
    RelativeLayout ratingLayout, infoLayout;
    LinearLayout extraLayout, actorsLayout, genreLayout, extraOptionsLayout;

    // Initialization
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both layout ids are assigned before super.onCreate so they are already set when the base
        // class's onCreate runs.
        phoneLayoutResId = R.layout.activity_detail_phone;
        layoutResId = R.layout.activity_detail;
        super.onCreate(savedInstanceState);
        clockEnabled = true;
        dateView = findViewById(R.id.date);
        loadingLayout = findViewById(R.id.loading_layout);

        instance = this;
        infoLayout = findViewById(R.id.info);
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);
        yearView = findViewById(R.id.year);
        classificationView = findViewById(R.id.clasif);
        durationView = findViewById(R.id.duration);
        descriptionView = findViewById(R.id.description);
        actorsView = findViewById(R.id.actors);
        genreView = findViewById(R.id.genre);
        posterView = findViewById(R.id.poster);
        ratingBar = findViewById(R.id.rating);
        ratingLayout = findViewById(R.id.rlay_rating);
        extraLayout = findViewById(R.id.extra);
        actorsLayout = findViewById(R.id.lin_actors);
        genreLayout = findViewById(R.id.lin_genre);
        extraOptionsLayout = findViewById(R.id.lin_extra);
        backgroundView = findViewById(R.id.background_img);

        // DetailFragment.setContent and setItem each null the other field, so at most one of these
        // models is set.
        if (DetailFragment.currentContent != null) {
            bindContent(DetailFragment.currentContent);
        } else {
            bindItem(DetailFragment.currentItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one DetailFragment.playVideo uses to start the player.
        if (requestCode == 1) {
            if (DetailFragment.currentContent != null) {
                // Only the ContentItem path has a resume row to refresh; a ContentInfo just stores
                // the new bookmark.
                DetailFragment.currentContent.setBookmarkPosition(PlayerParams.bookmarkPosition);
                DetailFragment.instance.refreshResumeAction();
            } else {
                DetailFragment.currentItem.setBookmarkPosition(PlayerParams.bookmarkPosition);
            }
        }
    }

    public void bindContent(ContentItem content) {
        if (content != null) {
            infoLayout.setVisibility(View.VISIBLE);
            // Groups "5" and "0" hide the extra options, actors and genre. INVISIBLE keeps their
            // space, so the layout does not shift.
            if (!content.getGroup().equals("5") && !content.getGroup().equals("0")) {
                extraOptionsLayout.setVisibility(View.VISIBLE);
                actorsLayout.setVisibility(View.VISIBLE);
                genreLayout.setVisibility(View.VISIBLE);
            } else {
                extraOptionsLayout.setVisibility(View.INVISIBLE);
                actorsLayout.setVisibility(View.INVISIBLE);
                genreLayout.setVisibility(View.INVISIBLE);
            }

            String backgroundImageUrl;
            // Episode preview: the title and background come from SeasonFragment.movie. Example:
            // group "2", order "5", title "Pilot" give the subtitle "T2:E5-Pilot".
            // A series opened from search is in SeasonFragment.show instead.
            if (sourceType.equals("rpreviewepi")) {
                // The series is taken from SeasonFragment.movie if it is set, and otherwise from
                // SeasonFragment.show.
                ContentItem series = SeasonFragment.movie != null ? SeasonFragment.movie : SeasonFragment.show;
                titleView.setText(series.getTitle());
                subtitleView.setText("T" + content.getGroup() + ":E" + content.getOrder() + "-" + content.getTitle());
                backgroundImageUrl = series.getHdBackgroundImageUrl();
            } else {
                titleView.setText(content.getTitle());
                // Outside episode preview the title alone identifies the item, so the subtitle
                // line is removed from the layout.
                subtitleView.setVisibility(View.GONE);
                backgroundImageUrl = content.getHdBackgroundImageUrl();
            }

            Glide.with(this)
                    .load(content.getHdPosterUrl())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed poster load shows menu_poster as the view's background.
                            posterView.setBackgroundResource(R.drawable.menu_poster);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false in both callbacks leaves Glide to set the image or
                            // the error state itself.
                            return false;
                        }
                    }).into(posterView);

            Glide.with(this)
                    .load(backgroundImageUrl)
                    .into(backgroundView);

            durationView.setText(AppUtils.formatDuration(content.getLenght()));
            yearView.setText(AppUtils.getYear(content.getReleaseDate()));
            int rating = AppUtils.getRatingIcon(content.getRated());
            // A non-positive value means there is no classification icon, so the view is left as
            // it is.
            if (rating > 0) {
                classificationView.setImageDrawable(getResources().getDrawable(rating, getTheme()));
            }
            descriptionView.setText(content.getPlot());
            actorsView.setText(content.getActors());
            genreView.setText(content.getGenre());
            try {
                // A star rating that is not a whole number, such as "4.5" or an empty string,
                // resets the bar to 0 instead of failing the bind.
                ratingBar.setProgress(Integer.parseInt(content.getStarRating()));
            } catch (Exception e) {
                ratingBar.setProgress(0);
            }
        }
    }

    /**
     * Used for items set through DetailFragment.setItem; it shows every section without the group
     * check and loads no poster or background.
     */
    public void bindItem(ContentInfo content) {
        if (content != null) {
            infoLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            extraLayout.setVisibility(View.VISIBLE);
            actorsLayout.setVisibility(View.VISIBLE);
            genreLayout.setVisibility(View.VISIBLE);

            titleView.setText(content.getTitle());
            yearView.setText(AppUtils.getYear(content.getReleaseDate()));
            int rating = AppUtils.getRatingIcon(content.getRated());
            if (rating > 0) {
                classificationView.setImageDrawable(getResources().getDrawable(rating, getTheme()));
            }
            durationView.setText(AppUtils.formatDuration(content.getLenght()));
            descriptionView.setText(content.getPlot());
            actorsView.setText(content.getActors());
            genreView.setText(content.getGenre());
            try {
                // Same fallback as bindContent: an unparsable rating shows 0 progress.
                ratingBar.setProgress(Integer.parseInt(content.getStarRating()));
            } catch (Exception e) {
                ratingBar.setProgress(0);
            }
        }
    }
}
