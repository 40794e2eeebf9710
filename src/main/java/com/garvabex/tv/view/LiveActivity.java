/*
 * Plays live TV streams either full-window or in a small preview box, and switches channels with
 * the D-pad. playUrl is the single entry point: it builds a fresh ExoPlayer through
 * initializePlayer, turns the URL into a DASH, SmoothStreaming, HLS or progressive source with
 * createMediaSource, and prepares it. Static fields currentUrl, retryUrl, isPlayerReady and player
 * hold playback state across calls. The player listener updates that state and replays the last
 * URL after an error that follows successful playback. The player is released in onStop and
 * rebuilt from retryUrl in onRestart.
 */
package com.garvabex.tv.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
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
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.util.AppUtils;

public class LiveActivity extends CommonActivity {
    /**
     * Set to the most recently created activity in onCreate; being public and static, it is
     * readable from anywhere.
     */
    public static LiveActivity instance;
    TextView dateText;

    /**
     * One meter is shared by every player and data source factory made here, so bandwidth
     * estimates carry over when a channel change builds a new player.
     */
    final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    PlayerView playerView;
    MappingTrackSelector trackSelector;

    Handler handler;
    DataSource.Factory dataSourceFactory;
    MediaEventListener eventListener;

    /**
     * currentUrl is the URL now playing and is also the guard against replaying it; retryUrl is
     * what the error handler and onRestart replay. Both are static and outlive the activity, which
     * is why onCreate nulls them.
     */
    static String currentUrl, retryUrl;
    public static String channelListId;
    String tag = "LiveActivity";

    /**
     * Static, so at most one player is held at a time; releasePlayer nulls it and initializePlayer
     * replaces it.
     */
    static SimpleExoPlayer player;
    /**
     * True only between onResume and the next onPause or onDestroy.
     */
    public static boolean resumed = false;
    /**
     * Set true on STATE_READY, and false on STATE_IDLE and on each new playUrl; the error handler
     * retries only while it is true, so a stream that never became ready is not retried.
     */
    static boolean isPlayerReady;
    /**
     * Read by onBackPressed and onKeyUp to decide whether back leaves fullscreen and whether
     * up/down change channel.
     */
    static boolean fullscreen;

    public void playUrl(final String url) {
        // Empty URLs are ignored, and so is the URL already playing. After onStop, currentUrl
        // keeps its value, so the same URL is skipped until an error clears it.
        // onRestart clears it too, to play that URL again.
        if (url.length() > 0 && (currentUrl == null || !currentUrl.equals(url))) {
            // A new player is built for every accepted URL; initializePlayer releases the previous
            // one first.
            initializePlayer();
            currentUrl = url;
            // retryUrl follows each new URL, so later errors and onRestart replay the latest
            // channel.
            retryUrl = currentUrl;
            // Cleared before preparing, so an error before the new stream is ready does not
            // trigger a retry.
            isPlayerReady = false;
            // An empty subtitle URL selects the plain source; a stream type outside 0 to 3 yields
            // null, and then nothing is prepared.
            MediaSource mediaSource = createMediaSource(currentUrl, "");
            if (mediaSource != null) {
                if (player != null) {
                    // Neither position nor state reset is requested; setPlayWhenReady(true) in
                    // initializePlayer starts playback once enough is buffered.
                    player.prepare(mediaSource, false, false);
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Both layout ids are assigned before super.onCreate, so they are already set while the
        // superclass's onCreate runs.
        phoneLayoutResId = R.layout.activity_live_phone;
        layoutResId = R.layout.activity_live;

        super.onCreate(savedInstanceState);
        // The static playback state may hold values from an earlier activity, so it starts
        // cleared.
        currentUrl = null;
        retryUrl = null;
        isPlayerReady = false;

        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        fullscreen = false;
        loadingLayout = findViewById(R.id.loading_layout);
        dateText = findViewById(R.id.date);
        handler = new Handler();
        // Built once per activity and reused by every media source; its HTTP layer sends a user
        // agent made from the app name.
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
        playerView = findViewById(R.id.video_view);
        // Built-in playback controls are hidden; channel keys are handled in onKeyUp instead.
        playerView.setUseController(false);
    }

    public void setFullscreen(boolean enabled) {
        fullscreen = enabled;
        if (fullscreen) {
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
            // Fullscreen height is the reported screen height plus 50 dp.
            playerView.getLayoutParams().height = AppUtils.getScreenHeight(LiveActivity.this) + AppUtils.dpToPx(LiveActivity.this, 50);
            playerView.getLayoutParams().width = AppUtils.getScreenWidth(LiveActivity.this);
            // The cast requires the player view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            playerView.setLayoutParams(layoutParams);
        } else {

            // Leaving fullscreen drops focus from the video and hands it to LiveFragment.instance,
            // which must be non-null here.
            playerView.setFocusable(false);
            playerView.setFocusableInTouchMode(false);
            LiveFragment.instance.requestViewFocus();

            // Preview box is 300 x 169 dp at a 20 dp top-left offset on small screens, and 348 x
            // 200 dp at a 23 dp offset otherwise.
            if (AppUtils.isSmallScreen(LiveActivity.this)) {

                playerView.getLayoutParams().height = AppUtils.dpToPx(LiveActivity.this, 169);
                playerView.getLayoutParams().width = AppUtils.dpToPx(LiveActivity.this, 300);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                layoutParams.setMargins(AppUtils.dpToPx(LiveActivity.this, 20), AppUtils.dpToPx(LiveActivity.this, 20), 0, 0);
                playerView.setLayoutParams(layoutParams);
            } else {
                playerView.getLayoutParams().height = AppUtils.dpToPx(LiveActivity.this, 200);
                playerView.getLayoutParams().width = AppUtils.dpToPx(LiveActivity.this, 348);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
                layoutParams.setMargins(AppUtils.dpToPx(LiveActivity.this, 23), AppUtils.dpToPx(LiveActivity.this, 23), 0, 0);
                playerView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen and only exits the activity when already windowed;
        // hideLoading clears any spinner left over the preview.
        if (fullscreen) {
            setFullscreen(false);
            hideLoading();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // An empty url means this method did not handle the key: other keys, and up/down outside
        // fullscreen, fall through to the superclass.
        String url = "";
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_DPAD_UP:
                if (fullscreen) {
                    // Up asks LiveFragment for the adjacent URL with false, down with true.
                    url = LiveFragment.instance.getAdjacentUrl(false);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (fullscreen) {
                    url = LiveFragment.instance.getAdjacentUrl(true);
                }
                break;

            default:
                break;
        }

        // An empty string returned by LiveFragment also falls through to the superclass.
        if (url.equals("")) {
            return super.onKeyUp(keyCode, event);
        }

        // playUrl skips a URL equal to currentUrl, so landing on the channel already playing does
        // nothing.
        playUrl(url);
        return false;
    }

    @Override
    protected void onDestroy() {

        resumed = false;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading view stays up until the player reports READY or ENDED, an error occurs, or
        // onChannelsLoaded runs.
        hideSystemUi();
        resumed = true;
        dateText.setText(AppUtils.getCurrentTime());
        showLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // currentUrl and retryUrl are left as they are, so onRestart can replay the same channel
        // on a new player.
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Plays the URL of before the stop again, on a new player.
        if (retryUrl != null) {
            currentUrl = null;
            playUrl(retryUrl);
        }
    }

    void initializePlayer() {
        // Releasing first ensures the static player never leaves an earlier instance running.
        releasePlayer();
        // extension renderers enabled
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // Adaptive selection picks the video quality from the shared bandwidth meter's estimate.
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        // Of these callbacks, only state changes and errors do anything.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int period) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // BUFFERING and IDLE show the loading view; READY and ENDED hide it. Only READY
                // marks the player as ready for the retry rule.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        Log.d(tag, "Exoplayer >> STATE_BUFFERING");
                        showLoading();
                        break;
                    case Player.STATE_ENDED:
                        Log.d(tag, "Exoplayer >> STATE_ENDED");
                        hideLoading();
                        break;
                    case Player.STATE_IDLE:
                        Log.d(tag, "Exoplayer >> STATE_IDLE");
                        showLoading();
                        isPlayerReady = false;
                        break;
                    case Player.STATE_READY:
                        Log.d(tag, "Exoplayer >> STATE_READY");
                        hideLoading();
                        isPlayerReady = true;
                        break;
                    default:
                        Log.d(tag, "Exoplayer >> DEFAULT");
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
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
                // Example: a channel reaches READY and then the network drops. currentUrl is
                // cleared so playUrl does not skip retryUrl, and playUrl builds a new player and
                // sets isPlayerReady false. If that attempt also fails before READY, the else
                // branch clears retryUrl, which ends the retries and stops onRestart from
                // replaying.
                currentUrl = null;
                if (isPlayerReady && retryUrl != null) {
                    playUrl(retryUrl);
                } else {
                    retryUrl = null;
                    isPlayerReady = false;
                }
            }
        });
        // Attaching the view before prepare lets video frames render as soon as the source is
        // ready.
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
    }

    MediaSource createMediaSource(String url, String subTitleUrl) {

        if (subTitleUrl.trim().length() == 0) {
            // The URI always comes from currentUrl. The url argument only picks the kind of
            // source.
            Uri mediaUri = Uri.parse(currentUrl);

            // Type codes map to DASH (0), SmoothStreaming (1), HLS (2) and progressive (3). DASH
            // and SmoothStreaming also get a second data source factory for loading their
            // manifests.
            switch (AppUtils.getStreamType(url)) {
                case 0:
                    return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(LiveActivity.bandwidthMeter)).createMediaSource(MediaItem.fromUri(mediaUri));
                case 1:
                    return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(LiveActivity.bandwidthMeter)).createMediaSource(MediaItem.fromUri(mediaUri));
                case 2:
                    return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mediaUri));
                case 3:
                    // DefaultExtractorsFactory detects the container format from the stream
                    // itself.
                    return new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(mediaUri));
            }
            return null;
        }
        // A non-blank subtitle URL goes to the merging path.
        return createMediaSourceWithSubtitles(url, subTitleUrl);
    }

    MediaSource createMediaSourceWithSubtitles(String url, String subTitleUrl) {
        Uri subtitleUri = Uri.parse(subTitleUrl);

        // The video part is built with an empty subtitle URL, so this call takes the plain branch
        // and does not come back here.
        MediaSource mediaSource = createMediaSource(url, "");

        Format textFormat = null;
        // Only the srt and vtt extensions get a text format.
        String ext = AppUtils.getFileExtension(subTitleUrl);
        if (ext.equals("srt")) {
            textFormat = Format.createTextSampleFormat("", MimeTypes.APPLICATION_SUBRIP, Format.NO_VALUE, "es");
        } else if (ext.equals("vtt")) {
            textFormat = Format.createTextSampleFormat("", MimeTypes.TEXT_VTT, Format.NO_VALUE, "es");
        }
        SingleSampleMediaSource textSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(subtitleUri,
                textFormat, C.TIME_UNSET);
        // MergingMediaSource plays the video and the sideloaded text track together; C.TIME_UNSET
        // leaves the subtitle duration unknown.
        return new MergingMediaSource(mediaSource, textSource);
    }

    /**
     * A second call finds player null and does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            eventListener = null;
        }
    }

    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter meter) {
        // DefaultDataSourceFactory serves local schemes such as file and asset itself and sends
        // network URIs to the HTTP factory, with transfers reported to the meter.
        return new DefaultDataSourceFactory(this, meter, createHttpDataSourceFactory(meter));
    }

    HttpSourceFactory createHttpDataSourceFactory(DefaultBandwidthMeter meter) {
        // The user agent is built from the app name through ExoPlayer's Util.getUserAgent.
        String userAgent = Util.getUserAgent(this, AppUtils.getAppName(this));
        return new HttpSourceFactory(userAgent, meter);
    }

    public void onChannelsLoaded() {
        // Removes the loading view that onResume shows.
        hideLoading();
    }
}
