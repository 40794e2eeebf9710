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

import com.a.a.api.ChildItem;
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

    private RelativeLayout loadingLayout;
    private RelativeLayout loadingLayout2;
    private ImageView poster;
    private ImageView poster2;

    private ImageView posterAnimation;
    private ImageView posterAnimation2;

    private BaseCardView cardView;

    private RelativeLayout mainLayout;
    private RelativeLayout imgLayout2;

    private TextView nameText;
    private TextView programText;
    private TextView startText;
    private TextView nextText;

    Target posterTarget;
    Target posterTarget2;

    public LiveHolder(View view) {
        super(view);
        poster = (ImageView) view.findViewById(R.id.poster);
        poster2 = (ImageView) view.findViewById(R.id.poster2);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        loadingLayout2 = (RelativeLayout) view.findViewById(R.id.loading2);
        cardView = (BaseCardView) view.findViewById(R.id.capitule_card);
        mainLayout = (RelativeLayout) view.findViewById(R.id.rlay_main);
        imgLayout2 = (RelativeLayout) view.findViewById(R.id.rlay_img2);

        nameText = (TextView) view.findViewById(R.id.txtName);
        programText = (TextView) view.findViewById(R.id.txtProgram);
        startText = (TextView) view.findViewById(R.id.txtStart);
        nextText = (TextView) view.findViewById(R.id.txtNext);

        posterAnimation = (ImageView) view.findViewById(R.id.img_poster_animation);
        posterAnimation2 = (ImageView) view.findViewById(R.id.img_poster_animation2);
    }

    /**
     * item.getChildItems() must hold at least two ChildItem entries. Index 0 is the current
     * program and gives the start time; index 1 gives the next title. With fewer entries this
     * throws IndexOutOfBoundsException after the image loads have already started.
     */
    public void bind(final Context context, final ProgramItem item) {
        // Starts both loading spinners. Each poster's callbacks stop only their own spinner, so
        // both must end in success, failure or the empty-URL branch.
        showLoading();

        String imgUrl = item.getText();
        String imgUrl2 = item.getHDSMALLICONURL();

        posterTarget = Glide.with(context)
                .load(imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if(e != null) {
                            Log.d(tag, "Error: "+e.getMessage());
                        }
                        // On failure the menu_poster placeholder replaces the channel image.
                        poster.setImageResource(R.drawable.menu_poster);
                        hidePoster();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                            isFromMemoryCache, boolean isFirstResource) {
                        hidePoster();
                        return false;
                    }
                })
                .into(poster);

        // imgUrl2 must not be null. An empty string means there is no second image, so poster2 is
        // cleared and its spinner stopped without a load.
        if(!imgUrl2.equals("")) {
            posterTarget2 = Glide.with(context)
                    .load(imgUrl2)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            if(e != null)
                                Log.d(tag, "Error: "+e.getMessage());
                            poster2.setImageResource(0);
                            hidePoster2();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean
                                isFromMemoryCache, boolean isFirstResource) {
                            hidePoster2();
                            return false;
                        }
                    })
                    .into(poster2);
        } else {
            poster2.setImageResource(0);
            hidePoster2();
        }

        // PLAYSTART holds whole seconds as a decimal string, and multiplying by 1000 gives the
        // milliseconds Date expects: "90" becomes 90000. Long.parseLong throws on an empty or
        // non-numeric value.
        String start = AppUtils.formatTime(new Date((Long.parseLong(((ChildItem) item.getChildItems().get(0)).getPLAYSTART()) * 1000)));
        startText.setText(start);
        nameText.setText(item.getTitle());
        programText.setText(((ChildItem) item.getChildItems().get(0)).getTITLE());
        nextText.setText(((ChildItem) item.getChildItems().get(1)).getTITLE());

        // Plays the channel URL in LiveActivity.instance and switches it to fullscreen, so that
        // instance must be set when the card is clicked.
        cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(tag, "Selected >> " + item.getTitle());

                LiveActivity.instance.playUrl(item.getUrl());
                LiveActivity.instance.setFullscreen(true);
            }
        });
    }

    public void setSelected(boolean function) {
        if(function) {
            mainLayout.setBackgroundResource(R.color.app_color_4);
        } else {
            mainLayout.setBackgroundResource(R.color.app_color_1);
        }
    }

    /**
     * The animation image views must have AnimationDrawable backgrounds, or these casts throw
     * ClassCastException.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout2.setVisibility(View.VISIBLE);
        ((AnimationDrawable)posterAnimation.getBackground()).start();
        ((AnimationDrawable)posterAnimation2.getBackground()).start();
    }

    public void hidePoster() {
        loadingLayout.setVisibility(View.GONE);
        ((AnimationDrawable)posterAnimation.getBackground()).stop();
    }

    public void hidePoster2() {
        loadingLayout2.setVisibility(View.GONE);
        ((AnimationDrawable)posterAnimation2.getBackground()).stop();
    }
}
