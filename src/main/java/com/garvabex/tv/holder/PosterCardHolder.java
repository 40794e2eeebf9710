/*
 * Binds a ContentItem poster card that routes clicks to many screens and loads its image after a
 * delay. bind saves the context and item, sets a focus color swap and a click router, clears the
 * image, and schedules a one-shot Timer. After 500 ms the Timer posts loadPoster to the UI thread
 * through MainActivity.instance. loadPoster sizes the card from dimension resources by group and
 * device type, then loads the poster with Glide. Each rebind cancels the pending timer, so a
 * recycled holder does not load the earlier item's poster; release cancels it as well and clears
 * the image.
 */
package com.garvabex.tv.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a.a.api.ContentItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.settings.SettingsExampleActivity;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.view.CategoryActivity;
import com.garvabex.tv.view.CategoryFragment;
import com.garvabex.tv.view.ContentCategoriesActivity;
import com.garvabex.tv.view.ContentCategoriesFragment;
import com.garvabex.tv.view.ContentCategoriesFragmentLabel;
import com.garvabex.tv.view.DetailActivity;
import com.garvabex.tv.view.DetailFragment;
import com.garvabex.tv.view.LiveActivity;
import com.garvabex.tv.view.LiveActivityEpg;
import com.garvabex.tv.view.MainActivity;
import com.garvabex.tv.view.PasswordActivity;
import com.garvabex.tv.view.SearchActivity;
import com.garvabex.tv.view.SearchFragment;
import com.garvabex.tv.view.SeasonActivity;
import com.garvabex.tv.view.SeasonFragment;
import com.garvabex.tv.view.SeasonFragmentLabel;

import java.util.Timer;
import java.util.TimerTask;

public class PosterCardHolder extends Presenter.ViewHolder {
    String logTag = "CardHolder";
    private ImageView poster;
    RelativeLayout loading;
    private BaseCardView posterCard;
    private RelativeLayout mainLayout;
    /**
     * posterUrl, context and item are written by bind and read later by loadPoster on the UI
     * thread, so they always hold the latest bind's values.
     */
    String posterUrl = "";
    Context context;
    ContentItem item;
    /**
     * The timer for the current bind's single delayed load; it is replaced on every bind.
     */
    Timer timer;
    TimerTask refreshTask;
    private ImageView posterAnimation;

    public PosterCardHolder(View itemView) {
        super(itemView);

        poster = itemView.findViewById(R.id.poster);
        loading = itemView.findViewById(R.id.loading);
        posterCard = itemView.findViewById(R.id.rlay_poster);
        mainLayout = itemView.findViewById(R.id.rlay_main);
        posterAnimation = itemView.findViewById(R.id.img_poster_animation);
    }

    public void bind(final Context context, final ContentItem item) {
        this.context = context;
        // Focused cards use app_color_4 and unfocused ones app_color_1, the same colors
        // setHighlighted uses in the other holders.
        posterCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                     mainLayout.setBackgroundResource(R.color.app_color_4);
                 } else {
                     mainLayout.setBackgroundResource(R.color.app_color_1);
                 }
             }
        });
        posterCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result means openContent handled the item, so none of the routing below
                // runs.
                if (MainActivity.openContent(item, context,false)) {
                    return;
                }

                // Menu entries are any group "5" item, group "1" with type "40", or group "3" with
                // type "50". && binds tighter than ||, so the last pair needs no parentheses. For
                // example, group "1" with type "18" fails the test and goes to the else branch. A
                // menu entry whose type is not in the switch does nothing.
                if (item.getGroup().equals("5") || (item.getGroup().equals("1") && item.getContentType().equals("40")) ||
                        item.getGroup().equals("3") && item.getContentType().equals("50")) {

                    // Types 18, 40, 50 and 30 all follow one path: the type becomes the category
                    // id, and CategoryActivity opens for a result with request code 3.
                    switch (item.getContentType()) {
                        case "18":
                            CategoryFragment.setCategoryId("18");
                            MainActivity.instance.startActivityForResult(new Intent(context, CategoryActivity.class), 3);
                            break;

                        case "40":
                            CategoryFragment.setCategoryId("40");
                            MainActivity.instance.startActivityForResult(new Intent(context, CategoryActivity.class), 3);
                            break;

                        case "50":
                            CategoryFragment.setCategoryId("50");
                            MainActivity.instance.startActivityForResult(new Intent(context, CategoryActivity.class), 3);
                            break;

                        case "30":
                            CategoryFragment.setCategoryId("30");
                            MainActivity.instance.startActivityForResult(new Intent(context, CategoryActivity.class), 3);
                            break;

                        case "3":
                            String idWeb = "";
                            // Content id "0" picks 45 and any other id picks 46. Both are string
                            // literals, so the reference comparison with "45" below is true
                            // exactly when 45 was picked.
                            if (item.getIdContent().equals("0"))
                                idWeb = "45";
                            else
                                idWeb = "46";

                            // Only 45 checks prefs_epg. When it is set, the key goes to
                            // LiveActivityEpg.epgId and the guide opens instead of
                            // LiveActivity.
                            if(idWeb == "45"){
                                // Reads a boolean preference through MainActivity.instance, not
                                // through the card's own context.
                                if (AppUtils.getPreferenceBoolean(MainActivity.instance, "prefs_epg")) {
                                    LiveActivityEpg.epgId = idWeb;
                                    MainActivity.openLiveGuide();
                                } else {
                                    LiveActivity.channelListId = idWeb;
                                    Intent intent = new Intent(context, LiveActivity.class);
                                    MainActivity.instance.startActivity(intent);
                                }
                            } else {
                                LiveActivity.channelListId = idWeb;
                                Intent intent = new Intent(context, LiveActivity.class);
                                MainActivity.instance.startActivity(intent);
                            }
                            break;

                        case "60":
                            // Setup mode is turned off and the item stored before PasswordActivity
                            // opens with request code 2, so the item is waiting once the PIN is
                            // entered.
                            PasswordActivity.isSetupMode = false;
                            PasswordActivity.setPendingMovie(item);
                            Intent newIntent = new Intent(MainActivity.instance, PasswordActivity.class);
                            MainActivity.instance.startActivityForResult(newIntent, 2);
                            break;

                        case "5":
                            // Settings opens through MainActivity.instance with request code 1.
                            MainActivity.instance.startActivityForResult(new Intent(MainActivity.instance, SettingsExampleActivity.class), 1);
                            break;
                    }

                } else {
                    // Group 0 entries launch search or category lists. A content type ending in 1,
                    // such as "11", opens search for that content type.
                    if (item.getGroup().equals("0")) {
                        if (item.getContentType().endsWith("1")) {
                            SearchFragment.setContentType(item.getContentType());
                            Intent intent = new Intent(context, SearchActivity.class);
                            context.startActivity(intent);
                        } else {
                            // Any other group "0" type, e.g. "12", is set as the api key on both
                            // category fragments before their activity starts.
                            ContentCategoriesFragmentLabel.setApiKey(item.getContentType());
                            ContentCategoriesFragment.setApiKey(item.getContentType());
                            Intent intent = new Intent(context, ContentCategoriesActivity.class);
                            context.startActivity(intent);
                        }

                    } else {
                        // Any other item goes here: type "20" opens seasons, "9995" loads a stream
                        // in the open category screen, and every other type opens details.
                        if (item.getContentType().equals("20")) {
                            SeasonFragment.setMovie(item);
                            SeasonFragmentLabel.setMovie(item);
                            Intent intent = new Intent(context, SeasonActivity.class);
                            // While MainActivity is visible, the launch goes through it with
                            // request code 3; otherwise the card's own context starts the activity
                            // without asking for a result.
                            if (MainActivity.visible) {
                                MainActivity.instance.startActivityForResult(intent, 3);
                            } else {
                                context.startActivity(intent);
                            }
                        } else if (item.getContentType().equals("9995")) {
                            // Uses the static CategoryActivity.instance, which must be set when
                            // such an item is clicked.
                            CategoryActivity.instance.loadStream(item.getIdContent(), item.getContentType());
                        } else {
                            DetailFragment.setContent(item);
                            Intent intent = new Intent(context, DetailActivity.class);
                            if (MainActivity.visible) {
                                MainActivity.instance.startActivityForResult(intent, 3);
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        // The click listener uses the captured item parameter, but loadPoster reads this field,
        // which is why it is saved here.
        this.item = item;
        posterUrl = item.getHdPosterUrl();
        // Resource id 0 clears the image, so a recycled card does not show the previous poster
        // during the delay.
        poster.setImageResource(0);

        // Cancelling the previous bind's timer drops its pending load; purge removes the cancelled
        // task from that timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        // The task cancels the Timer it was scheduled on, through this local reference, even if a
        // later bind has replaced the timer field.
        final Timer oneShot = timer;
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The load runs once, so its timer and thread end here.
                oneShot.cancel();
                // The Timer runs the task on its own background thread. loadPoster touches views,
                // so it is posted to the UI thread through MainActivity.instance.
                MainActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception thrown by loadPoster is caught and dropped here.
                        try {
                            loadPoster();
                        } catch (Exception e) {}
                    }
                });
            }
        };

        // A 500 ms delay. A rebind within that time cancels the load, so a card scrolled past
        // quickly starts no Glide request.
        timer.schedule(refreshTask, 500);
    }

    private void loadPoster() {
        int h, w;
        showLoading();
        // Groups "5" and "0" use the group poster height with FIT_CENTER, which keeps the image's
        // aspect ratio. Every other group uses the full poster height with FIT_XY, which stretches
        // the image to fill.
        if (item.getGroup().equals("5") || item.getGroup().equals("0")) {
            // AppUtils.isTelevision chooses TV dimensions or phone dimensions. The width resource
            // depends only on the device type, not on the group.
            if (AppUtils.isTelevision(context)) {
                // getDimension returns pixels as a float, and the cast drops the fraction.
                h = (int) context.getResources().getDimension(R.dimen.group_poster_height);
                w = (int) context.getResources().getDimension(R.dimen.poster_width);
                setPosterHeight(h);
                setPosterWidth(w);
            } else {
                h = (int) context.getResources().getDimension(R.dimen.group_poster_phone_height);
                w = (int) context.getResources().getDimension(R.dimen.poster_phone_width);
                setPosterHeight(h);
                setPosterWidth(w);
            }
            setPosterScaleType(ImageView.ScaleType.FIT_CENTER);

        } else {
            if (AppUtils.isTelevision(context)) {
                h = (int) context.getResources().getDimension(R.dimen.poster_height);
                w = (int) context.getResources().getDimension(R.dimen.poster_width);
                setPosterHeight(h);
                setPosterWidth(w);
            } else {
                h = (int) context.getResources().getDimension(R.dimen.poster_phone_height);
                w = (int) context.getResources().getDimension(R.dimen.poster_phone_width);
                setPosterHeight(h);
                setPosterWidth(w);
            }
            setPosterScaleType(ImageView.ScaleType.FIT_XY);
        }

        Glide.with(context)
                .load(posterUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (e != null)
                            Log.d(logTag, "Error: " + e.getMessage());
                        // On failure the fallback goes on the image source, unlike in
                        // CategoryHolder, where it goes on the background.
                        poster.setImageResource(R.drawable.prime_poster);
                        hideLoading();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        hideLoading();
                        return false;
                    }
                })
                .into(poster);
    }

    /**
     * Writes one height into the LayoutParams of all four views so the card, background, overlay
     * and image stay the same size. Each view must already have LayoutParams.
     */
    public void setPosterHeight(int height) {
        posterCard.getLayoutParams().height = height;
        mainLayout.getLayoutParams().height = height;
        loading.getLayoutParams().height = height;
        poster.getLayoutParams().height = height;
    }

    /**
     * Same as setPosterHeight, but for width.
     */
    public void setPosterWidth(int width) {
        posterCard.getLayoutParams().width = width;
        mainLayout.getLayoutParams().width = width;
        loading.getLayoutParams().width = width;
        poster.getLayoutParams().width = width;
    }

    public void setPosterScaleType(ImageView.ScaleType scale) {
        poster.setScaleType(scale);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)posterAnimation.getBackground()).start();
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
        ((AnimationDrawable)posterAnimation.getBackground()).stop();
    }

    /**
     * Stops the animation, cancels any pending delayed load and clears the image.
     */
    public void release() {
        hideLoading();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        poster.setImageResource(0);
    }
}
