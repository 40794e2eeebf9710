/*
 * Connects an ExoPlayer instance to the leanback playback controls inherited from MediaPlayerGlue
 * and to a framework MediaSession, and requests and abandons audio focus around playback.
 * prepareIfNeededAndPlay requests focus, builds the player through initializePlayer when none
 * exists, creates the session, and then resumes or rebuilds playback. initializePlayer fills
 * currentItem from PlayerParams, builds the track selector and player, attaches the state, size
 * and subtitle listeners, and prepares a media source chosen by stream type, merged with a
 * side-loaded subtitle when a subtitle URL is given. The flag seekEnabled is shared state: it
 * turns true when the player first reports READY and false in stopPlayer, and while it is false
 * position, duration and seeking are all disabled. setSurface dereferences player, so it must come
 * after a player is built; the size listener relies on the static surface fields it sets.
 */
package com.garvabex.tv.player;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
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
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.HttpSourceFactory;
import com.garvabex.tv.util.AppUtils;

import java.util.List;

public abstract class VideoPlayerGlue extends MediaPlayerGlue implements
        AudioManager.OnAudioFocusChangeListener{

    /**
     * Static, so every instance shares the last holder and view passed to setSurface; the video
     * size listener resizes through these.
     */
    static SurfaceHolder surfaceHolder;
    static SurfaceView surfaceView;
    /**
     * One meter for all instances, passed to every data source factory this class builds.
     */
    static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    DefaultTrackSelector trackSelector;
    /**
     * Null until initializePlayer runs and again after releaseResources; prepareIfNeededAndPlay
     * uses null to decide whether to build a new player.
     */
    SimpleExoPlayer player;

    ExoTrackSelection.Factory trackSelectionFactory;
    Handler handler;
    DataSource.Factory dataSourceFactory;

    private MediaSession mediaSession;
    private AudioManager audioManager;

    /**
     * Starts at -1; the shown code only ever sets it to AUDIOFOCUS_GAIN after a granted request,
     * and a focus loss does not change it back.
     */
    int audioFocusState;
    /**
     * Created once here and added to each new player in initializePlayer, so cues from every
     * player built by this glue arrive at the same handler.
     */
    TextOutput subtitleOutput;

    public VideoPlayerGlue(Context context, PlaybackFragment playerAdapter) {
        super(context, playerAdapter);
        audioFocusState = -1;

        subtitleOutput = new TextOutput() {
            @Override
            public void onCues(List<Cue> cues) {
                // Unless the "subtitle" preference is exactly "1", cues are ignored entirely, so
                // nothing is shown or hidden.
                if (AppUtils.getPreferenceString(VideoExampleActivity.instance, "subtitle").equals("1")) {
                    Log.d("PrimeSubs", "cues: " + cues.size());
                    if (cues.size() > 0) {
                        // Each cue's text is passed to the fragment separately, in list order; an
                        // empty list instead hides the subtitle.
                        for (Cue cue : cues) {
                            Log.d("PrimeSubs", cue.text.toString());
                            SubtitlesFragment.instance.showSubtitle(cue.text.toString());
                        }
                    } else {
                        Log.d("PrimeSubs", "---- NO SUBS ----");
                        SubtitlesFragment.instance.hideSubtitle();
                    }
                }
            }
        };

        // Fetched once; requestAudioFocus and abandonAudioFocus both go through this instance.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        setFadingEnabled(true);
    }


    @Override
    public void onActionClicked(Action action) {
        super.onActionClicked(action);
    }

    @Override
    public void setupControlsRowPresenter(PlaybackControlsRowPresenter presenter) {
        // Colors are resolved through the static VideoExampleActivity.instance, not getContext, so
        // that activity must already exist.
        presenter.setProgressColor(ContextCompat.getColor(VideoExampleActivity.instance, R.color.player_color_1));
        presenter.setBackgroundColor(ContextCompat.getColor(VideoExampleActivity.instance, R.color.player_color_2));
    }

    /**
     * Registers this object as the focus listener, so later focus changes arrive in
     * onAudioFocusChange; true only when the request is granted.
     */
    public boolean requestAudioFocus() {

        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        return true;
    }

    public boolean abandonAudioFocus() {
        // Abandons with the same listener object that requested focus, which is how AudioManager
        // matches the two calls.
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Builds currentItem from PlayerParams only when it is still null, preferring the movie and
     * falling back to the episode, so one of them must be non-null. Title, poster URL (under the
     * album key) and description (under the artist key) then go into a metadata builder.
     */
    private void updateMetadata() {

        if (currentItem == null) {
            currentItem = new VideoItem();

            currentItem.setTitle(PlayerParams.movie != null ? PlayerParams.movie.getTitle() : PlayerParams.episode.getTitle());
            // Each field uses the same movie-else-episode choice as the title.
            String releaseDate = AppUtils.getYear(PlayerParams.movie != null ? PlayerParams.movie.getReleaseDate() : PlayerParams.episode.getReleaseDate());
            String rated= PlayerParams.movie != null ? PlayerParams.movie.getRated() : PlayerParams.episode.getRated();
            String duration = PlayerParams.movie != null ? PlayerParams.movie.getLenght() : PlayerParams.episode.getLenght();
            // The stream type label is the last two characters of the file name's text before its
            // first dot, for example "show_hd.m3u8" gives "show_hd" and then "hd". If that text is
            // shorter than two characters, substring throws.
            String movieName = PlayerParams.mediaUrl.substring(PlayerParams.mediaUrl.lastIndexOf('/') + 1).split("\\.")[0];
            String streamType = movieName.substring(movieName.length() - 2);

            // Joins the year text, rating, length and stream label with "  |  ", for example year,
            // "PG", "120" and "hd" give the four parts in that order.
            currentItem.setDescription(releaseDate + "  |  "  + rated + "  |  " + duration + "  |  " + streamType);
            currentItem.setMediaUrl(PlayerParams.mediaUrl);
            currentItem.setPosterUrl(PlayerParams.movie != null ? PlayerParams.movie.getHdPosterUrl() : PlayerParams.episode.getHdPosterUrl());
        }

        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

        if(currentItem.getTitle() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE,
                    currentItem.getTitle());
        }
        if(currentItem.getPosterUrl() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM,
                    currentItem.getPosterUrl());
        }
        if(currentItem.getDescription() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST,
                    currentItem.getDescription());
        }

        Resources res = getContext().getResources();
        // Target size in pixels handed to Glide for the album-art bitmap.
        final int width = res.getDimensionPixelSize(R.dimen.playback_now_playing_card_width);
        final int height = res.getDimensionPixelSize(R.dimen.playback_now_playing_card_height);

        // Loads the image URL, which is separate from the poster URL stored above.
        if(currentItem.getImageUrl() != null) {
            Glide.with(getContext())
                    .load(currentItem.getImageUrl())
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition
                        ) {
                            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                            // The session receives this metadata only here, after the bitmap
                            // loads; when getImageUrl is null this method publishes nothing to the
                            // session.
                            mediaSession.setMetadata(metadataBuilder.build());
                        }
                    });
        }
    }

    /**
     * Does nothing before createMediaSession has run; otherwise publishes the given state at
     * playback speed 1.0 with the actions from getAvailableActions.
     */
    private void updatePlaybackState(int state) {
        if (mediaSession == null) {
            return;
        }
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder();

        stateBuilder.setState(state, getDuration(), 1.0f)
                .setActions(getAvailableActions());
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Reads currentItem, so it must already be set; it points the session's activity at
     * VideoExampleActivity carrying the item as an extra.
     */
    private void updateSessionActivity() {
        if (mediaSession == null) {
            return;
        }
        Intent intent = new Intent(getContext(), VideoExampleActivity.class);
        // The intent data is the item's media URL.
        intent.putExtra("VideoExampleActivity", currentItem);
        intent.setData(Uri.parse(currentItem.getMediaUrl()));
        // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier pending intent for the same
        // target, so the session always holds the latest extras.
        PendingIntent pi = PendingIntent.getActivity(getContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mediaSession.setSessionActivity(pi);
    }

    /**
     * Receives transport controls from the session; play and pause are routed into this glue, the
     * rest fall through to the framework defaults.
     */
    private class MediaSessionCallback extends MediaSession.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // The key event is only logged; super maps media buttons onto the callbacks below.
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d("VideoMediaPlayerGlue", "onMediaButtonEvent in VideoSessionCallback called with event: " + event);
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        @Override
        public void onPlay() {
            Log.d("VideoMediaPlayerGlue", "onPlay in VideoSessionCallback called");
            // Play toggles through the base class instead of calling startPlayback directly.
            togglePlayPause();
        }

        @Override
        public void onPause() {
            Log.d("VideoMediaPlayerGlue", "onPause in VideoSessionCallback called");
            // Pause is a no-op unless isPlaying is true.
            pausePlayback();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onRewind() {
            super.onRewind();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
        }
    }

    /**
     * Assigns the static fields, so the latest call wins for every instance; player must already
     * be non-null here.
     */
    public void setSurface(SurfaceHolder surfaceHolder, SurfaceView surfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.surfaceView = surfaceView;
        player.setVideoSurfaceHolder(surfaceHolder);
    }

    @Override
    public boolean isPlaying() {
        // Counts as playing only when READY with playWhenReady set; buffering with playWhenReady
        // true reports false.
        return player.getPlaybackState() == Player.STATE_READY
                && player.getPlayWhenReady();
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 while seekEnabled is false, that is before the first READY and after
        // stopPlayer; the player's long milliseconds are cast to int.
        return (seekEnabled ? (int)player.getCurrentPosition():0);
    }

    @Override
    public int getDuration() {
        // Same rule as getCurrentPosition: 0 until seeking is enabled.
        return (seekEnabled ? (int)player.getDuration():0);
    }

    /**
     * With focus granted, resumes the existing player at its current position; without focus it
     * falls back to prepareIfNeededAndPlay, which requests focus again. initialSpeedLevel is not
     * read.
     */
    @Override
    protected void startPlayback(int initialSpeedLevel) {

        if(requestAudioFocus()) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            player.setPlayWhenReady(true);
            player.seekTo(player.getCurrentPosition());
            Log.e("VideoMediaPlayerGlue", "Video player could not obtain audio focus in startPlayback");
        }else {
            prepareIfNeededAndPlay(currentItem);
        }

    }

    @Override
    protected void pausePlayback() {
        // Only a playing player is paused, so a player that is still buffering keeps playWhenReady
        // set.
        if(isPlaying()){
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void seekToPosition(int newPosition) {
        if (seekEnabled) {
            player.setPlayWhenReady(true);
            player.seekTo(newPosition);
            updatePlaybackState(PlaybackState.STATE_BUFFERING);
            onStateChanged();
        }
    }

    /**
     * Throws on a null item; without audio focus it only logs and changes nothing.
     */
    public void prepareIfNeededAndPlay(VideoItem videoItem) {

        if (videoItem == null) {
            throw new RuntimeException("Provided metadata is null!");
        }

        if(requestAudioFocus()) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;

            // A new player is prepared at once; playMedia is only for a player built before.
            boolean created = player == null;
            if (created) {
                initializePlayer(videoItem);
            }

            // Safe to call each time because createMediaSession only builds a session when none
            // exists.
            createMediaSession();

            // Three outcomes: seeking enabled resumes a stopped player; a just-built player was
            // already prepared by initializePlayer; an older player that never reached READY, or
            // was stopped, is rebuilt through playMedia.
            if (seekEnabled) {
                if(!isPlaying()){
                    Log.d("VideoMediaPlayerGlue", "mPlayer is started (meta data is the same)");
                    player.setPlayWhenReady(true);
                    updatePlaybackState(PlaybackState.STATE_PLAYING);
                    onStateChanged();
                }
            } else if (!created) {
                playMedia(videoItem);
            }
        }else {
            Log.e("VideoMediaPlayerGlue", "Video player could not obtain audio focus in prepareIfNeededAndPlay");
        }
    }

    /**
     * Asks the base class to redraw metadata and state without touching the player.
     */
    public void resetAndRefresh() {
        onMetadataChanged();
        onStateChanged();
    }

    /**
     * Rebuilds playback for a new item: stops the current player, stores the item, refreshes the
     * session activity, then initializePlayer releases the old player and prepares a new one.
     */
    private void playMedia(VideoItem videoItem) {
        stopPlayer();

        currentItem = videoItem;
        updateSessionActivity();

        initializePlayer(currentItem);

        updatePlaybackState(PlaybackState.STATE_BUFFERING);

        onStateChanged();
    }

    public void stopPlayer() {
        // Cleared first so position, duration and seeking stay disabled until the next READY; the
        // player is only stopped, not released, and stays reusable.
        seekEnabled = false;
        if(player != null) {
            player.stop();
            updatePlaybackState(PlaybackState.STATE_PAUSED);
        }
    }

    /**
     * After this the player is null, so the next prepareIfNeededAndPlay builds a new one; the
     * media session is left for releaseMediaSession.
     */
    public void releaseResources() {
        stopPlayer();
        if(player != null) {
            player.release();
            player = null;
        }
        if(!abandonAudioFocus()) {
            Log.e("VideoMediaPlayerGlue", "Video player could not abandon audio focus in releaseResources");
        }
    }

    /**
     * Builds the session only once; it must run while the fragment is attached, because
     * getActivity is used to install the controller.
     */
    public void createMediaSession() {
        if(mediaSession == null) {
            mediaSession = new MediaSession(getContext(), "VideoPlayer Session");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS |
                    MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mediaSession.setCallback(new MediaSessionCallback());
            mediaSession.setActive(true);
            // The first state published is STATE_NONE, before any player state arrives.
            updatePlaybackState(PlaybackState.STATE_NONE);

            // Installing a controller on the activity routes the activity's media keys to this
            // session.
            getFragment().getActivity().setMediaController(new MediaController(getContext(),
                    mediaSession.getSessionToken()));
        }

    }

    /**
     * Also abandons audio focus, as releaseResources does, so calling both abandons twice.
     */
    public void releaseMediaSession() {
        Log.d("VideoMediaPlayerGlue", "Media session being released!");

        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        if(!abandonAudioFocus()) {
            Log.e("VideoMediaPlayerGlue", "Video player could not abandon audio focus in releaseResources");
        }
    }

    /**
     * The session advertises play, pause, fast forward and rewind only; seek and skip are not in
     * the mask.
     */
    private long getAvailableActions() {
        return PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_REWIND;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss pauses playback and gives up focus. Transient losses and ducking
        // are only logged and do not pause playback here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("VideoMediaPlayerGlue", "AudioFocus Gained");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Pauses only if currently playing, but focus is abandoned either way and
                // audioFocusState is left as it was.
                pausePlayback();
                abandonAudioFocus();
                Log.d("VideoMediaPlayerGlue", "AudioFocus loss");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d("VideoMediaPlayerGlue", "AudioFocus loss transient.");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("VideoMediaPlayerGlue", "AudioFocus loss transient can duck.");
                break;
        }
    }


    /**
     * Order matters: data source factory, track selector and metadata first, then a new player
     * with listeners, then the media source, which reads both dataSourceFactory and currentItem.
     */
    void initializePlayer(final VideoItem item) {

        // The data source factory is created before any media source is built, because
        // createMediaSource reads it.
        handler = new Handler();
        // Each call replaces the factory, so any sources built later use the one made here.
        dataSourceFactory = buildDataSourceFactory(bandwidthMeter);
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(
                VideoExampleActivity.instance).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(VideoExampleActivity.instance, trackSelectionFactory);
        trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredAudioLanguage("ISO-8859-1"));

        // The metadata is built before the player so that currentItem exists when the media source
        // reads its media URL.
        updateMetadata();

        // Lets the base class show the metadata just built before playback starts.
        onMetadataChanged();



        // A player left from an earlier call is released before being replaced, which also drops
        // its listeners.
        if (player != null) {
            player.release();
        }
        // The player is built with the track selector above and renderers that allow extension
        // decoders.
        player = new SimpleExoPlayer.Builder(VideoExampleActivity.instance, renderers).setTrackSelector(trackSelector).build();

        player.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onSeekProcessed() {
            }
            @Override
            public void onTracksChanged(
                    TrackGroupArray trackGroups,
                    TrackSelectionArray trackSelections) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                // Each timeline change pushes currentItem to the base class again, so it has to be
                // set before the player starts.
                VideoPlayerGlue.this.setMediaMetaData(VideoPlayerGlue.this.currentItem);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                switch (playbackState) {
                    case Player.STATE_IDLE: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_IDLE");
                        break;
                    }

                    // The first READY turns seeking on; the session state mirrors playWhenReady,
                    // and the base UI and progress are refreshed.
                    case Player.STATE_READY: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_READY");
                        seekEnabled = true;
                        if (playWhenReady) {
                            updatePlaybackState(PlaybackState.STATE_PLAYING);
                        } else {
                            updatePlaybackState(PlaybackState.STATE_PAUSED);
                        }

                        onMetadataChanged();
                        onStateChanged();
                        updateProgress();
                        break;
                    }

                    case Player.STATE_BUFFERING: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_BUFFERING");
                        // Buffering is mirrored to the session and the progress display.
                        updatePlaybackState(PlaybackState.STATE_BUFFERING);
                        onStateChanged();
                        updateProgress();
                        break;
                    }
                    case Player.STATE_ENDED: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_ENDED");

                        // End of media is reported only if the player reached READY earlier and a
                        // listener is set; the item reported is the one captured when this player
                        // was built.
                        if (seekEnabled) {
                            if (mediaStateListener != null) {
                                mediaStateListener.onMediaStateChanged(item, Player.STATE_ENDED);
                            }
                        }

                        break;
                    }
                    default: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> DEFAULT");
                        break;
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });

        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {

                // scale the surface to the screen width and center it vertically
                if (width > 0) {
                    int surfaceWidth = AppUtils.getScreenWidth(VideoExampleActivity.instance);
                    // For example a 1920x800 video on a 1920x1080 screen gives height
                    // 800/1920*1920 = 800 and top padding (1080-800)/2 = 140; a video taller than
                    // the screen's aspect gets a negative margin.
                    int heightToMaintainAspectRatio = (int) ((((double) height) / width) * surfaceWidth);
                    int topPadding  = (AppUtils.getScreenHeight(VideoExampleActivity.instance) - heightToMaintainAspectRatio) / 2;
                    // Depends on setSurface having stored the static holder and view before the
                    // first size change.
                    surfaceHolder.setFixedSize(surfaceWidth, heightToMaintainAspectRatio);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    layoutParams.setMargins(0, topPadding,0, 0);
                    surfaceView.setLayoutParams(layoutParams);
                }
            }
        });




        // Set before prepare, so playback starts as soon as the player becomes ready.
        player.setPlayWhenReady(true);


        MediaSource mediaSource =
                createMediaSource(item.getMediaUrl(), PlayerParams.subtitleUrl);
        // A null source, from an unrecognized stream type, leaves the player unprepared, with no
        // subtitle output and no resume seek.
        if (mediaSource != null) {
            player.prepare(mediaSource, true, false);
            // The subtitle container is sized before any cues can arrive.
            SubtitlesFragment.instance.fitContainerToScreen();


            // Attached to each new player, so cues from the merged subtitle track reach the shared
            // handler.
            player.addTextOutput(subtitleOutput);

            // resumePositionSec holds seconds and the player seeks in milliseconds, so 90 gives 90000. Zero
            // or negative values start from the beginning.
            if(VideoExampleActivity.resumePositionSec > 0)
                player.seekTo(VideoExampleActivity.resumePositionSec * 1000);
        }
    }

    /**
     * A blank subtitle URL selects a plain source by AppUtils.getStreamType: 0 DASH, 1
     * SmoothStreaming, 2 HLS, 3 progressive, anything else null. A non-blank URL goes to
     * createSubtitledMediaSource, which calls back here with an empty string. subtitlesUrl must be
     * non-null because trim is called on it.
     */
    MediaSource createMediaSource(String mediaUrl, String subtitlesUrl) {

        if (subtitlesUrl.trim().length() == 0) {
            Uri uri = Uri.parse(mediaUrl);
            MediaSource mediaSource = null;

            int streamType = AppUtils.getStreamType(mediaUrl);

            switch (streamType) {
                case 0:
                    // This relies on dataSourceFactory already being set, as initializePlayer
                    // does before it gets here.
                    mediaSource = new DashMediaSource.Factory(
                            new DefaultDashChunkSource.Factory(dataSourceFactory),
                            buildDataSourceFactory(bandwidthMeter)
                    ).createMediaSource(MediaItem.fromUri(uri));

                    break;

                case 1:
                    // Chunks come from the shared factory; the manifest is loaded through a
                    // freshly built factory, as in the DASH case.
                    mediaSource = new SsMediaSource.Factory(
                            new DefaultSsChunkSource.Factory(dataSourceFactory),
                            buildDataSourceFactory(bandwidthMeter)).createMediaSource(MediaItem.fromUri(uri));
                    break;

                case 2:
                    // HLS uses the shared factory for both playlists and segments.
                    mediaSource = new HlsMediaSource.Factory(
                            dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
                    break;

                case 3:
                    mediaSource =
                            new ProgressiveMediaSource.Factory(
                                    dataSourceFactory,
                                    new DefaultExtractorsFactory()
                            ).createMediaSource(MediaItem.fromUri(uri));
                    break;

            }
            return mediaSource;
        } else {
            return createSubtitledMediaSource(mediaUrl, subtitlesUrl);
        }
    }

    // merges the media with a side-loaded subtitle track; a subtitle that is neither srt nor vtt
    // is left out
    MediaSource createSubtitledMediaSource(String mediaUrl, String subtitlesUrl) {
        // The media itself is built by the plain path of createMediaSource, so an unknown stream
        // type yields null here too.
        Uri subtitleUri = Uri.parse(subtitlesUrl);

        MediaSource mediaSource = createMediaSource(mediaUrl, "");

        // The extension is compared exactly, so "SRT" or "VTT" in capitals count as unsupported
        // and the media plays without subtitles.
        String subtitleType = AppUtils.getFileExtension(subtitlesUrl);

        Format textFormat = null;

        if (subtitleType.equals("srt")) {
            // Both formats are flagged as the default selection, so the track selector enables the
            // text track without the user choosing it.
            textFormat = Format
                    .createTextSampleFormat("", "application/x-subrip",
                            C.SELECTION_FLAG_DEFAULT, "ISO-8859-1");

        } else if (subtitleType.equals("vtt")) {
            textFormat = Format
                    .createTextSampleFormat("", "text/vtt",
                            C.SELECTION_FLAG_DEFAULT, "ISO-8859-1");
        }
        if (textFormat == null)
            return mediaSource;

        // Uses the shared data source factory; C.TIME_UNSET declares the subtitle sample's
        // duration unknown.
        MediaSource subtitleSource =
                new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(
                        subtitleUri,
                        textFormat, C.TIME_UNSET);

        // Merging plays media and subtitle side by side, so the text track's cues reach
        // subtitleOutput.
        return new MergingMediaSource(mediaSource, subtitleSource);
    }


    /**
     * DefaultDataSourceFactory serves local and asset URIs itself and passes http and https URIs
     * to the HTTP factory built below, all reporting to the given meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(
                getContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    HttpSourceFactory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The app name is folded into the user agent string sent with every HTTP request made
        // through this factory.
        String appName = AppUtils.getAppName(getContext());
        String userAgent = Util.getUserAgent(getContext(), appName);
        return new HttpSourceFactory(userAgent, bandwidthMeter);
    }

}
