/*
 * Shows the detail page of the series held in the static currentSeries and plays what the user
 * picks. showDetails fills the views, and loadSeriesData fetches the seasons, whose response feeds
 * the options grid, the season grid and the seasons array used for episode lookups. Selections
 * reach handleItemSelected, which opens the season/episode panel, shows a quality list or starts a
 * StreamLoader whose result goes to PlayerActivity. navState tracks which panel is open so
 * onBackPressed can close them in turn, and a trailer is posted to start on each resume.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.widget.VerticalGridView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.client.model.ApiResponse;
import com.api.client.model.EpisodeSelection;
import com.api.client.model.PlaybackOptions;
import com.api.client.model.Season;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.api.client.request.ApiRequest;
import com.api.client.task.ContentLoader;
import com.api.client.task.StreamLoader;
import com.garvabex.tv.R;
import com.garvabex.tv.adapter.EpisodeAdapter;
import com.garvabex.tv.adapter.OptionAdapter;
import com.garvabex.tv.adapter.SeasonAdapter;
import com.garvabex.tv.playback.PlaybackSource;
import com.garvabex.tv.playback.TrailerTask;
import com.garvabex.tv.util.ActionHelper;
import com.garvabex.tv.util.ImageDefaults;
import com.bumptech.glide.Glide;
import com.garvabex.tv.player.CommonPlayerActivity;

public class SeriesActivity extends CommonPlayerActivity {
    /**
     * Seasons from the last loadSeriesData result, indexed by the season index that selections
     * carry; loadEpisodes and action 4 read it.
     */
    Season[] seasons;
    /**
     * Whole response of that load, passed to the player with each source.
     */
    ApiResponse seriesResponse;
    TextView titleView;
    TextView imdbRatingView;
    TextView yearView;
    TextView ratedView;
    TextView durationView;
    TextView descriptionView;
    TextView castingView;
    TextView genreView;
    ImageView backgroundImage;
    ImageView imdbIcon;
    LinearLayout extrasLayout;
    LinearLayout upperLayout;
    LinearLayout lowerLayout;
    VerticalGridView optionsGrid;
    VerticalGridView seasonsGrid;
    VerticalGridView episodesGrid;
    VerticalGridView qualityGrid;
    RelativeLayout qualityLayout;
    RelativeLayout videoLayout;
    SeasonAdapter seasonsAdapter;
    OptionAdapter optionsAdapter;
    /**
     * Focus to give back when the season panel closes.
     */
    View savedFocus;
    /**
     * Posts the delayed trailer start; it is cleared on resume and on pause, so at most one start
     * is pending.
     */
    Handler trailerHandler = new Handler();
    /**
     * Open panel: 0 main view, 1 season panel, 2 quality list over an episode, 4 quality list over
     * the main options. onBackPressed lowers it by one after each press.
     */
    int navState = 0;
    /**
     * Item whose quality list is open; action 1 plays it.
     */
    private SeriesInfo selectedContent;
    AsyncTask detailsTask;
    /**
     * Season whose episodes are shown, so picking the same season again does not rebuild the list;
     * -1 before any.
     */
    int lastSeason = -1;
    /**
     * When true, the next loadEpisodes selects the saved episode and focuses the list; set on each
     * panel opening and cleared by that first load.
     */
    boolean firstSeasonLoad = true;

    /**
     * Must be set by the caller before this activity starts; onCreate and onResume read it
     * directly.
     */
    public static SeriesInfo currentSeries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_series;
        showControls = false;
        super.onCreate(savedInstanceState);
        titleView = findViewById(R.id.tv_title);
        imdbIcon = findViewById(R.id.imdb_icon);
        backgroundImage = findViewById(R.id.iv_background);
        imdbRatingView = findViewById(R.id.tv_imdb_rating);
        yearView = findViewById(R.id.tv_year);
        ratedView = findViewById(R.id.tv_rated);
        durationView = findViewById(R.id.tv_duration);
        descriptionView = findViewById(R.id.tv_description);
        castingView = findViewById(R.id.tv_casting);
        genreView = findViewById(R.id.tv_genre);
        dateView = findViewById(R.id.completeDate);
        optionsGrid = findViewById(R.id.grid_options);
        seasonsGrid = findViewById(R.id.grid_seasons);
        episodesGrid = findViewById(R.id.grid_episodes);
        extrasLayout = findViewById(R.id.lin_extras);
        upperLayout = findViewById(R.id.lin_upper);
        lowerLayout = findViewById(R.id.lin_lower);
        qualityLayout = findViewById(R.id.rlay_quality);
        qualityGrid = findViewById(R.id.grid_quality);
        videoLayout = findViewById(R.id.rlay_video);
        episodesGrid.setNumColumns(1);
        seasonsGrid.setNumColumns(1);
        optionsGrid.setNumColumns(1);
        qualityGrid.setNumColumns(1);
        // Stops any playback, then fills the views and starts the season request (see
        // showDetails).
        stopPlayer();
        showDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the player started by playContent.
        if (requestCode == 1) {
            // Back starts again from the main view.
            navState = 0;
            optionsGrid.setSelectedPosition(0);
            qualityLayout.setVisibility(View.GONE);
            toggleSeasonPanel(false);
            // Rebuilds the adapters, which also restores the options position.
            loadSeriesData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops a trailer start left pending before posting a new one.
        trailerHandler.removeCallbacksAndMessages(null);
        videoLayout.setVisibility(View.GONE);
        // Only a series with a trailer url gets one.
        if (!currentSeries.getUrltrailer().equals("")) {
            trailerHandler.postDelayed(new TrailerTask(currentSeries.getUrltrailer()) {
                @Override
                public void run() {
                    playTrailer(url);
                }
            }, resumePosition > 0 ? 0 : 3000);
            if (resumePosition > 0) {
                // When resuming mid-trailer, the video area is shown before the player reports
                // ready.
                videoLayout.setVisibility(View.VISIBLE);
            }
        }
        // The video area is visible only while the player is ready and playing; an error or the
        // end of the trailer hides it.
        setListener(new PlaybackListener() {
            @Override
            public void onError() {
                videoLayout.setVisibility(View.GONE);
            }
            @Override
            public void onReady() {
                videoLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onEnded() {
                videoLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each case closes one panel, and navState then drops by one. From 2, the quality list
        // closes and focus returns to the episodes at state 1; from 1, the season panel closes to
        // state 0.
        switch (navState) {
            default:
                super.onBackPressed();
                break;
            case 1:
                toggleSeasonPanel(false);
                break;
            case 2:
                qualityLayout.setVisibility(View.GONE);
                episodesGrid.requestFocus();
                break;
            case 4:
                qualityLayout.setVisibility(View.GONE);
                optionsGrid.requestFocus();
                break;
        }
        navState--;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A trailer not yet started will not start after the screen is left.
        trailerHandler.removeCallbacksAndMessages(null);
    }

    public void playTrailer(String url) {
        // Starts from resumePosition, so a trailer left part way picks up there.
        playAt(url, resumePosition);
    }

    /**
     * Fills the detail views from currentSeries and starts loadSeriesData.
     */
    public void showDetails() {
        titleView.setText(currentSeries.getTitle());
        imdbRatingView.setText(currentSeries.getIMDBRating());
        yearView.setText(currentSeries.getYear());
        ratedView.setText(currentSeries.getRated());
        // Hidden when there is no rating text.
        ratedView.setVisibility(currentSeries.getRated().equals("") ? View.GONE : View.VISIBLE);
        durationView.setText(currentSeries.getRuntime());
        descriptionView.setText(currentSeries.getPlot());
        castingView.setText(currentSeries.getActors());
        genreView.setText(currentSeries.getGenero());
        Glide.with(this)
                .load(currentSeries.getPosterBack())
                .into(backgroundImage);
        Glide.with(getApplicationContext())
                .load(ImageDefaults.IMDB_ICON)
                .into(imdbIcon);

        loadSeriesData();
    }

    /**
     * Opens or closes the season/episode panel. Opening needs the adapters from loadSeriesData and
     * picks the season and episode the options adapter holds.
     */
    private void toggleSeasonPanel(Boolean show) {
        if (show) {
            // Saved before the options grid is hidden, so closing can give focus back.
            savedFocus = getCurrentFocus();
            optionsGrid.setVisibility(View.GONE);
            extrasLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = upperLayout.getLayoutParams();
            // The upper part shrinks to a fixed height to make room for the lower panel; closing
            // sets it back to wrap its content.
            params.height = getResources().getDimensionPixelSize(R.dimen._150sdp);
            upperLayout.setLayoutParams(params);
            lowerLayout.setVisibility(View.VISIBLE);
            // Set before loadEpisodes, so this load selects and focuses the saved episode.
            firstSeasonLoad = true;
            seasonsGrid.setSelectedPosition(optionsAdapter.selectedSeason);
            seasonsAdapter.setSelected(optionsAdapter.selectedSeason, true);
            loadEpisodes(optionsAdapter.selectedSeason);
            navState = 1;
        } else {
            lowerLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = upperLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            upperLayout.setLayoutParams(params);
            extrasLayout.setVisibility(View.VISIBLE);
            optionsGrid.setVisibility(View.VISIBLE);
            if (savedFocus != null) {
                savedFocus.requestFocus();
            }
        }
    }

    @Override
    public boolean handleItemSelected(Object item) {
        if (item instanceof EpisodeSelection) {
            EpisodeSelection selection = (EpisodeSelection) item;
            // Action 1 plays the item whose quality list is open, using this selection; 2 runs
            // ActionHelper on the series; 3 opens the season panel; 4 handles the episode at the
            // selection's season and episode index.
            switch (selection.getAction()) {
                case 1:
                    playContent(selectedContent, selection);
                    break;
                case 2:
                    ActionHelper.perform(currentSeries, this);
                    break;
                case 3:
                    toggleSeasonPanel(true);
                    break;
                case 4:
                    // With one content the episode plays at once; otherwise its quality list opens
                    // over the main options.
                    if (seasons[selection.getSeason()].getCards()[selection.getEpisode()].getAllContentLength() == 1) {
                        playContent(seasons[selection.getSeason()].getCards()[selection.getEpisode()], null);
                    } else {
                        showQualityOptions(seasons[selection.getSeason()].getCards()[selection.getEpisode()]);
                        navState = 4;
                    }
                    break;
            }
            return true;
        }
        if (item instanceof Integer) {
            // An Integer is a season index.
            int selectedSeason = (Integer)item;
            // Reloads only when a different season is picked.
            if (lastSeason != selectedSeason) {
                loadEpisodes(selectedSeason);
                lastSeason = selectedSeason;
            }
            return true;
        }
        if (item instanceof SeriesInfo) {
            // A SeriesInfo is an episode card; with one content it plays at once, otherwise its
            // quality list opens over the episodes.
            SeriesInfo content = (SeriesInfo)item;
            if (content.getAllContentLength() == 1) {
                playContent(content, null);
            } else {
                showQualityOptions(content);
                navState = 2;
            }
            return true;
        }
        // Items of other types go to the base class.
        if (super.handleItemSelected(item)) {
            return true;
        }
        return false;
    }

    private void showQualityOptions(SeriesInfo item) {
        selectedContent = item;
        ViewGroup.LayoutParams params = qualityGrid.getLayoutParams();
        // Grid height follows the option count: 2 gives _48sdp, 3 gives _72sdp and any other count
        // _96sdp.
        switch (item.getAllContentLength()) {
            case 2:
                params.height = getResources().getDimensionPixelSize(R.dimen._48sdp);
                break;
            case 3:
                params.height = getResources().getDimensionPixelSize(R.dimen._72sdp);
                break;
            default:
                params.height = getResources().getDimensionPixelSize(R.dimen._96sdp);
                break;
        }
        qualityGrid.setLayoutParams(params);
        // The adapter is built from this item, so the list shows its options.
        qualityGrid.setAdapter(new OptionAdapter(item));
        qualityLayout.setVisibility(View.VISIBLE);
        qualityGrid.requestFocus();
    }

    /**
     * The request parameter is selection when present, otherwise item. The player opens with request code
     * 1, so onActivityResult reloads when it returns.
     */
    private void playContent(final SeriesInfo item, final EpisodeSelection selection) {
        new StreamLoader(new StreamLoader.Listener() {
            @Override
            public void onResult(StreamInfo response) {
                // A null response opens no player; stopPlayer runs in both cases.
                if (response != null) {
                    PlaybackSource source = new PlaybackSource(response, item);
                    source.setSeries(currentSeries, seriesResponse);
                    source.setOptions(selection == null ? null : new PlaybackOptions(selection));
                    // The source is handed over through a static setter before the player activity
                    // starts.
                    PlayerActivity.setSource(source);
                    Intent intent = new Intent(getBaseContext(), PlayerActivity.class);
                    // Code 1 is the one onActivityResult checks.
                    startActivityForResult(intent, 1);
                }
                stopPlayer();
            }
            @Override
            public void onError(int code, String error) {
                showError(code, error);
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection!= null ? selection : item);
    }

    /**
     * Shows the episodes of seasons[season]; seasons must be loaded and season must be in range.
     */
    private void loadEpisodes(int season) {
        episodesGrid.setAdapter(new EpisodeAdapter(seasons[season]));
        lastSeason = season;
        if (firstSeasonLoad) {
            firstSeasonLoad = false;
            episodesGrid.setSelectedPosition(optionsAdapter.selectedEpisode);
            episodesGrid.requestFocus();
        }
    }

    private void loadSeriesData() {
        // A fresh request with the series' option and content ids is built on each call, so no
        // request state is shared between loads.
        ApiRequest request = new ApiRequest();
        request.setIdOpt(currentSeries.getIdOpt());
        request.setIdContent(currentSeries.getIdContent());
        detailsTask = new ContentLoader(new ContentLoader.Listener() {
            @Override
            public void onResult(ApiResponse response) {
                // The same data array fills seasons, the season grid and the options grid.
                seasons = response.getData();
                seriesResponse = response;
                seasonsAdapter = new SeasonAdapter(response.getData());
                optionsAdapter = new OptionAdapter(response.getData());
                // optionsAdapter.selectedSeason and selectedEpisode are read later by
                // toggleSeasonPanel and loadEpisodes.
                optionsAdapter.loadOptions();
                optionsAdapter.restorePosition();
                optionsGrid.setAdapter(optionsAdapter);
                seasonsGrid.setAdapter(seasonsAdapter);
                optionsGrid.requestFocus();
            }

            @Override
            public void onError(int code, String error) {
                showError(code, error);
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    public Boolean handleKeyEvent(int keyCode, KeyEvent event, Object rowData) {
        if (super.handleKeyEvent(keyCode, event, rowData)) return true;

        switch (keyCode) {

            // Left and Right are consumed here, so focus does not leave this grid sideways.
            case 13:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;
                }
                break;

            case 15: //episodes
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left clears the season highlight and returns to the season list.
                        seasonsAdapter.setSelected(-1, false);
                        seasonsGrid.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                }
                break;

            case 14: //seasons
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right does nothing until episodes are shown; then it marks the focused
                        // season and moves to its episodes.
                        if (episodesGrid.getChildCount() == 0) return true;
                        seasonsAdapter.setSelected(seasonsGrid.getSelectedPosition(), true);
                        episodesGrid.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up from any row but the first empties the episode list, since the
                        // focused season is about to change.
                        if (seasonsGrid.getSelectedPosition() > 0) {
                            episodesGrid.setAdapter(null);
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down works the same way: with 5 seasons, Down from position 4 keeps the
                        // list, because 4 is not below 4.
                        if (seasonsGrid.getSelectedPosition() < seasonsAdapter.getItemCount() - 1) {
                            episodesGrid.setAdapter(null);
                        }
                        return false;
                    default:
                        return false;
                }
        }
        return false;
    }
}
