/*
 * Home screen: loads the menu and the content rows with ContentLoader, shows the selected item's
 * details in a header above the grid, and plays that item's trailer behind the header. Each
 * selection goes through interceptOnSelectedMenu, which fills the texts, shows the back poster,
 * releases the player and schedules the trailer 3 s later. The player listener switches between
 * video and poster. When the response carries a featured item, the header is expanded with its
 * play button focused. D-pad keys routed through handleKeyEvent move between the header, the grid
 * rows and the side menu. Pending loads and trailer starts are cancelled across pause and stop.
 */
package com.garvabex.tv.view;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.client.model.ApiResponse;
import com.api.client.model.SeriesInfo;
import com.api.client.request.SearchRequest;
import com.api.client.task.ContentLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvabex.tv.R;
import com.garvabex.tv.adapter.MainGridAdapter;
import com.garvabex.tv.player.CommonPlayerActivity;
import com.garvabex.tv.playback.TrailerTask;
import com.garvabex.tv.util.ImageDefaults;
import com.garvabex.tv.util.PlaybackSettings;

public class MainActivityNew extends CommonPlayerActivity  {

    VerticalGridView mainGrid;
    RelativeLayout featuringLayout;
    RelativeLayout gridRectangle;
    RelativeLayout videoLayout;
    MainGridAdapter gridAdapter;
    ImageView backgroundImage;
    SeriesInfo featuring;
    TextView titleView;
    TextView descriptionView;
    TextView castingView;
    TextView imdbRatingView;
    ImageView imdbIcon;
    TextView ratedView;
    TextView yearView;
    TextView durationView;
    TextView genreView;
    RelativeLayout fragmentsLayout;
    LinearLayout cardInfo;
    /**
     * A null value means no load was started or onStop cancelled it. onResume starts a load only
     * then, so a finished task stays set and the menu is not reloaded.
     */
    AsyncTask menuTask;
    /**
     * Holds only the delayed trailer starts. It is emptied on each selection and in onPause, so an
     * old trailer cannot start.
     */
    Handler trailerHandler = new Handler();
    String posterUrl;

    Button playFeatButton;
    /**
     * View that gets focus back when the header collapses.
     */
    View focusedView;
    Boolean featuredShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MAIN", "CREATE");
        // Must be set before super.onCreate, because CommonPlayerActivity looks up video_view
        // right after the base onCreate.
        layoutResId = R.layout.activity_main_new;

        super.onCreate(savedInstanceState);
        cardInfo = findViewById(R.id.card_info);
        fragmentsLayout = findViewById(R.id.fragments_layout);
        mainGrid = findViewById(R.id.main_grid);
        featuringLayout = findViewById(R.id.rlay_featuring);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) featuringLayout.getLayoutParams();
        // The left, top and right margins become 0 and the bottom margin is negated. A 20 px
        // bottom margin becomes -20 px, so the next view overlaps the header by 20 px.
        lp.setMargins(0,0,0,lp.bottomMargin*-1);
        featuringLayout.setLayoutParams(lp);

        backgroundImage = findViewById(R.id.iv_background);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        castingView = findViewById(R.id.tv_casting);
        genreView = findViewById(R.id.tv_genre);
        imdbRatingView = findViewById(R.id.tv_imdb_rating);
        ratedView = findViewById(R.id.tv_rated);
        yearView = findViewById(R.id.tv_year);
        durationView = findViewById(R.id.tv_duration);
        imdbIcon = findViewById(R.id.imdb_icon);
        gridRectangle = findViewById(R.id.my_grid_rectangle);
        playFeatButton = findViewById(R.id.play_feat);
        videoLayout = findViewById(R.id.rlay_video);

        playFeatButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only key-down events are passed on, as origin 4: the play-button case of
                // handleKeyEvent.
                return keyEvent.getAction()== KeyEvent.ACTION_DOWN && handleKeyEvent(4,keyEvent,null);
            }
        });
        playFeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes straight to CommonActivity's handler and skips this class's override, so
                // the Integer genre branch never applies to the featured item.
                MainActivityNew.super.handleItemClick(featuring);
            }
        });
        fragmentsLayout.getViewTreeObserver()
                .addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {


                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {


                    }
                });

        // menuTask is set here, so the onResume that follows the first onCreate does not start a
        // second load.
        loadMainMenu();
    }

    /**
     * Last item shown in the header. onResume selects it again, because onPause released the
     * player and dropped the pending trailer.
     */
    SeriesInfo currentFeaturing = null;
    @Override
    protected void onResume() {
        Log.d("MAIN","RESUME");
        super.onResume();
        // A menu load that onStop cancelled starts again.
        if (menuTask == null)
            loadMainMenu();
        // Restores the poster and schedules the trailer again for the last selected item.
        if (currentFeaturing != null)
            interceptOnSelectedMenu(currentFeaturing);

        // Errors and the end of a trailer switch back to the poster. READY shows the video in
        // place of the poster.
        setListener(new PlaybackListener() {
            @Override
            public void onError() {
                MainActivityNew.this.loadPoster();
            }

            @Override
            public void onReady() {
                // The video container is widened to the background image's measured width before
                // the player view is shown.
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.width = backgroundImage.getMeasuredWidth();
                videoLayout.setLayoutParams(params);
                backgroundImage.setBackgroundResource(0);
                playerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnded() {
                MainActivityNew.this.loadPoster();

            }
        });


    }

    /**
     * Does nothing while featuring is null. That is why the no-featuring path in loadMainMenu can
     * call it before focusedView is set. true expands the header and focuses the play button.
     * false collapses it and returns focus to focusedView. animate selects a 200 ms
     * animation instead of an immediate change.
     */
    public void toggleFeatured(Boolean isFeatured,Boolean animate)
    {
        if (featuring == null)
            return;
        // The grid rectangle is hidden while the header is expanded.
        gridRectangle.setVisibility(isFeatured ? View.INVISIBLE : View.VISIBLE);
        playFeatButton.setVisibility(isFeatured?View.VISIBLE:View.GONE);
        int from;
        int to;
        if (isFeatured)
        {
            // The header shows the featured item's details in place of the current selection.
            interceptOnSelectedMenu(featuring);
            // Each clearFocus can hand focus to another view, so up to five passes are made before
            // focus is requested for the play button.
            for(int i = 0; i < 5 && getCurrentFocus()!=null; i++){
                getCurrentFocus().clearFocus();
            }
            Log.d("FOCUS1", "se pudo? " + playFeatButton.requestFocus());
            // Expanding goes from the normal height to the expanded height; collapsing does the
            // reverse.
            from = getResources()
                    .getDimensionPixelSize(R.dimen.main_upper_view_height);
            to = getResources()
                    .getDimensionPixelSize(R.dimen.main_upper_view_height_expand);
        }
        else
        {
            from = getResources()
                    .getDimensionPixelSize(R.dimen.main_upper_view_height_expand);
            to = getResources()
                    .getDimensionPixelSize(R.dimen.main_upper_view_height);
            // Nothing may have had focus when the header was first expanded: the rows take it then.
            (focusedView != null ? focusedView : mainGrid).requestFocus();
        }
        // Each animation frame writes the current value into the header height. With heights of
        // 300 and 500 px, the header grows from 300 to 500 over 200 ms.
        if (animate) {
            final ValueAnimator anim = ValueAnimator.ofInt(from,to);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams lp = featuringLayout.getLayoutParams();
                    lp.height = val;
                    featuringLayout.setLayoutParams(lp);
                }

            });
            anim.setDuration(200);
            anim.start();

        }
        else {
            // Without animation, the target height is set in one step.
            ViewGroup.LayoutParams lp = featuringLayout.getLayoutParams();
            lp.height = to;
            featuringLayout.setLayoutParams(lp);
        }

        // The title uses the larger featured font only while the header is expanded.
        if (isFeatured)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_title_feat));
        else
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_title));


    }
    public void playTrailer(String urlTrailer) {
        play(urlTrailer);
    }

    /**
     * Target of the latest poster load. It is cleared before each new load and in onStop, so an
     * older load cannot set the background late.
     */
    private Target posterRequest;
    /**
     * Hides the video, clears the background, and stops there when posterUrl is empty. Otherwise
     * the image loads at the background view's measured size into a throwaway ImageView, and the
     * listener copies it onto backgroundImage. Returning false from the listener lets Glide still
     * finish its default handling.
     */
    private void loadPoster() {

        if (posterRequest != null )
            Glide.clear(posterRequest);
        playerView.setVisibility(View.INVISIBLE);
        backgroundImage.setBackgroundResource(0);
        if (posterUrl.equals(""))
            return;
        posterRequest = Glide.with(MainActivityNew.this).load(posterUrl).listener(new RequestListener<String, GlideDrawable>(){
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                backgroundImage.setBackground(resource);
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                backgroundImage.setBackgroundResource(0);
                return false;
            }
        }).override(backgroundImage.getMeasuredWidth(),backgroundImage.getMeasuredHeight()).into(new ImageView(this));

    }

    @Override
    public boolean handleItemClick(Object o) {
        // The base handler gets the first chance. An Integer click is a genre id, which opens
        // SearchActivityNew for the current menu option and that genre, then closes this screen.
        if (super.handleItemClick(o))
            return true;
        else {
            if ( o instanceof Integer) {
                Intent intent = new Intent(this, SearchActivityNew.class);
                intent.putExtra("idopt", menuOptionId);
                intent.putExtra("idgenre",(Integer)o);
                startActivity(intent);
                finish();
                return true;
            }
        }


        return false;
    }

    @Override
    public void interceptOnSelectedMenu(SeriesInfo item) {
        super.interceptOnSelectedMenu(item);

        if (item != null) {
            currentFeaturing = item;
            cardInfo.setVisibility(View.VISIBLE);
            titleView.setText(item.getTitle());
            descriptionView.setText(item.getPlot());
            castingView.setText(item.getActors());
            genreView.setText(item.getGenero());
            imdbRatingView.setText(item.getIMDBRating());
            imdbIcon.setVisibility(item.getIMDBRating().equals("") ? View.GONE : View.VISIBLE);
            yearView.setText(item.getYear());
            ratedView.setText(item.getRated());
            ratedView.setVisibility(item.getRated().equals("") ? View.GONE : View.VISIBLE);
            durationView.setText(item.getRuntime());
            // Clearing pending trailers before scheduling a new one means that moving across
            // several items within 3 s plays only the last one.
            trailerHandler.removeCallbacksAndMessages(null);

            posterUrl = item.getPosterBack();

            loadPoster();
            // The current trailer stops while the new poster loads, and its position is saved as
            // resumePosition.
            saveStateAndRelease();
            if (!item.getUrltrailer().equals("")) {
                trailerHandler.postDelayed(new TrailerTask(item.getUrltrailer()) {
                    @Override
                    public void run() {
                        // Plays the URL the task was created with, after the 3000 ms delay.
                        playTrailer(url);
                    }
                }, 3000);
            }
        }

    }

    @Override
    public Boolean handleKeyEvent(int origin,KeyEvent event, Object source) {
        // The base class can consume the key first. Origin 4 is the featured play button and
        // origin 3 is a grid row; for origin 1, only LEFT is handled, opening the menu.
        if (super.handleKeyEvent(origin,event,source))
            return true;
        switch (origin)
        {
            // play button of the featured item
            case 4:

                switch(event.getKeyCode()){
                    // UP and RIGHT are consumed so focus stays on the play button.
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        toggleFeatured(false,true);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        showMenu(true);
                        return true;
                }
                break;
            case 1:
                if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    showMenu(true);
                    return true;
                }
                else
                    return false;

            // grid row; source holds the row position
            case 3:
                // source must be a boxed Integer row position; any other type throws here.
                int rowPosition = (int) source;
                switch(event.getKeyCode()){
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Above the top row, the current focus is saved and the header expands, so
                        // a later DOWN on the play button can return to it.
                        if (rowPosition > 0)
                            mainGrid.setSelectedPositionSmooth(rowPosition - 1);
                        else
                        {
                            lastFocusedView = getCurrentFocus();
                            focusedView = lastFocusedView;
                            toggleFeatured(true,true);

                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // DOWN is consumed even on the last row, so focus stays put. With 5 rows
                        // at position 4, the check 4 < 4 fails and nothing moves.
                        if (rowPosition < gridAdapter.getItemCount() - 1)
                            mainGrid.setSelectedPositionSmooth(rowPosition+1);
                        return true;
                }
                // Other keys fall through and return false, so default handling applies.
                break;
        }
        return false;
    }

    /**
     * Shows loading and sends a SearchRequest with the user token. onResult builds the menu and
     * grid and decides whether the header opens expanded, and onError shows the error instead.
     */
    private void loadMainMenu()
    {
        showLoading();
        SearchRequest request = new SearchRequest();
        request.setUserToken(MainActivityNew.this.userToken);

        menuTask = new ContentLoader(new ContentLoader.Listener() {
            @Override
            public void onResult(ApiResponse response) {
                MainActivityNew.this.hideLoading();

                MainActivityNew.this.setMenu(response.getMenu());
                // Each icon URL replaces the ImageDefaults value only when the response's value is
                // non-empty, so an empty string keeps the previous URL.
                ImageDefaults.imdbIconUrl = response.getImdbIconUrl().equals("") ? ImageDefaults.imdbIconUrl : response.getImdbIconUrl();
                ImageDefaults.premiereIconUrl = response.getEstrenoIconUrl().equals("") ? ImageDefaults.premiereIconUrl : response.getEstrenoIconUrl();
                ImageDefaults.episodesIconUrl = response.getCapitulosIconUrl().equals("") ? ImageDefaults.episodesIconUrl : response.getCapitulosIconUrl();
                ImageDefaults.moreIconUrl = response.getVerMasIconUrl().equals("") ? ImageDefaults.moreIconUrl : response.getVerMasIconUrl();
                ImageDefaults.plusIconUrl = response.getPlusIconUrl().equals("") ? ImageDefaults.plusIconUrl : response.getPlusIconUrl();
                ImageDefaults.episodeIconUrl = response.getEpisodeIconUrl().equals("") ? ImageDefaults.episodeIconUrl : response.getEpisodeIconUrl();
                PlaybackSettings.nextEpisodeSeconds = response.getNextEpiSec();
                PlaybackSettings.liveTvBufferSegments = response.getLiveTvBufSeg();


                gridAdapter = new MainGridAdapter();
                gridAdapter.setData(response.getData());
                // With no edge alignment and both offsets at 0 percent, the selected row is
                // aligned to the top of the grid.
                mainGrid.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_NO_EDGE);
                mainGrid.setWindowAlignmentOffsetPercent(0.0f);
                mainGrid.setItemAlignmentOffsetPercent(0.0f);
                mainGrid.setPadding(0, 0, 0, 0);
                // Up to 100 row views are kept bound off-screen instead of being rebound while
                // scrolling.
                mainGrid.setItemViewCacheSize(100);

                mainGrid.setOnChildViewHolderSelectedListener(
                        new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                child.itemView.findViewById(R.id.my_grid_view).setSelected(true);
                                child.itemView.findViewById(R.id.my_grid_view).requestFocus();

                            }
                        });

                mainGrid.setFocusable(false);


                mainGrid.setAdapter(gridAdapter);
                featuring = response.getFeaturing();
                if (featuring!= null) {
                    // Runs 20 ms later rather than inline. The focus found then is saved for
                    // collapsing, and the header expands without animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lastFocusedView = getCurrentFocus();
                            focusedView = lastFocusedView;
                            toggleFeatured(true,false);
                        }
                    },20);
                }
                else
                {
                    // Shown here directly, because toggleFeatured returns at once when there is no
                    // featured item.
                    gridRectangle.setVisibility(View.VISIBLE);
                    toggleFeatured(false,false);
                }


                // Uses the possibly updated icon URL, with the application context.
                Glide.with(getApplicationContext()).load(ImageDefaults.imdbIconUrl)
                        .into(imdbIcon);
            }

            @Override
            public void onError(int errorCode, String message) {
                MainActivityNew.this.showError(errorCode,message);
            }
        } ,this);
        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        menuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    @Override
    protected void onPause() {
        // Pending trailers are dropped before super.onPause releases the player, and onResume
        // schedules them again through interceptOnSelectedMenu(currentFeaturing).
        trailerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only a running task is cancelled, and onResume loads the menu again. A finished task
        // needs no cancel.
        if (menuTask !=null && menuTask.getStatus() == AsyncTask.Status.RUNNING) {
            menuTask.cancel(true);
            menuTask = null;
        }
        // A pending poster load is cleared so it cannot set the background after stop.
        if (posterRequest != null )
            Glide.clear(posterRequest);
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
