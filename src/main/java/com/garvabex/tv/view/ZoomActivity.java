/*
 * Shows a detail screen for the item held in the static movie field: it fills text and image
 * views, builds a one-column option list, and plays a trailer in an embedded video area after a
 * delay. onCreate binds the views and calls showDetails. onResume schedules the trailer and
 * installs a listener that shows or hides the video area. onPause cancels any pending trailer
 * post. Choosing an EpisodeSelection option either loads a stream in the background and opens
 * PlayerActivity, or hands the item to ActionHelper.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.client.model.EpisodeSelection;
import com.api.client.model.PlaybackOptions;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.api.client.task.StreamLoader;
import com.bumptech.glide.Glide;
import com.garvabex.tv.R;
import com.garvabex.tv.adapter.OptionAdapter;
import com.garvabex.tv.playback.PlaybackSource;
import com.garvabex.tv.playback.TrailerTask;
import com.garvabex.tv.util.ActionHelper;
import com.garvabex.tv.util.ImageDefaults;
import com.garvabex.tv.player.CommonPlayerActivity;

public class ZoomActivity extends CommonPlayerActivity {

    /**
     * Must be set before this activity starts, because onCreate and onResume dereference it
     * without a null check.
     */
    public static SeriesInfo movie;

    VerticalGridView optionsGrid;

    TextView titleView, imdbRatingView, yearView, ratedView, durationView, plotView, castingView, genreView;

    ImageView  imdbIcon, backgroundView;

    RelativeLayout videoLayout;

    /**
     * Holds at most one delayed trailer post, since onResume and onPause both clear it before
     * anything new is queued.
     */
    Handler trailerHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so they are already in place when the base class's
        // onCreate runs.
        layoutResId = R.layout.activity_zoom;
        fullscreen = false;
        super.onCreate(savedInstanceState);

        titleView = findViewById(R.id.tv_title);
        imdbIcon = findViewById(R.id.imdb_icon);
        backgroundView = findViewById(R.id.iv_background);
        imdbRatingView = findViewById(R.id.tv_imdb_rating);
        yearView = findViewById(R.id.tv_year);
        ratedView = findViewById(R.id.tv_rated);
        durationView = findViewById(R.id.tv_duration);
        plotView = findViewById(R.id.tv_description);
        castingView = findViewById(R.id.tv_casting);
        genreView = findViewById(R.id.tv_genre);

        // dateView is inherited, not declared in this class.
        dateView = findViewById(R.id.completeDate);

        optionsGrid = findViewById(R.id.grid_options);
        videoLayout = findViewById(R.id.rlay_video);

        // Runs only after every findViewById above, because showDetails writes into those views.
        hideLoading();
        showDetails();

    }

    @Override
    protected void onResume() {
        super.onResume();

        trailerHandler.removeCallbacksAndMessages(null);

        // An empty trailer URL skips both the trailer post and the early reveal of the video area.
        if (!movie.getUrltrailer().equals("")) {
            trailerHandler.postDelayed(new TrailerTask(movie.getUrltrailer()) {
                @Override
                public void run() {
                    playTrailer(url);
                }
            }, resumePosition > 0 ? 100 : 3000);

            // The video area is shown straight away on resume instead of waiting for onReady.
            if (resumePosition > 0) videoLayout.setVisibility(View.VISIBLE);
        }



        // Installed on every resume: the video area appears once the player is ready and is hidden
        // on error or when playback ends.
        setListener(new PlaybackListener() {
            @Override
            public void onReady() {
                videoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                videoLayout.setVisibility(View.GONE);
            }

            @Override
            public void onEnded() {
                videoLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        trailerHandler.removeCallbacksAndMessages(null);
    }

    public void playTrailer(String url) {
        // Starting at resumePosition lets the trailer continue where it stopped before the
        // activity was paused.
        playAt(url, resumePosition);
    }

    public void showDetails() {

        titleView.setText(movie.getTitle());
        imdbRatingView.setText(movie.getIMDBRating());
        yearView.setText(movie.getYear());
        ratedView.setText(movie.getRated());
        // An empty rating hides its view entirely rather than leaving a blank gap.
        ratedView.setVisibility(movie.getRated().equals("") ? View.GONE : View.VISIBLE);
        durationView.setText(movie.getRuntime());
        plotView.setText(movie.getPlot());
        castingView.setText(movie.getActors());
        genreView.setText(movie.getGenero());

        Glide.with(this).load(movie.getPosterBack()).into(backgroundView);

        Glide.with(getApplicationContext()).load(ImageDefaults.IMDB_ICON).into(imdbIcon);

        optionsGrid.setNumColumns(1);

        OptionAdapter optionAdapter = new OptionAdapter(movie);
        optionAdapter.loadOptions();
        optionsGrid.setAdapter(optionAdapter);

    }


    @Override
    public Boolean handleKeyEvent(int type, KeyEvent event, Object object) {
        // The base class gets the first chance at each key event. Type 13 left and right presses
        // are consumed here, and everything else returns false.
        if (super.handleKeyEvent(type, event, object)) {
            return true;
        } else if (type == 13) {
            // swallow horizontal d-pad navigation
            int key = event.getKeyCode();
            if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            } else if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleItemSelected(Object tag) {
        if (super.handleItemSelected(tag)) {
            return true;
        } else if (tag instanceof EpisodeSelection) {
            final EpisodeSelection selection = (EpisodeSelection) tag;
            int action = selection.getAction();
            // action 1 starts playback, action 2 runs the item action
            switch (action) {
                case 1:
                    // The loading indicator stays up until the stream load answers in onResult.
                    showLoading();
                    startPlayback(selection);
                    break;
                case 2:
                    ActionHelper.perform(movie, this);
                    break;
            }

            return true;

        } else return false;
    }

    private void startPlayback(final EpisodeSelection selection) {

        StreamLoader loader = new StreamLoader(new StreamLoader.Listener() {
            @Override
            public void onResult(StreamInfo info) {

                // A null result opens no player, but the loading indicator is still hidden.
                if (info != null) {
                    PlaybackSource playbackSource = new PlaybackSource(info, movie);
                    playbackSource.setOptions(new PlaybackOptions(selection));

                    // The source is handed over through a static setter before PlayerActivity is
                    // launched with request code 1.
                    PlayerActivity.setSource(playbackSource);
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);

                    startActivityForResult(intent, 1);
                }
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                ZoomActivity.this.showError(code, message);
            }
        }, this);

        // THREAD_POOL_EXECUTOR runs this load in parallel instead of queueing it behind other
        // AsyncTasks on the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
    }
}
