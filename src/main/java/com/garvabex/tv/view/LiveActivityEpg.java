/*
 * Runs a live TV screen that plays one channel stream with ExoPlayer beside a program guide grid,
 * and switches the player between an inline and a fullscreen layout. A channel pick reaches
 * playChannel through onChannelSelected, which builds a new player and a DASH, SmoothStreaming,
 * HLS or progressive source chosen by the stream type. Player state callbacks drive the loading
 * overlays, and on an error they replay the last url only if it had reached the ready state. Guide
 * data comes from loadEpg's task and is stored in static fields of MainActivity, then an
 * EpgDataLoader builds the grid off the main thread and hands it to the EPG view. Static fields
 * hold the player, the current and pending urls, the fullscreen flag and the live instance, which
 * the loader uses to reach the activity. Two Timers post back to the UI thread: one refreshes the
 * clock at each minute boundary, the other hides the fullscreen program overlay after ten seconds.
 */
package com.garvabex.tv.view;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.api.EpgResponse;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.a.config.AppConfig;
import com.melvarex.task.EpgTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.epg.EPG;
import com.garvabex.tv.epg.EpgClickListener;
import com.garvabex.tv.epg.EpgData;
import com.garvabex.tv.epg.misc.SampleEpgLoader;
import com.garvabex.tv.epg.domain.Channel;
import com.garvabex.tv.epg.domain.EpgEvent;
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the player, the guide view and the clock and overlay timers; much of its
 * playback state is static, so onCreate resets it for each new instance.
 */
public class LiveActivityEpg extends CommonActivity {
    String logTag = "LiveActivity";
    public EPG epgView;
    TextView channelNameView;
    TextView channelInfoView;
    TextView titleView;
    TextView subtitleView;
    ImageView posterView;
    ImageView programPosterView;
    ImageView poster3View;
    ImageView channelPosterView;
    RelativeLayout loadingView;
    TextView programTitleView;
    TextView ratingView;
    TextView descriptionView;
    TextView timeView;
    ImageView channelLogoView;
    TextView fullTitleView;
    TextView fullSubtitleView;
    TextView fullDescriptionView;
    TextView programTimeView;
    TextView currentTimeView;
    RelativeLayout epgLoadingView;
    RelativeLayout programInfoLayout;
    RelativeLayout playerLoadingView;
    Handler handler;
    PlayerView playerView;
    /**
     * Shared across instances; releasePlayer nulls it, and initializePlayer always replaces it with
     * a new one.
     */
    static SimpleExoPlayer player;
    private int retryCount = 0;
    private boolean hasStarted = false;
    MappingTrackSelector trackSelector;
    /**
     * The one meter instance is passed to every player and data source factory this class builds,
     * so bandwidth estimates are shared across player rebuilds.
     */
    static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DataSource.Factory dataSourceFactory;
    MediaEventListener eventListener;
    /**
     * Url that is playing now; null means playChannel accepts any non-empty url, which is why
     * errors and onRestart clear it before replaying.
     */
    static String currentUrl;
    /**
     * Last url requested, kept so an error on a stream that was ready, or onRestart, can play it
     * again; cleared when a stream fails before it was ever ready.
     */
    static String pendingUrl;
    static String currentMediaType;
    /**
     * True once the current stream reached STATE_READY; playChannel and STATE_IDLE reset it, and
     * onPlayerError uses it to decide whether to retry.
     */
    static boolean isReady;
    public static boolean fullscreen;
    Timer clockTimer;
    TimerTask clockTask;
    static EpgEvent selectedEvent;
    /**
     * Last channel passed to showChannel; each clock tick redraws its program info so the current
     * program stays up to date.
     */
    public static Channel selectedChannel;
    /**
     * Id of the channel last started by onChannelSelected, used to tell a new pick from a repeat
     * of the same channel.
     */
    String lastChannelId;
    Timer hideTimer;
    TimerTask hideTask;
    /**
     * Key that keeps loadEpg from reloading the same channel's guide; null forces the next call to
     * load.
     */
    public static String lastChannelEpgId;
    public static String epgId;
    TextView dateText;
    EpgTask epgLoadTask;
    /**
     * Set in onCreate; the static loader and the Glide calls reach the live activity through it.
     */
    public static LiveActivityEpg instance;
    /**
     * True between onResume and onPause or onDestroy.
     */
    public static boolean isVisible;
    RelativeLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both layout ids are assigned before super.onCreate so they are already set when the base
        // class's onCreate runs.
        layoutResId = R.layout.activity_live_epg;
        phoneLayoutResId = R.layout.activity_live_phone_epg;
        super.onCreate(savedInstanceState);
        // Static fields survive a previous instance of this activity, so the url, ready and guide
        // state are reset here; otherwise a new screen could skip playing a url the old one had.
        lastChannelId = "";
        currentUrl = null;
        pendingUrl = null;
        currentMediaType = null;
        isReady = false;
        lastChannelEpgId = null;
        // Keeps the display awake while this screen is shown, since live playback gives no touch
        // input to hold it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        fullscreen = false;
        epgLoadingView = findViewById(R.id.epgLoading);
        playerLoadingView = findViewById(R.id.view_player_loading);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        dateText = findViewById(R.id.date);
        handler = new Handler();
        // Built once and reused by every media source this activity creates.
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        playerView = findViewById(R.id.video_view);
        // Hides ExoPlayer's own controls; this screen drives the player through its own key
        // handling and the guide.
        playerView.setUseController(false);
        posterView = findViewById(R.id.poster);
        programPosterView = findViewById(R.id.poster2);
        poster3View = findViewById(R.id.poster3);
        loadingView = findViewById(R.id.loading);
        programTitleView = findViewById(R.id.txtProgram);
        ratingView = findViewById(R.id.txtRating);
        descriptionView = findViewById(R.id.txtDescription);
        timeView = findViewById(R.id.txtTime);
        channelNameView = findViewById(R.id.txtChannel);
        channelInfoView = findViewById(R.id.txtChannelInfo);
        programInfoLayout = findViewById(R.id.rlay_program_info);
        channelLogoView = findViewById(R.id.channel_logo);
        fullTitleView = findViewById(R.id.txtTitle_full);
        fullSubtitleView = findViewById(R.id.txtSubtitle_full);
        fullDescriptionView = findViewById(R.id.txtDescription_full);
        programTimeView = findViewById(R.id.txtProgramTime);
        currentTimeView = findViewById(R.id.txtCurrentTime);
        epgView = findViewById(R.id.live_fragment);
        // Clicking a program in the guide only selects it in the guide; channel clicks are ignored
        // here.
        epgView.setEPGClickListener(new EpgClickListener() {
            @Override
            public void onEventClicked(int channelPosition, int programPosition, EpgEvent epgEvent) {
                LiveActivityEpg.this.epgView.selectEvent(epgEvent, true);
            }

            @Override
            public void onChannelClicked(int channelPosition, Channel channel) {
            }
        });
    }

    /**
     * Starts a stream unless it is empty or already playing. For example, calling it twice with
     * url A does the work once, because the second call finds currentUrl equal to A.
     */
    public void playChannel(String url, String mediaType) {
        // Only switch streams when a new, non-empty url is requested
        if (url.length() > 0 && (currentUrl == null || !currentUrl.equals(url))) {
            // initializePlayer releases the current player and builds a new one with fresh listeners,
            // so each switch starts on a new player.
            initializePlayer();
            // These are set after initializePlayer, whose releasePlayer leaves the url fields
            // untouched; isReady is reset so an error before the new stream is ready does not
            // retry it.
            currentUrl = url;
            pendingUrl = currentUrl;
            currentMediaType = mediaType;
            isReady = false;
            // A null source means the stream type was not recognised, so no source is prepared and
            // the new player stays idle.
            MediaSource source = createMediaSource(currentUrl, "", mediaType);
            if (source != null && player != null) {
                // Prepares with resetPosition and resetState both false; playWhenReady was already
                // set true, so playback starts as soon as the source is ready.
                player.prepare(source, false, false);
            }
        }
    }

    /**
     * Sets the fullscreen flag, then gives focus to the player and the guide and tells the label
     * list not to take it. Fullscreen stretches the player to the screen width and the screen
     * height plus 50dp with no margins; inline uses separate TV or phone size resources with the
     * left and top margins.
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        setPlayerFocus(true);
        LiveFragmentLabelEpg.instance.focusIfRequested(false);
        instance.epgView.setFocus(true);
        if (this.fullscreen) {
            this.playerView.getLayoutParams().height = AppUtils.getScreenHeight(this) + AppUtils.dpToPx(this, 50);
            this.playerView.getLayoutParams().width = AppUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.playerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            this.playerView.setLayoutParams(layoutParams);
            this.playerLoadingView.getLayoutParams().height = this.playerView.getLayoutParams().height;
            this.playerLoadingView.getLayoutParams().width = this.playerView.getLayoutParams().width;
            this.playerLoadingView.setLayoutParams(layoutParams);
            return;
        }
        // Television and phone builds use different inline player sizes.
        if (AppUtils.isTelevision(instance)) {
            this.playerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.player_aspect_height);
            this.playerView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.player_aspect_width);
        } else {
            this.playerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.player_aspect_height_phone);
            this.playerView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.player_aspect_width_phone);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.playerView.getLayoutParams();
        if (AppUtils.isTelevision(instance)) {
            int marginLeft = getResources().getDimensionPixelSize(R.dimen.player_aspect_left);
            int marginTop = getResources().getDimensionPixelSize(R.dimen.player_aspect_top);
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        } else {
            int marginLeft = getResources().getDimensionPixelSize(R.dimen.player_aspect_left);
            int marginTop = getResources().getDimensionPixelSize(R.dimen.player_aspect_top);
            layoutParams.setMargins(marginLeft, marginTop, 0, 0);
        }
        this.playerView.setLayoutParams(layoutParams);
        this.playerLoadingView.getLayoutParams().height = this.playerView.getLayoutParams().height;
        this.playerLoadingView.getLayoutParams().width = this.playerView.getLayoutParams().width;
        this.playerLoadingView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        if (this.fullscreen) {
            hideProgramInfo();
            setFullscreen(false);
            this.epgView.refresh();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A running guide load is cancelled so its result is not delivered to a destroyed
        // activity; AsyncTask skips onPostExecute after cancel.
        if (this.epgLoadTask != null && this.epgLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.epgLoadTask.cancel(true);
            this.epgLoadTask = null;
        }
        // Cleared before the guide view is released so other code reading the flag stops treating
        // the screen as shown.
        isVisible = false;
        if (this.epgView != null) {
            this.epgView.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        isVisible = true;
        // Shows the time on the first line and the day and month on the second, with any dots in
        // the formatted text removed; the clock then keeps both views current.
        this.dateText.setText((AppUtils.formatDate("hh:mm a") + "\n" + AppUtils.formatDate("EEE, d/MMM")).replace(".", ""));
        this.timeView.setText((AppUtils.formatDate("hh:mm a") + "\n" + AppUtils.formatDate("EEE, d/MMM")).replace(".", ""));
        startClock();
    }

    @Override
    protected void onPause() {
        // The minute clock stops while the activity is not in the foreground and restarts in
        // onResume.
        super.onPause();
        isVisible = false;
        cancelClockTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is released, but currentUrl is kept, so a later playChannel with the same url
        // does nothing.
        // onRestart clears it and plays the same url again on a new player.
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing currentUrl first lets playChannel accept the same url again, so the stream
        // resumes on a new player after returning to the activity.
        if (pendingUrl != null) {
            currentUrl = null;
            playChannel(pendingUrl, currentMediaType);
        }
    }

    /**
     * Cancels only the clock timer; the overlay hide timer is handled separately.
     */
    private void cancelClockTimer() {
        if (this.clockTimer != null) {
            this.clockTimer.cancel();
            // A cancelled Timer cannot be reused, which is why startClock always creates a new
            // one.
            this.clockTimer.purge();
        }
    }

    /**
     * Each tick fires once at the next minute boundary and schedules the following one, so the
     * display changes just as the minute does. For example, with 45 seconds left in the minute the
     * task runs after 45000 ms.
     */
    private void startClock() {
        cancelClockTimer();
        this.clockTimer = new Timer();
        this.clockTask = new TimerTask() {
            public void run() {
                LiveActivityEpg.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An exception thrown before the startClock call is logged, and no further
                        // tick is scheduled until onResume starts the clock again.
                        try {
                            LiveActivityEpg.this.dateText.setText((AppUtils.formatDate("hh:mm a") + "\n" + AppUtils.formatDate("EEE, d/MMM")).replace(".", ""));
                            LiveActivityEpg.this.timeView.setText((AppUtils.formatDate("hh:mm a") + "\n" + AppUtils.formatDate("EEE, d/MMM")).replace(".", ""));
                            if (LiveActivityEpg.selectedChannel != null) {
                                LiveActivityEpg.this.showChannel(LiveActivityEpg.selectedChannel);
                            }
                            // Schedule the next tick
                            LiveActivityEpg.this.startClock();
                        } catch (Exception e) {
                            Log.d(LiveActivityEpg.this.logTag, "Error: startTimer >> " + e.getMessage());
                        }
                    }
                });
            }
        };
        // Delay is the seconds to the next minute converted to milliseconds, as Timer.schedule
        // expects.
        this.clockTimer.schedule(this.clockTask, AppUtils.getSecondsToNextMinute() * 1000);
    }

    /**
     * Always releases the old player first, so at most one player exists, then builds a new one
     * with its own track selector and listener.
     */
    void initializePlayer() {
        releasePlayer();
        // Extension renderer mode ON lets extension decoders be used when they are present,
        // alongside the built-in ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the video track follow the shared meter's bandwidth estimate.
        this.trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(this.trackSelector).setBandwidthMeter(bandwidthMeter).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Every case except the default updates the spinner and the overlay.
                switch (playbackState) {
                    // Idle also clears isReady, so an error that follows an idle state will not
                    // trigger a retry.
                    case Player.STATE_IDLE:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> STATE_IDLE");
                        LiveActivityEpg.this.progressBar.setVisibility(View.GONE);
                        LiveActivityEpg.this.playerLoadingView.setVisibility(View.VISIBLE);
                        LiveActivityEpg.isReady = false;
                        return;
                    case Player.STATE_BUFFERING:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> STATE_BUFFERING");
                        LiveActivityEpg.this.progressBar.setVisibility(View.VISIBLE);
                        LiveActivityEpg.this.playerLoadingView.setVisibility(View.VISIBLE);
                        return;
                    // Ready hides the overlay, marks the stream as good for a retry, and shows the
                    // program overlay, which only appears in fullscreen.
                    case Player.STATE_READY:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> STATE_READY");
                        LiveActivityEpg.this.playerLoadingView.setVisibility(View.GONE);
                        LiveActivityEpg.isReady = true;
                        LiveActivityEpg.this.showProgramInfo();
                        return;
                    case Player.STATE_ENDED:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> STATE_ENDED");
                        LiveActivityEpg.this.progressBar.setVisibility(View.GONE);
                        LiveActivityEpg.this.playerLoadingView.setVisibility(View.VISIBLE);
                        return;
                    default:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> DEFAULT");
                        return;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LiveActivityEpg.this.progressBar.setVisibility(View.GONE);
                LiveActivityEpg.this.playerLoadingView.setVisibility(View.VISIBLE);
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> Error >> TYPE_SOURCE");
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> Error >> TYPE_RENDERER");
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> Error >> TYPE_UNEXPECTED");
                        break;
                    default:
                        Log.d(LiveActivityEpg.this.logTag, "Exoplayer >> Error >> DEFAULT");
                        break;
                }
                // Trace: stream A reaches ready, then fails; isReady is true, so A replays on a
                // new player with isReady reset. If that attempt fails before it is ready,
                // pendingUrl is cleared and retries stop, giving at most one retry per time a
                // stream reaches ready.
                LiveActivityEpg.currentUrl = null;
                // Retry the last stream only if it had already reached the ready state
                if (LiveActivityEpg.isReady && LiveActivityEpg.pendingUrl != null) {
                    LiveActivityEpg.this.playChannel(LiveActivityEpg.pendingUrl, LiveActivityEpg.currentMediaType);
                } else {
                    LiveActivityEpg.pendingUrl = null;
                    LiveActivityEpg.isReady = false;
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            }
        });
        this.playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    /**
     * A blank subtitle url gives a plain stream source; anything else goes to
     * createSubtitledMediaSource, which calls back here with an empty subtitle, so the recursion
     * stops after one level.
     */
    MediaSource createMediaSource(String videoUrl, String subtitleUrl, String mediaType) {
        if (subtitleUrl.trim().length() == 0) {
            Uri videoUri = Uri.parse(currentUrl);
            // Stream type index: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 progressive file; any other
            // value gives null.
            switch (AppUtils.getStreamTypeIgnoreCase(mediaType)) {
                case 0:
                    // For DASH and SmoothStreaming, the chunk source reads segments through the
                    // shared factory while a separate new factory loads the manifest.
                    return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(videoUri));
                case 1:
                    return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(videoUri));
                case 2:
                    return new HlsMediaSource.Factory(this.dataSourceFactory).createMediaSource(MediaItem.fromUri(videoUri));
                case 3:
                    return new ProgressiveMediaSource.Factory(this.dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(videoUri));
                default:
                    return null;
            }
        }
        return createSubtitledMediaSource(videoUrl, subtitleUrl, mediaType);
    }

    /**
     * Merges the video source with one side-loaded text track so both play together; the text
     * format comes from the subtitle file's extension.
     */
    MediaSource createSubtitledMediaSource(String videoUrl, String subtitleUrl, String mediaType) {
        Uri subUri = Uri.parse(subtitleUrl);
        MediaSource mediaSource = createMediaSource(videoUrl, "", mediaType);
        String subExtension = AppUtils.getFileExtension(subtitleUrl);
        Format subFormat = null;
        if (subExtension.equals("srt")) {
            // SubRip and WebVTT are the two subtitle types mapped to a text format, both tagged
            // with the language code "es".
            subFormat = Format.createTextSampleFormat(null, "application/x-subrip", Format.NO_VALUE, "es");
        } else if (subExtension.equals("vtt")) {
            subFormat = Format.createTextSampleFormat(null, "text/vtt", Format.NO_VALUE, "es");
        }
        // C.TIME_UNSET leaves the subtitle duration unknown, so it is not fixed to a length in
        // advance.
        return new MergingMediaSource(mediaSource, new SingleSampleMediaSource.Factory(this.dataSourceFactory).createMediaSource(subUri, subFormat, C.TIME_UNSET));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Nulling the static reference makes playChannel skip sources until initializePlayer
            // builds a new player.
            player = null;
            // The track selector and listener belong to the released player, so they are dropped
            // with it.
            this.trackSelector = null;
            this.eventListener = null;
        }
    }

    /**
     * DefaultDataSourceFactory handles local file, asset and content uris itself and hands network
     * uris to the HTTP factory below.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    HttpSourceFactory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // User agent is built from the app name by ExoPlayer's Util helper, and the shared meter
        // tracks the transfers.
        return new HttpSourceFactory(Util.getUserAgent(this, AppUtils.getAppName(this)), bandwidthMeter);
    }

    /**
     * Shows both the spinner and the overlay at once; the player's state callbacks hide them
     * later.
     */
    public void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.playerLoadingView.setVisibility(View.VISIBLE);
    }

    public void setSelectedEvent(EpgEvent epgEvent) {
        selectedEvent = epgEvent;
    }

    /**
     * A new channel id starts its stream. Choosing the same channel again only switches to the
     * inline layout; for example, selecting channel X twice plays it once and then leaves
     * fullscreen.
     */
    public void onChannelSelected(Channel channel) {
        if (!this.lastChannelId.equals(channel.getId())) {
            this.lastChannelId = channel.getId();
            instance.showLoading();
            instance.playChannel(channel.getStreamUrl(), channel.getStreamType());
        } else {
            instance.setFullscreen(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, the guide is rebuilt in the background from the last
        // response stored in MainActivity.
        if (hasFocus) {
            new EpgDataLoader(this.epgView).execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the guide has focus inline, Back moves focus to the label list and passes a
        // synthetic DPAD_LEFT down to super instead of leaving.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (this.epgView.getFocus() && !fullscreen) {
                this.epgView.setFocus(false);
                setPlayerFocus(false);
                LiveFragmentLabelEpg.instance.focusIfRequested(true);
                return super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            }
        } else if (!(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (this.epgView != null && this.epgView.getFocus()) {
                this.epgView.onKeyUp(keyCode, event);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                LiveFragmentLabelEpg.instance.focusIfRequested(false);
                instance.setPlayerFocus(true);
                instance.epgView.setFocus(true);
                return true;
            }
        }
        // Keys not consumed above, including Back when the guide is not focused inline, get the
        // activity's default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Focusable in touch mode is set too, so requestFocus also succeeds when the device is in
     * touch mode.
     */
    public void setPlayerFocus(boolean set) {
        this.playerView.setFocusable(set);
        this.playerView.setFocusableInTouchMode(set);
        if (set) {
            this.playerView.requestFocus();
        }
    }

    public void showChannel(Channel channel) {
        selectedChannel = channel;
        // A channel with no events has no current program to show; otherwise it comes from the
        // first event's getCurrentEvent.
        if (selectedChannel.getEvents().isEmpty()) {
            return;
        }
        // The program shown is whatever getCurrentEvent returns from the first event, not
        // necessarily the first event itself.
        EpgEvent epgEvent = selectedChannel.getEvents().get(0).getCurrentEvent();
        if (this.titleView != null) {
            this.titleView.setText(epgEvent.getTitle());
        }
        if (this.subtitleView != null) {
            subtitleView.setText(epgEvent.getSubtitle());
        }
        // The channel name goes into both the inline and the fullscreen channel labels.
        this.channelNameView.setText(channel.getName());
        this.channelInfoView.setText(channel.getName());
        this.fullTitleView.setText(epgEvent.getTitle());
        this.fullSubtitleView.setText(epgEvent.getSubtitle());
        this.fullDescriptionView.setText(epgEvent.getDescription());
        this.programTimeView.setText(epgEvent.getProgramTime());
        // The logo is loaded only when its url is not blank. On failure the launcher icon is
        // shown, and returning false leaves Glide to finish its usual error handling.
        if (selectedChannel.getLogoUrl().trim().length() > 0) {
            Glide.with(instance).load(selectedChannel.getLogoUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.d(LiveActivityEpg.this.logTag, "Error: " + e.getMessage());
                    }
                    LiveActivityEpg.this.channelLogoView.setImageResource(R.mipmap.ic_launcher);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(this.channelLogoView);
        }
        epgEvent.getPosterUrl().trim();
        if (this.channelPosterView != null) {
            // This poster view is loaded from the channel logo url, and on failure it is cleared
            // to no image.
            Glide.with(instance).load(channel.getLogoUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (e != null) {
                        Log.d(LiveActivityEpg.this.logTag, "Error: " + e.getMessage());
                    }
                    LiveActivityEpg.this.channelPosterView.setImageResource(0);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(this.channelPosterView);
        }
    }

    /**
     * Only fullscreen shows the overlay, and every call restarts the ten-second hide timer, so
     * repeated ready states keep it up.
     */
    public void showProgramInfo() {
        if (fullscreen) {
            this.programInfoLayout.setVisibility(View.VISIBLE);
            startHideTimer();
        }
    }

    public void hideProgramInfo() {
        this.programInfoLayout.setVisibility(View.GONE);
        cancelHideTimer();
    }

    /**
     * In the inline layout, toggling can hide a visible overlay but never shows one, because
     * showProgramInfo requires fullscreen.
     */
    public void toggleProgramInfo() {
        if (this.programInfoLayout.getVisibility() == View.VISIBLE) {
            hideProgramInfo();
        } else {
            showProgramInfo();
        }
    }

    /**
     * Cancels only the overlay timer; a cancelled Timer cannot be reused, so startHideTimer makes
     * a new one.
     */
    private void cancelHideTimer() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer.purge();
        }
    }

    /**
     * A new Timer is needed each time because a cancelled Timer cannot schedule again.
     */
    private void startHideTimer() {
        cancelHideTimer();
        this.hideTimer = new Timer();
        this.hideTask = new TimerTask() {
            public void run() {
                LiveActivityEpg.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LiveActivityEpg.this.hideProgramInfo();
                    }
                });
            }
        };
        // Hides the overlay after 10000 ms, that is ten seconds, on the UI thread.
        this.hideTimer.schedule(this.hideTask, 10000);
    }

    /**
     * Fills the overlay text and loads one poster url into both poster views.
     */
    public void updateProgramInfo(String programTitle, String ratingText, String description, String posterImage, String currentTime) {
        this.programTitleView.setText(programTitle);
        this.ratingView.setText(ratingText);
        this.descriptionView.setText(description);
        this.currentTimeView.setText(currentTime);
        String url = posterImage.trim();
        // A blank poster url falls back to the configured default poster, so the views are never
        // given an empty url.
        if (url.length() == 0) {
            url = AppConfig.epgDefaultPoster;
        }
        Glide.with(instance).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (e != null) {
                    Log.d(LiveActivityEpg.this.logTag, "Error: " + e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(this.programPosterView);
        Glide.with(instance).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (e != null) {
                    Log.d(LiveActivityEpg.this.logTag, "Error: " + e.getMessage());
                }
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(this.poster3View);
    }

    public void loadEpg(String epgId, String channelEpgId) {
        // Only channelEpgId is compared, so a new epgId with the same channel id does not reload.
        // lastChannelEpgId is cleared in onCreate and after a failure, so those load again.
        if (!channelEpgId.equals(lastChannelEpgId)) {
            lastChannelEpgId = channelEpgId;
            // A load still running for the previous channel is cancelled so its result cannot
            // overwrite the new one.
            if (this.epgLoadTask != null && this.epgLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.epgLoadTask.cancel(true);
                this.epgLoadTask = null;
            }
            // The guide spinner stays visible until the grid is applied or the load fails.
            this.epgLoadingView.setVisibility(View.VISIBLE);
            ApiParams apiParams = new ApiParams();
            apiParams.setEpgId(epgId);
            apiParams.setChannelEpgId(channelEpgId);
            ApiRequest request = new ApiRequest();
            request.setParams(apiParams);
            this.epgLoadTask = new EpgTask(new EpgTask.EpgListener() {
                @Override
                public void onEpgLoaded(EpgResponse epgResponse) {
                    Log.d(LiveActivityEpg.this.logTag, "live");
                    // The time and titles come from the first item: none is a failed load.
                    if (epgResponse.getItems().isEmpty()) {
                        onEpgError(2, "Error: the guide has no items");
                        return;
                    }
                    // The response is stored in MainActivity's static field because EpgDataLoader
                    // reads it from there.
                    MainActivity.epgResponse = epgResponse;
                    // Offset in seconds between the time the server reports and the device clock,
                    // e.g. server 5000 and device 4940 give 60.
                    MainActivity.timeOffset = Long.parseLong(epgResponse.getItems().get(0).getTimeNow()) - (System.currentTimeMillis() / 1000);
                    // The first item's text holds the guide titles as a comma-separated list.
                    MainActivity.epgTitles = epgResponse.getItems().get(0).getText().split(",");
                    // Builds the grid off the main thread from the response just stored.
                    new EpgDataLoader(LiveActivityEpg.this.epgView).execute();
                }

                @Override
                public void onEpgError(int errorCode, String message) {
                    Log.e(LiveActivityEpg.this.logTag, message);
                    // Clearing the key lets the next loadEpg for the same channel try again; an
                    // empty response also ends up here.
                    lastChannelEpgId = null;
                    LiveActivityEpg.this.epgLoadingView.setVisibility(View.GONE);
                }
            }, instance);
            // Runs on the thread pool executor so the load does not wait behind other AsyncTasks
            // on the default serial executor.
            this.epgLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; it reaches the activity through
     * the instance field when it finishes.
     */
    private static class EpgDataLoader extends AsyncTask<Void, Void, EpgData> {
        EPG epgView;

        public EpgDataLoader(EPG epgView) {
            this.epgView = epgView;
        }

        /**
         * Runs on a background thread and builds the guide model from MainActivity's stored
         * response.
         */
        protected EpgData doInBackground(Void... param) {
            return SampleEpgLoader.buildGuide(MainActivity.epgResponse);
        }

        /**
         * Runs on the main thread, where the EPG view and the spinner may be changed.
         */
        protected void onPostExecute(EpgData epgData) {
            applyEpgData(epgData);
        }

        private void applyEpgData(EpgData epgData) {
            this.epgView.setEPGData(epgData);
            this.epgView.redraw(null, false);
            // The guide spinner is hidden only after the new data is drawn.
            LiveActivityEpg.instance.epgLoadingView.setVisibility(View.GONE);
        }
    }
}
