/*
 * Plays one stream with ExoPlayer behind a custom remote-driven controller, for D-pad and media
 * keys. The static setSource fills mediaUrl, subtitleUrl and contentInfo. onResume then calls
 * initializePlayer, which sets track preferences, builds a media source for the stream type and
 * seeks to the last or saved position. Two handler loops run while resumed: one samples the
 * position into playbackPositionMs every 500 ms, the other refreshes the clock and progress bar
 * every 3 s. Seeks go through seekRelative, and applyPlayState keeps the buttons, the player and
 * the auto-hide timer in step. Back or a player error reports the position to the API, and that
 * call's callback finishes the activity.
 */
package com.garvabex.tv.view;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.api.client.model.EpisodeSelection;
import com.api.client.model.PlaybackOptions;
import com.api.client.request.ApiRequest;
import com.api.client.request.SearchRequest;
import com.api.client.task.ApiTask;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.playback.PlaybackSource;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.util.DpadKeyListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Player screen for one item. Showing the controls shrinks the video to the right to make room for
 * the poster and controller. During playback they hide after 8 s without input. initializePlayer reads
 * the static mediaUrl, subtitleUrl and contentInfo, so setSource must fill them before
 * onResume.
 */
public class PlayerActivity extends CommonActivity {
    /**
     * Static pointer to the most recently created screen, set in onCreate and passed as the
     * context for the screen-size lookups.
     */
    public static PlayerActivity instance;
    /**
     * Resume point in whole seconds, shared across instances. savePosition sets it, while end of
     * playback and setSource with different content reset it to 0. initializePlayer uses it only
     * when playbackPositionMs is 0.
     */
    public static int resumePositionSec;
    Handler eventHandler;
    MediaEventListener eventListener;
    ImageView animationView;
    ImageButton ccButton;
    TextView castingView;
    LinearLayout controllerContainer;
    /**
     * Runs hideControlsRunnable. scheduleHideControls clears any pending post first, so at most
     * one hide is queued.
     */
    private Handler controlsHideHandler = new Handler();
    boolean controlsVisible = false;
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerActivity.this.toggleControls(false);
        }
    };
    int keyRepeatDelay = 300;
    int keyRepeatInterval = 50;
    LinearLayout controllerLayout;
    RelativeLayout playerCircle;
    RelativeLayout progressAdvance;
    RelativeLayout progressBar;
    TextView durationView;
    TextView positionView;
    TextView titleSeparatorView;
    TextView subtitleView;
    TextView clockView;
    DefaultTrackSelector trackSelector;
    PlayerView playerView;
    ImageButton playButton;
    ImageButton pauseButton;
    SimpleExoPlayer player;
    /**
     * The screen size and the shrunk video box are computed once in onCreate. scale is the factor
     * applied to videoParent while the controls show.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    float scale = 1.0f;
    int videoHeight = 0;
    int videoWidth = 0;
    /**
     * Last sampled playback position in ms, written only by positionRunnable. Seeks add their
     * offsets to it, and savePosition and the end report send it. It survives onPause, so a resume
     * in the same instance seeks back to it.
     */
    long playbackPositionMs = 0;
    ImageView posterView;
    TextView titleView;
    /**
     * Static inputs to initializePlayer and reportPosition, filled by setSource; contentInfo must
     * be non-null before either runs.
     */
    static String mediaUrl;
    static String subtitleUrl;
    static PlaybackOptions contentInfo;
    /**
     * Number of repeats in a held step seek. 0 means no step seek is pending, and both timer loops
     * check this before overwriting the progress display.
     */
    static int seekStepCount = 0;
    /**
     * One bandwidth meter is shared by every data source factory of every instance.
     */
    static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DataSource.Factory dataSourceFactory;
    ExoTrackSelection.Factory trackSelectionFactory;
    /**
     * -1 or 1. It is set on every progress-bar key before stepSeek multiplies the 30 s step by it.
     */
    int seekDirection = 1;
    /**
     * Mirrors ccButton's activated state. It starts true to match setActivated(true) below.
     */
    boolean subtitlesEnabled = true;
    static Boolean playbackStarted = false;
    Handler positionUpdateHandler = new Handler();
    Handler clockHandler = new Handler();
    Handler extraHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.exo_custom_playback_control_view; // Layout for the base activity, set before calling super.

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // KEEP SCREEN LIT
        //FIND
        this.loadingLayout = findViewById(R.id.loading_layout);
        this.titleView = findViewById(R.id.exo_custom_title);
        this.posterView = findViewById(R.id.exo_custom_poster);
        this.castingView = findViewById(R.id.exo_custom_casting);
        this.titleSeparatorView = findViewById(R.id.exo_custom_title_separator);
        this.subtitleView = findViewById(R.id.exo_custom_subtitle);
        this.ccButton = findViewById(R.id.exo_custom_cc);
        this.videoParent = findViewById(R.id.video_parent);
        this.playerView = findViewById(R.id.video_view);
        this.playerView.setUseController(false);
        this.playerView.setVisibility(View.VISIBLE);
        this.animationView = findViewById(R.id.img_main_animation);
        this.playButton = findViewById(R.id.exo_custom_play);
        this.pauseButton = findViewById(R.id.exo_custom_pause);
        this.clockView = findViewById(R.id.exo_custom_hora);
        this.progressBar = findViewById(R.id.exo_custom_progress_bar);
        this.progressAdvance = findViewById(R.id.exo_custom_progress_advance);
        this.positionView = findViewById(R.id.exo_custom_position);
        this.durationView = findViewById(R.id.exo_custom_duration);
        this.controllerLayout = findViewById(R.id.exo_custom_controller);
        this.controllerLayout.setVisibility(View.GONE);
        this.playerCircle = findViewById(R.id.rlay_player_circle);
        this.controllerContainer = findViewById(R.id.ll_controller);


        // INIT VARIABLES
        seekStepCount = 0;

        // Assigned before the AppUtils screen calls, which take it as their context.
        instance = this;

        screenHeight = AppUtils.getScreenHeight(instance);
        screenWidth = AppUtils.getScreenWidth(instance);

        // The video box is what remains after the poster column and the controller row are
        // removed.
        videoWidth = screenWidth - getResources().getDimensionPixelSize(R.dimen.exo_custom_poster_layout_width);
        videoHeight = screenHeight - getResources().getDimensionPixelSize(R.dimen.exo_custom_controller_height);

        // Fit a 16:9 video into the space left by the poster and the controller
        int height = videoHeight;
        int width = videoWidth;
        // Worked case: a 1920x1080 screen with a 480 px poster and a 300 px controller leaves a
        // 1440x780 box. 780*16/9 = 1386.7 is not above 1440, so videoWidth becomes 1386 and
        // videoHeight stays 780.
        if (((float) height) * 16.0f / 9.0f > ((float) width)) {
            videoHeight = (int) ((width * 9) / 16.0f);
        } else {
            videoWidth = (int) ((height * 16) / 9.0f);
        }

        // The same factor scales both axes, so the shrunk video keeps the screen's aspect. In the
        // example, scale = 1386/1920 ≈ 0.722.
        scale = ((float) videoWidth) / ((float) this.screenWidth);

        // keyUp is false while the key is down or repeating, so stepSeek only previews. It is true
        // on release, which makes stepSeek commit the accumulated seek.
        progressBar.setOnKeyListener(new DpadKeyListener(keyRepeatDelay, keyRepeatInterval, true, new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_REWIND, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD}, new DpadKeyListener.DpadDirectionListener() {
            @Override
            public void onDirectionKey(int keyCode, boolean keyUp) {
                // KEYCODE_DPAD_LEFT and KEYCODE_MEDIA_REWIND step backwards and the other listened
                // keys step forwards.
                PlayerActivity.this.seekDirection = (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) ? -1 : 1;
                stepSeek(keyUp);
            }
        }));
        // The position circle shows only while the bar holds focus, so it appears only during bar
        // seeking.
        progressBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playerCircle.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        ccButton.setActivated(true);
        ccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitlesEnabled) {
                    // This only hides the subtitle view. The text track stays selected, so turning
                    // captions back on shows them at once.
                    playerView.getSubtitleView().setVisibility(View.GONE);
                    ccButton.setActivated(false);
                } else {
                    playerView.getSubtitleView().setVisibility(View.VISIBLE);
                    ccButton.setActivated(true);
                }
                subtitlesEnabled = !subtitlesEnabled;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaying(true);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaying(false);
            }
        });
        // Empty hook, run last in onCreate after every view and listener is wired.
        onViewsCreated();
    }

    /**
     * This variant always moves focus to the play or pause button when showing.
     */
    private void toggleControls(boolean visible) {
        setControlsVisible(visible, true);
    }

    /**
     * controlsVisible changes at once, even though the controller appears 200 ms later. onKeyDown
     * and onBackPressed read the flag and so react as if the controls were already up.
     */
    private void setControlsVisible(boolean visible, final boolean moveFocus) {
        this.controlsVisible = visible;
        if (visible) {
            // The animation runs only on a real change from hidden to shown, so
            // repeated calls do not restart it.
            if (this.controllerLayout.getVisibility() != View.VISIBLE) {
                // With the example numbers, x = (1920-1386)/2 = 267 and y = -1080*(1-0.722)/2 ≈
                // -150. The view scales to 0.722 on both axes.
                this.videoParent.animate().x((float) ((this.screenWidth - this.videoWidth) / 2)).y(0.0f - (((float) this.screenHeight) * ((1.0f - this.scale) / 2.0f))).scaleX(this.scale).scaleY(this.scale);
                // The controller appears, and focus lands on whichever of play or pause is
                // visible, 200 ms after the shrink animation starts.
                this.videoParent.postOnAnimationDelayed(new Runnable() {
                    @Override
                    public void run() {
                        controllerLayout.setVisibility(View.VISIBLE);

                        if (moveFocus) {
                            if (playButton.getVisibility() == View.VISIBLE) {
                                playButton.requestFocus();
                            } else {
                                pauseButton.requestFocus();
                            }
                        }
                    }
                }, 200);
            }
        } else if (this.controllerLayout.getVisibility() == View.VISIBLE) {
            // Hiding is immediate, and the video animates back to full screen at the origin.
            this.controllerLayout.setVisibility(View.GONE);
            this.videoParent.animate().x(0.0f).y(0.0f).scaleX(1.0f).scaleY(1.0f);
        }
    }

    //  CONTROL
    private boolean isPlayerReady() {
        // Both player.getCurrentPosition() and player.getDuration() must be non-negative before any progress or seek math
        // runs.
        return player != null && player.getCurrentPosition() >= 0 && player.getDuration() >= 0;
    }

    /**
     * Offset 0 without commit redraws the bar and position text from playbackPositionMs without
     * seeking. clockRunnable calls it.
     */
    private void updateProgress() {
        seekRelative(0, false);
    }

    RelativeLayout videoParent;

    /**
     * Previews a seek, or performs it when commit is true. The target is taken from
     * playbackPositionMs, not the player's live position.
     */
    private void seekRelative(long offset, boolean commit) {
        if (isPlayerReady()) {

            long pos = playbackPositionMs + offset;
            // The target is clamped to [0, player.getDuration()], so a seek past either end stops at that
            // end and the ratio below stays within 0..1.
            if (pos > player.getDuration()) {
                pos = player.getDuration();
            } else if (pos < 0) {
                pos = 0;
            }

            // Example: playbackPositionMs 100000, offset 30000, duration 5400000 and a 1000 px bar
            // give 130000/5400000 ≈ 0.024, so the advance is 24 px wide and the text reads
            // 00:02:10.
            float newWidthPct = (float) pos / (float) player.getDuration();
            RelativeLayout.LayoutParams progressAdvanceLayoutParams = (RelativeLayout.LayoutParams) progressAdvance.getLayoutParams();
            progressAdvanceLayoutParams.width = (int) (newWidthPct * ((float) progressBar.getWidth()));
            progressAdvance.setLayoutParams(progressAdvanceLayoutParams);

            RelativeLayout.LayoutParams playerCircleLayoutParams = (RelativeLayout.LayoutParams) playerCircle.getLayoutParams();
            // Centers the circle on the end of the advance, using half the indicator height as its
            // radius.
            playerCircleLayoutParams.leftMargin = progressAdvanceLayoutParams.width - (getResources().getDimensionPixelSize(R.dimen.exo_custom_progress_indicator_height) / 2);

            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            // A millisecond count formatted as a GMT+0 date prints as elapsed HH:mm:ss with no
            // local offset.
            format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            positionView.setText(format.format(new Date(pos)));
            if (commit) {
                // A commit resumes playback without moving focus. Through applyPlayState it also
                // restarts the 8 s hide timer.
                player.seekTo(pos);
                applyPlayState(true, false, false);
            }
        }
    }

    /**
     * Each press or repeat adds one 30 s step and previews the total from the same base position;
     * release commits that total. Example: three right repeats preview +30, +60 and +90 s, and
     * release seeks to playbackPositionMs + 90000 and resets the count.
     */
    private void stepSeek(boolean endTheSeek) {
        if (isPlayerReady()) {
            if (!endTheSeek) {
                // When player.getDuration() is not positive, no step is counted and nothing moves.
                if (player.getDuration() > 0) {
                    if (this.player.getPlayWhenReady()) {
                        // Pausing also shows the controls and cancels the hide timer, so nothing
                        // hides mid-seek.
                        applyPlayState(false, false, false);
                    }
                    seekStepCount++;
                    seekRelative(seekDirection * 30000 * seekStepCount, false);
                    return;
                }
                return;
            }
            seekRelative(seekDirection * 30000 * seekStepCount, true);
            seekStepCount = 0;
        }
    }

    /**
     * With the controls hidden, any D-pad key resumes play and brings them up, and the key is
     * consumed. With the controls shown, D-pad keys pass to the base class for focus navigation.
     * Media keys are handled here whether the controls show or not.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("PLayerAct", event.getKeyCode() + "|" + event.getAction());

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                if (controlsVisible) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            break;
                        default:
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                                case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                                case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
                                case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                                    break;
                                default:
                                    // Key is not a player change key.
                                    return super.onKeyDown(keyCode, event);
                            }
                    }
                    // A player change key was pressed. Refresh the timeout period for the media controller.
                    if (this.isPlayerReady() && this.player.getPlayWhenReady()) {
                        this.scheduleHideControls();
                    }
                    return super.onKeyDown(keyCode, event);
                } else {
                    // If the player is not ready, setPlaying returns early, but toggleControls
                    // still shows the controller.
                    setPlaying(true);
                    toggleControls(true);
                    return true;
                }
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (isPlayerReady()) {
                    // Jumps 30 s at once from the last sampled position. The controls show without
                    // taking focus, so the key does not land on a button.
                    seekRelative(30000, true);
                    setControlsVisible(true, false);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (isPlayerReady()) {
                    seekRelative(-30000, true);
                    setControlsVisible(true, false);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                toggleControls(true);
                if (isPlayerReady()) {
                    // The key flips whatever player.getPlayWhenReady() currently reports.
                    applyPlayState(!player.getPlayWhenReady(), true, false);
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                toggleControls(true);
                applyPlayState(true, true, false);
                return true;
            // STOP is handled exactly like PAUSE: the player keeps its position and is not
            // released.
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                toggleControls(true);
                applyPlayState(false, true, false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back first hides the controls. Only a Back with the controls hidden saves the position.
     * super.onBackPressed is not called, so the screen closes only when the report callback calls
     * finish.
     */
    @Override
    public void onBackPressed() {
        if (controlsVisible) {
            toggleControls(false);
        } else {
            savePosition();
        }
    }

    /**
     * The seconds value is truncated: 125900 ms becomes 125 s, while the report carries the full
     * "125900".
     */
    public void savePosition() {
        long positionMs = playbackPositionMs;
        resumePositionSec = (int) (positionMs / 1000);
        reportPosition(String.valueOf(positionMs), false);
    }

    /**
     * Sends the position with the content id, the user token and the languages as audio~subtitles,
     * e.g. "es~" when no subtitle language is set. ended becomes "1" or "". The request runs on
     * the thread pool, and both callbacks finish the activity, so every report, including the
     * end-of-playback one, closes this screen.
     */
    private void reportPosition(String data, boolean ended) {
        SearchRequest requestInfo = new SearchRequest();
        requestInfo.setAction("Posicion");
        requestInfo.setContentId(contentInfo.getContentId());
        requestInfo.setUserToken(userToken);
        requestInfo.setEnded(ended ? "1" : "");
        requestInfo.setData(data);
        requestInfo.setLanguages(contentInfo.getAudioLang() + "~" + contentInfo.getSubsLang());
        ApiRequest requestBody = new ApiRequest();
        requestBody.setRequest(requestInfo);
        new ApiTask(new ApiTask.Callback() {
            @Override
            public void onSuccess(String responseString) {
                Log.d(PasswordActivity.TAG, responseString);
                finish();
            }

            @Override
            public void onError(int code, String errorString) {
                Log.d(PasswordActivity.TAG, errorString);
                finish();
            }
        }, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestBody);
    }

    /**
     * Always moves focus to the button now visible.
     */
    void setPlaying(boolean playing) {
        applyPlayState(playing, true, false);
    }

    /**
     * ignorePlayer skips only the readiness check, so player must still be non-null.
     * initializePlayer relies on this before any media is prepared.
     */
    void applyPlayState(boolean playing, boolean showControls, boolean ignorePlayer) {

        if (!isPlayerReady() && !ignorePlayer) {
            return;
        }

        // A swap happens only when the target button is hidden, which keeps exactly one of the
        // pair visible across repeated calls.
        if (playing && this.pauseButton.getVisibility() == View.GONE) {
            this.pauseButton.setVisibility(View.VISIBLE);
            this.playButton.setVisibility(View.GONE);
        }
        if (!playing && this.playButton.getVisibility() == View.GONE) {
            this.playButton.setVisibility(View.VISIBLE);
            this.pauseButton.setVisibility(View.GONE);
        }
        if (showControls) {
            if (playing) {
                this.pauseButton.requestFocus();
            } else {
                this.playButton.requestFocus();
            }
        }

        // Playing starts the auto-hide countdown. Pausing cancels it and forces the controls on,
        // so a paused player never hides its controls by itself.
        if (playing) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
            scheduleHideControls();
        } else {
            this.player.setPlayWhenReady(false);
            this.controlsHideHandler.removeCallbacks(this.hideControlsRunnable);
            toggleControls(true);
        }
    }

    /**
     * removeCallbacks first, so each call restarts the 8000 ms countdown instead of queueing a
     * second hide.
     */
    void scheduleHideControls() {
        this.controlsHideHandler.removeCallbacks(this.hideControlsRunnable);
        this.controlsHideHandler.postDelayed(this.hideControlsRunnable, 8000L);
    }


    /**
     * The order matters. The track selector must exist before the player is built, and the player
     * must be attached to playerView and given its button state before the source is prepared and
     * the start position sought.
     */
    void initializePlayer() {
        eventHandler = new Handler();

        this.dataSourceFactory = createDataSourceFactory(PlayerActivity.bandwidthMeter);
        this.trackSelectionFactory = new AdaptiveTrackSelection.Factory();

        this.trackSelector = new DefaultTrackSelector(this, this.trackSelectionFactory);
        // When both the subtitle language and subtitleUrl are empty, only the audio language is
        // preferred. Otherwise a text language is preferred as well: the subtitle language, or the
        // given fallback string when it is empty. The default selection flag is also ignored when
        // choosing a text track.
        if ((contentInfo.getSubsLang() + subtitleUrl).equals("")) {
            this.trackSelector.setParameters(this.trackSelector.buildUponParameters().setPreferredAudioLanguage(contentInfo.getAudioLang()));
        } else {
            this.trackSelector.setParameters(this.trackSelector.buildUponParameters().setPreferredTextLanguage(contentInfo.getSubsLang().equals("") ? "ISO-8859-1" : contentInfo.getSubsLang()).setDisabledTextTrackSelectionFlags(C.SELECTION_FLAG_DEFAULT).setPreferredAudioLanguage(contentInfo.getAudioLang()));
        }

        // EXTENSION_RENDERER_MODE_ON lets ExoPlayer use extension decoders when they are present,
        // alongside the built-in ones.
        this.player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)).setTrackSelector(this.trackSelector).build();

        // PLAYER LISTENER
        this.player.addListener(new Player.EventListener() {

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                        showLoading();
                        return;
                    case Player.STATE_READY:
                        hideLoading();
                        return;
                    case Player.STATE_ENDED:
                        hideLoading();
                        // Sends the last sampled position with ended set. Its callback closes the
                        // screen, and the resume point is cleared so the next start is at 0.
                        reportPosition(String.valueOf(playbackPositionMs), true);
                        resumePositionSec = 0;
                        return;
                    default:
                        return;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // savePosition reports the position, and its callback finishes the activity, so a
                // playback error closes the screen.
                hideLoading();
                savePosition();
            }
        });

        playerView.setPlayer(this.player);
        // ignorePlayer is true here because the player has no media yet and may not pass
        // isPlayerReady. It shows a focused pause button and starts the hide timer.
        applyPlayState(true, true, true);

        MediaSource mediaSource = this.createMediaSource(mediaUrl, subtitleUrl);
        if (mediaSource != null) {
            // The two false flags keep the position and state instead of resetting them. A
            // position kept from this instance wins over the saved one. For example, a saved
            // resumePositionSec of 125 seeks to 125000 ms.
            this.player.prepare(mediaSource, false, false);
            if (playbackPositionMs > 0) {
                this.player.seekTo(playbackPositionMs);
            } else if (resumePositionSec > 0) {
                this.player.seekTo(resumePositionSec * 1000);
            }
        }
    }

    /**
     * The overlay assumes animationView's parent is a RelativeLayout and its background an
     * AnimationDrawable. Otherwise these casts throw.
     */
    @Override
    public void showLoading() {
        ((RelativeLayout) this.animationView.getParent()).setVisibility(View.VISIBLE);
        ((AnimationDrawable) this.animationView.getBackground()).start();
    }

    @Override
    public void hideLoading() {
        ((AnimationDrawable) this.animationView.getBackground()).stop();
        ((RelativeLayout) this.animationView.getParent()).setVisibility(View.GONE);
    }

    /**
     * A blank or whitespace-only subtitleUrl gives a single source chosen by stream type.
     * Otherwise createSubtitledSource builds the video source by calling back here with "".
     */
    MediaSource createMediaSource(String mediaUrl, String subtitleUrl) {
        MediaSource mediaSource;
        if (subtitleUrl.trim().length() == 0) {
            Uri mediaUri = Uri.parse(PlayerActivity.mediaUrl);

            // Media type 0 builds DASH, 1 SmoothStreaming, 2 HLS and 3 a progressive source
            // through extractors. Any other value returns null, and initializePlayer then skips prepare.
            switch (AppUtils.getStreamType(mediaUrl)) {
                case 0:
                    // The DASH and SmoothStreaming chunk sources use the shared dataSourceFactory,
                    // while their manifests load through a fresh factory from
                    // createDataSourceFactory.
                    mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(mediaUri));
                    break;
                case 1:
                    mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(mediaUri));
                    break;
                case 2:
                    mediaSource = new HlsMediaSource.Factory(this.dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));
                    break;
                case 3:
                    mediaSource = new ProgressiveMediaSource.Factory(this.dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(mediaUri));
                    break;
                default:
                    return null;
            }
        } else {
            mediaSource = createSubtitledSource(mediaUrl, subtitleUrl);
        }
        return mediaSource;
    }

    MediaSource createSubtitledSource(String mediaUrl, String subtitleUrl) {
        Uri subtitleUri = Uri.parse(subtitleUrl);
        // Passing "" sends createMediaSource down its stream-type branch, so this recursion ends
        // after one level.
        MediaSource mediaSource = createMediaSource(mediaUrl, "");

        Format textFormat = null;
        String ext = AppUtils.getFileExtension(subtitleUrl);

        // Only the "srt" and "vtt" extensions get a text format, each with its own mime type and
        // read as ISO-8859-1. A subtitle with any other extension is left out.
        if (ext.equals("srt")) {
            textFormat = Format.createTextSampleFormat("", "application/x-subrip", C.SELECTION_FLAG_DEFAULT, "ISO-8859-1");
        } else if (ext.equals("vtt")) {
            textFormat = Format.createTextSampleFormat("", "text/vtt", C.SELECTION_FLAG_DEFAULT, "ISO-8859-1");
        }
        if (textFormat == null)
            return mediaSource;

        // The subtitle file is loaded as one sample of unknown duration (C.TIME_UNSET) and merged
        // with the video. It becomes an extra text track, which trackSelector picks under its text
        // preferences.
        return new MergingMediaSource(mediaSource, new SingleSampleMediaSource.Factory(this.dataSourceFactory).createMediaSource(subtitleUri, textFormat, C.TIME_UNSET));
    }

    /**
     * The null check makes repeated calls harmless. onPause and onStop both call this.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            this.player = null;
            this.trackSelector = null;
            this.eventListener = null;
        }
    }

    /**
     * The player exists only between onResume and onPause. playbackPositionMs is kept, so the next
     * onResume seeks back to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        releasePlayer();
        stopTimers();
    }

    @Override
    public void onStop() {
        super.onStop();

        releasePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        onCommonResume();

        // Upper-casing and removing dots turns a form such as "9:05 p.m." into "9:05 PM".
        this.clockView.setText(AppUtils.formatDate("h:mm a").toUpperCase().replace(".", ""));
        initializePlayer();
        toggleControls(true);
        // The overlay goes up after the player is built and stays until the listener sees
        // STATE_READY.
        showLoading();

        seekStepCount = 0;
        playbackStarted = false;
        // Any pending posts are cleared before rescheduling, so repeated resumes never run two
        // copies of a loop.
        startTimers();
    }

    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory uses the HTTP factory for http(s) URIs and its own sources for
        // local schemes. The bandwidth meter listens to every transfer.
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    HttpSourceFactory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built by Util.getUserAgent from the app name.
        return new HttpSourceFactory(Util.getUserAgent(this, AppUtils.getAppName(this)), bandwidthMeter);
    }

    private Runnable showControlsRunnable = new Runnable() {
        @Override
        public void run() {
            applyPlayState(true, false, false);
        }
    };
    /**
     * Refreshes the clock every 3 s. It redraws the progress bar only when no step seek is
     * pending, so it never overwrites a seek preview.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                clockView.setText(AppUtils.formatDate("h:mm a").toUpperCase().replace(".", ""));

                if (seekStepCount == 0) {
                    updateProgress();
                }

                clockHandler.postDelayed(this, 3000);
            } catch (Exception e) {
                Log.d(PasswordActivity.TAG, "Error: startTimer >> " + e.getMessage());
            }
        }
    };

    // TIME HANDLER
    private Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Position is sampled only while player.getPlayWhenReady() is true and no step seek is pending.
                // Otherwise playbackPositionMs keeps its last value, which seeks, saves and
                // reports all use.
                if (seekStepCount == 0 && player.getPlayWhenReady()) {

                    // The position text is refreshed here every 500 ms. The bar itself moves only
                    // on clockRunnable's 3 s tick.
                    playbackPositionMs = player.getCurrentPosition();

                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    positionView.setText(format.format(new Date(playbackPositionMs)));
                    // The duration is shown only once it is positive. Before the duration is
                    // known, the previous text stays.
                    if (player.getDuration() > 0) {
                        durationView.setText(format.format(new Date(player.getDuration())));
                    }
                }

                positionUpdateHandler.postDelayed(this, 500);
            } catch (Exception e) {
                Log.d(PasswordActivity.TAG, "Error: startTimer >> " + e.getMessage());
            }
        }
    };


    /**
     * The first clock tick comes 3 s after the start and the first position sample after 500 ms.
     * Each loop then reposts itself.
     */
    private void startTimers() {
        clockHandler.removeCallbacks(clockRunnable);
        positionUpdateHandler.removeCallbacks(positionRunnable);

        clockHandler.postDelayed(clockRunnable, 3000);
        positionUpdateHandler.postDelayed(positionRunnable, 500);
    }


    /**
     * Removes only the two loops. The hide timer keeps any pending post.
     */
    private void stopTimers() {
        clockHandler.removeCallbacks(clockRunnable);
        positionUpdateHandler.removeCallbacks(positionRunnable);
    }

    /**
     * Empty here. onCreate calls it once all views are found and wired.
     */
    void onViewsCreated() {
    }

    /**
     * Fills the inputs that initializePlayer reads: the stream, its side-loaded subtitles and the chosen
     * quality's options. Without a chosen quality the played item's own content is reported, with
     * no language preference. The position saved on Back is kept for the same content; another
     * starts at 0.
     */
    public static void setSource(PlaybackSource source) {
        // The previous options are captured before they are overwritten, so the content ids can be
        // compared below.
        PlaybackOptions played = contentInfo;
        mediaUrl = source.getStream().getUrlMedia();
        subtitleUrl = source.getStream().getUrlSubtitle();
        contentInfo = source.getOptions();
        // Without options, a bare selection with only the item's content id stands in. Its
        // language getters then feed the track preferences and the report.
        if (contentInfo == null) {
            EpisodeSelection selection = new EpisodeSelection();
            selection.setIdContent(source.getItem().getIdContent());
            contentInfo = new PlaybackOptions(selection);
        }
        // Objects.equals treats two null ids as equal. Replaying the same content keeps the saved
        // seconds, while the first call or any other content starts at 0.
        if (played == null || !Objects.equals(played.getContentId(), contentInfo.getContentId())) {
            resumePositionSec = 0;
        }
    }
}
