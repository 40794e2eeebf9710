/*
 * Plays one live stream full screen with ExoPlayer. The URL and stream type come from static
 * fields that setChannel fills before a player is built. onCreate keeps the screen on, hides the
 * playback controls and builds the player. onStop releases the player and onRestart builds a new
 * one, so a stopped activity holds no player. Player state drives the loading view: idle and
 * buffering show it, while ready, ended and any error hide it. buildMediaSource picks DASH,
 * SmoothStreaming, HLS or progressive loading from the stream type. All network reads go through
 * an HttpSourceFactory that shares one static bandwidth meter.
 */
package com.garvabex.tv.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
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
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.util.AppUtils;

public class LivePlayerActivity extends CommonActivity {

    PlayerView playerView;
    SimpleExoPlayer player;
    MappingTrackSelector trackSelector;

    /**
     * Cleared in onDestroy only while it still points at the activity being destroyed.
     */
    public static LivePlayerActivity instance;

    // ExoPlayer Lib

    static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    MediaEventListener eventLogger;
    DataSource.Factory dataSourceFactory;
    Handler handler;
    String tag = LivePlayerActivity.class.getSimpleName();
    /**
     * initializePlayer reads these values, so they must be set before onCreate or onRestart; a
     * later call affects only the next player built.
     */
    public static void setChannel(String url, String type) {
        channelUrl = url;
        channelType = type;
    }

    static String channelUrl;
    static String channelType;
    /**
     * True between onResume and the next onPause or onDestroy.
     */
    public static boolean isResumed;
    static boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_live_player;
        super.onCreate(savedInstanceState);
        // Keeps the display awake while a stream plays without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;

        initialized = false;

        loadingLayout = findViewById(R.id.loading_layout);

        handler = new Handler();

        // Built before initializePlayer because buildMediaSource uses this factory for every
        // stream type.
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);

        playerView = findViewById(R.id.video_view);
        // No on-screen controls are shown, so the view only renders video.
        playerView.setUseController(false);
        initializePlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isResumed = false;
        // A newer instance may already have replaced the static pointer; the check keeps that
        // newer value.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tears the player down on every stop; onRestart builds a new one.
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop released the player, so a new one is built here with the current channelUrl and
        // channelType.
        initializePlayer();
    }

    void initializePlayer() {
        // EXTENSION_RENDERER_MODE_ON allows extension renderers but ranks them after built-in
        // renderers of the same type.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this,
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets the player switch video quality as the shared meter's estimate
        // changes.
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);

        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        player.addListener(new Player.EventListener() {

            public void onSeekProcessed() {
                // Do nothing
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any error hides the loading view. The type is only logged.
                hideLoading();
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_SOURCE");
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_RENDERER");
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_UNEXPECTED");
                        break;
                    default:
                        Log.d(tag, "Exoplayer >> Error >> DEFAULT");
                        break;
                }
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                // Do nothing

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Do nothing
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                // Do nothing
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                // Do nothing
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Do nothing
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                // Do nothing
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Do nothing
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        Log.d(tag, "Exoplayer >> STATE_IDLE");
                        showLoading();

                        break;
                    case Player.STATE_BUFFERING:
                        Log.d(tag, "Exoplayer >> STATE_BUFFERING");
                        showLoading();

                        break;
                    case Player.STATE_READY:
                        Log.d(tag, "Exoplayer >> STATE_READY");
                        hideLoading();
                        break;
                    case Player.STATE_ENDED:
                        Log.d(tag, "Exoplayer >> STATE_ENDED");
                        hideLoading();

                        break;

                    default:
                        Log.d(tag, "Exoplayer >> DEFAULT");

                        break;
                }
            }
        });

        playerView.setPlayer(player);
        // Set before prepare, so playback starts as soon as enough data is buffered.
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(channelUrl, "",
                channelType);
        // An unknown stream type gives a null source, so the player is never prepared and nothing
        // plays.
        if (mediaSource != null && player != null)
            player.prepare(mediaSource, false, false);

    }

    MediaSource buildMediaSource(String liveChannelUrl, String contentType,
                                 String streamType) {

        Uri uri = Uri.parse(channelUrl);
        // getStreamTypeIgnoreCase maps the type string to a case number: 0 builds DASH, 1
        // SmoothStreaming, 2 HLS and 3 progressive. Any other value returns null.
        switch (AppUtils.getStreamTypeIgnoreCase(streamType)) {
            case 0:
                // DASH and SmoothStreaming take two factories: the chunk source reads media
                // segments through dataSourceFactory, and a freshly built factory fetches the
                // manifest.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
            case 1:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
            case 2:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case 3:
                // Progressive playback lets the default extractors detect the container format
                // from the data.
                return new ProgressiveMediaSource.Factory(dataSourceFactory,
                        new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
            default:
                return null;
        }
    }

    /**
     * The null check makes repeated calls harmless. Clearing the fields lets initializePlayer build
     * a fresh set.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }

    }

    /**
     * Each call builds a new factory around a new HttpSourceFactory. buildMediaSource calls it
     * again for types 0 and 1.
     */
    public DataSource.Factory createDataSourceFactory(
            DefaultBandwidthMeter bandwidthMeter) {

        // DefaultDataSourceFactory serves local schemes such as file and content URIs itself and
        // passes http and https reads to the HttpSourceFactory.
        return new DefaultDataSourceFactory(this,
                bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpSourceFactory buildHttpDataSourceFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app name and passed to HttpSourceFactory together with
        // the shared meter.
        String userAgent = Util.getUserAgent(this,
                AppUtils.getAppName(this));
        return new HttpSourceFactory(userAgent,
                bandwidthMeter);
    }
}
