/*
 * Plays a video URL in the layout's video_view through ExoPlayer, for activities that show video
 * behind or instead of their own views. playAt releases any old player, builds a new one in
 * initializePlayer, turns the URL into a DASH, SmoothStreaming, HLS or progressive source in
 * buildMediaSource, prepares it and can seek. The player's state changes and errors go to at most
 * one PlaybackListener, plus the onPlaybackEnded hook. A player exists only while the activity is
 * resumed: onResume sets the flag that playAt checks, onPause saves the position and releases, and
 * onStop also drops the listener.
 */
package com.garvabex.tv.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.PlayerView;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.util.AppUtils;
import com.garvabex.tv.view.CommonActivity;

public class CommonPlayerActivity extends CommonActivity {

    protected PlayerView playerView;
    protected SimpleExoPlayer player;
    /**
     * Static, so one meter is shared by every instance of this class and its subclasses, and each
     * data source factory made here reports transfers to it.
     */
    static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Built once in onCreate and used by buildMediaSource for segment and file loading, so no
     * media source can be built before onCreate.
     */
    DataSource.Factory dataSourceFactory;
    /**
     * Set only when playAt's guard passes, and read by buildMediaSource for the Uri and by
     * replayCurrent. While it is still empty, replayCurrent does nothing because playAt rejects an
     * empty URL.
     */
    String mediaUrl = "";
    Handler handler;
    MediaEventListener eventListener;
    /**
     * Made again for each player and cleared in releasePlayer together with the player.
     */
    MappingTrackSelector trackSelector;
    /**
     * Static and shared across instances: position in ms saved by saveStateAndRelease, or 0 when
     * none is known. Every playAt call resets it to 0, even when the call is rejected.
     */
    public static long resumePosition = 0;
    /**
     * onReady runs each time the player reaches READY, which can happen again after a rebuffer.
     * onEnded runs before onPlaybackEnded, and onError runs for every player error.
     */
    public interface PlaybackListener
    {
        void onError();
        void onReady();

        void onEnded();
    }
    /**
     * Checked for null before each call and set to null in onStop, so subclasses that need
     * callbacks register again in onResume.
     */
    public PlaybackListener listener;
    String logTag = "MyPlayerActivity";
    /**
     * True from onResume until onPause. While it is false, playAt does nothing, so a stream URL
     * that arrives after the activity has paused does not start a player.
     */
    Boolean resumed = false;


    /**
     * The base onCreate must already have set a content view containing video_view, since it is
     * looked up right after super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        playerView = findViewById(R.id.video_view);
        // No transport controls are drawn over the video.
        playerView.setUseController(false);

        dataSourceFactory = createDataSourceFactory(bandwidthMeter);
    }

    /**
     * The listener is cleared before the release, so nothing reaches the activity's callbacks
     * after stop. onPause has usually released the player already, and then releasePlayer finds it
     * null and does nothing.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        listener = null;
        releasePlayer();
    }

    /**
     * resumed is set before super.onResume, so playAt calls made while the base resume runs are
     * accepted.
     */
    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    /**
     * A position of -1 skips the seek, so the rebuilt player starts at the source's default
     * position.
     */
    public void replayCurrent()
    {
        playAt(mediaUrl,-1);
    }

    /**
     * A position of 0 makes playAt seek to the start after prepare.
     */
    public void play(String url) {
        playAt(url,0);
    }

    /**
     * A null url throws at url.length(). mediaUrl must be assigned before buildMediaSource,
     * because the Uri is parsed from mediaUrl, not from the argument. For example, playAt(u, 5000)
     * builds a new player, prepares the source for u and seeks to 5000 ms, while a negative
     * position skips the seek. If no source matches the stream type, the new player is left
     * unprepared and no listener is called.
     */
    public void playAt(String url,long positionMs) {
        resumePosition = 0;
        if (resumed && playerView != null && url.length() > 0) {
            initializePlayer();
            mediaUrl = url;
            Log.d("CommonPlayerActivity", mediaUrl);
            MediaSource mediaSource = buildMediaSource(mediaUrl, "");
            if (mediaSource != null && player != null){
                // The false flags keep the player's current position and state instead of
                // resetting them at prepare.
                player.prepare(mediaSource, false, false);
                if (positionMs>=0)
                    player.seekTo(positionMs);
            }
        }
    }
    @Override
    public boolean handleItemClick(Object o) {
        return super.handleItemClick(o);
    }

    @Override
    protected void onPause() {
        // The position is saved while the player still exists. resumed is cleared before
        // super.onPause.
        saveStateAndRelease();
        resumed = false;
        super.onPause();
    }


    /**
     * The position is kept only when the duration is known and positive and playback has moved
     * past 0. For example, a duration of 120000 and a position of 45000 save 45000, while an
     * unknown duration or position 0 save 0.
     */
    public void saveStateAndRelease() {
        resumePosition = 0;
        if (player!=null && player.getDuration()>0 && player.getCurrentPosition()>0) {
            resumePosition = player.getCurrentPosition();
        }
        releasePlayer();
    }
    /**
     * The null check makes repeated calls harmless. The player is stopped and released before the
     * reference is dropped, and the per-player objects are nulled so initializePlayer builds fresh
     * ones.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            eventListener = null;
        }
    }

    /**
     * Always starts by releasing the previous player. Extension renderers are enabled in ON mode,
     * where built-in decoders are tried first. Adaptive track selection picks among variants by
     * measured bandwidth.
     */
    void initializePlayer() {
        releasePlayer();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelectionFactory);

        // The allocator trims its memory on reset. The load control keeps at least 15000 ms
        // buffered, and bufferSize in ms sets how much must be buffered before playback starts or
        // resumes: 2500 waits for 2.5 s of media in both cases. Time limits take priority over the
        // default byte target.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // a bufferSize of 0 keeps the default buffer durations
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(
                15000,
                DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
                bufferSize == 0?DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS:bufferSize,
                bufferSize == 0?DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS:bufferSize).setTargetBufferBytes(
                DefaultLoadControl.DEFAULT_TARGET_BUFFER_BYTES).setPrioritizeTimeOverSizeThresholds(
                true
        ).build();

        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // Only state changes and errors do any work; the other callbacks are empty.
        player.addListener(new Player.EventListener(){
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        Log.d("CommonPlayerActivity", "Buffering");
                        break;
                    // The listener is told first. onPlaybackEnded then runs even when no listener
                    // is set.
                    case Player.STATE_ENDED:
                        Log.d("CommonPlayerActivity", "Ended");
                        if (listener!=null)
                            listener.onEnded();
                        onPlaybackEnded();
                        break;
                    case Player.STATE_IDLE:
                        Log.d("CommonPlayerActivity","Idle");
                        break;
                    case Player.STATE_READY:
                        Log.d("CommonPlayerActivity", "Ready");
                        if (listener!=null)
                            listener.onReady();
                        break;
                    default:
                        Log.d("CommonPlayerActivity", "Default");
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Every type, including unknown ones, then reaches listener.onError.
                switch (error.type)
                {
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.d(logTag, "Exoplayer >> Error >> TYPE_UNEXPECTED");
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.d(logTag, "Exoplayer >> Error >> TYPE_RENDERER");
                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.d(logTag, "Exoplayer >> Error >> TYPE_SOURCE");
                        break;
                    default:
                        Log.d(logTag, "Exoplayer >> Error >> DEFAULT");
                        break;
                }
                if (listener!=null)
                    listener.onError();
            }
        });
        // Attaching the view gives the player a surface to render into.
        playerView.setPlayer(player);

        // Playback starts on its own once the source is prepared and enough is buffered, without a
        // separate start call.
        player.setPlayWhenReady(true);
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Empty hook for subclasses, called at STATE_ENDED after listener.onEnded.
     */
    protected void onPlaybackEnded()
    {

    }
    /**
     * Buffer threshold in ms, where 0 means the library defaults. It is read only in
     * initializePlayer, so a change takes effect on the next play.
     */
    protected int bufferSize = 0;



    /**
     * DefaultDataSourceFactory reads local, asset and content URIs itself and passes http and
     * https to the given HTTP factory. The meter is its transfer listener. buildMediaSource also
     * calls this for DASH and SmoothStreaming manifests, so each of those sources gets its own
     * factory.
     */
    public DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        HttpSourceFactory httpDataSourceFactory = createHttpDataSourceFactory(bandwidthMeter);
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);
    }
    HttpSourceFactory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter)
    {
        // The user agent is built by Util.getUserAgent from the app name.
        String userAgent = Util.getUserAgent(this, AppUtils.getAppName(this));
        return new HttpSourceFactory(userAgent,bandwidthMeter);
    }

    /**
     * The content type comes from AppUtils.getStreamType(urlToPlay), and the Uri from
     * mediaUrl, so both must name the same stream. Any type other than 0 to 3 returns null.
     */
    MediaSource buildMediaSource(String urlToPlay, String filetype) {
        // Stays null for any stream type without a case, and playAt then skips prepare.
        MediaSource mediaSource = null;
        String fileType = "";
        if (fileType.trim().length() == 0) {
            Uri uri = Uri.parse(mediaUrl);
            int type = AppUtils.getStreamType(urlToPlay);
            switch (type) {
                case 0:
                    // DASH: segments load through the shared dataSourceFactory, and the manifest
                    // loads through a newly created factory.
                    mediaSource = new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                            new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case 1:
                    mediaSource = new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                            new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory), createDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case 2:

                    // HLS: one factory loads both playlists and segments.
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                    break;
                case 3:
                    // Progressive: a single file read through the shared factory and parsed by the
                    // default extractor set.
                    mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                            dataSourceFactory,
                            new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
                    break;
                default:
                    break;
            }
        }
        return mediaSource;
    }


    /**
     * Stops the current trailer without saving its position.
     */
    public void stopPlayer() {
        // resumed and the listener are left unchanged, so a later play works without another
        // onResume.
        releasePlayer();
    }
}
