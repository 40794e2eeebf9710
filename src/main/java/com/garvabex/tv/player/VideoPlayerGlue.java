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
import android.support.v17.leanback.app.s;
import android.support.v17.leanback.widget.bb;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.b.a.g_2;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.e.c_2;
import com.google.android.exoplayer2.h.d.j;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.h.q;
import com.google.android.exoplayer2.h.x;
import com.google.android.exoplayer2.h.z;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i.b_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.l;
import com.google.android.exoplayer2.l.aa;
import com.google.android.exoplayer2.m.h;
import com.google.android.exoplayer2.w;
import com.garvabex.tv.R;
import com.garvabex.tv.logging.EventLogger;
import com.garvabex.tv.custom.CustomDataSource;
import com.garvabex.tv.custom.factory.BaseDataSourceFactory;
import com.garvabex.tv.util.AppUtils;

import java.util.List;

public abstract class VideoPlayerGlue extends MediaPlayerGlue implements
        AudioManager.OnAudioFocusChangeListener{

    /**
     * These are static but assigned through setSurface, so every instance shares the last holder
     * and view passed in. The size listener below writes to whichever was set last.
     */
    static SurfaceHolder surfaceHolder;
    static SurfaceView surfaceView;
    /**
     * One meter is shared by every player and data source factory in the process, so all loads
     * feed the same bandwidth estimate.
     */
    static final l bandwidthMeter = new l();
    private static final com.google.android.exoplayer2.j.f.a_2 trackSelectionFactory = new com.google.android.exoplayer2.j.d.a_2();
    com.google.android.exoplayer2.j.c trackSelector;
    af player;

    com.google.android.exoplayer2.j.f.a_2 mediaDataSourceFactory;
    EventLogger loadErrorHandlingPolicy;
    Handler handler;
    g.a_2 dataSourceFactory;

    private MediaSession mediaSession;
    private AudioManager audioManager;

    int audioFocusState;
    com.google.android.exoplayer2.i.l.a_2 subtitleListener2;

    public VideoPlayerGlue(Context context, s playerAdapter) {
        super(context, playerAdapter);
        // -1 marks that focus was never granted. It becomes AUDIOFOCUS_GAIN once a request
        // succeeds.
        audioFocusState = -1;

        subtitleListener2 = new com.google.android.exoplayer2.i.l.a_2() {
            @Override
            public void a(List<b_2> cues) {
                // Cues are shown only while the "subtitle" preference is "1". An empty cue list
                // hides the current subtitle.
                if (AppUtils.getPreferenceString(VideoExampleActivity.instance, "subtitle").equals("1")) {
                    Log.d("PrimeSubs", "cues: " + cues.size());
                    if (cues.size() > 0) {
                        for (b_2 cue : cues) {
                            Log.d("PrimeSubs", cue.a.toString());
                            SubtitlesFragment.instance.showSubtitle(cue.a.toString());
                        }
                    } else {
                        Log.d("PrimeSubs", "---- NO SUBS ----");
                        SubtitlesFragment.instance.hideSubtitle();
                    }
                }
            }
        };

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        a(true);
    }


    @Override
    public void a(android.support.v17.leanback.widget.b mWatched) {
        super.a(mWatched);
    }

    @Override
    public void a(bb presenter) {
        presenter.b(android.support.v4.content.a_2.c(VideoExampleActivity.instance, R.color.player_color_1));
        presenter.a(android.support.v4.content.a_2.c(VideoExampleActivity.instance, R.color.player_color_2));
    }

    public boolean scheduleProgressUpdate() {

        // True only when the system grants focus immediately. Any other result counts as refused.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }
        return true;
    }

    public boolean abandonAudioFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void updateMetadata() {

        // The item is built only once. An existing currentItem keeps its fields and only the
        // session metadata is rebuilt.
        if (currentItem == null) {
            currentItem = new VideoItem();

            // The movie takes precedence. When it is null the episode is used, so one of the two
            // must be set or this throws.
            currentItem.setSubtitle(PlayerParams.movie != null ? PlayerParams.movie.getTitle() : PlayerParams.episode.getTitle());
            String releaseDate = com.a.a.d.a_2.c(PlayerParams.movie != null ? PlayerParams.movie.getReleaseDate() : PlayerParams.episode.getReleaseDate());
            String rated= PlayerParams.movie != null ? PlayerParams.movie.getRated() : PlayerParams.episode.getRated();
            String duration = PlayerParams.movie != null ? PlayerParams.movie.getLenght() : PlayerParams.episode.getLenght();
            // The stream type label is the last two characters of the text before the first dot,
            // for example "show_hd.m3u8" gives "show_hd" and then "hd". If that text is shorter
            // than two characters, substring throws.
            String movieName = PlayerParams.mediaUrl.split("\\.")[0];
            String streamType = movieName.substring(movieName.length() - 2);

            currentItem.setDescription(releaseDate + "  |  "  + rated + "  |  " + duration + "  |  " + streamType);
            currentItem.setTitle(PlayerParams.mediaUrl);
            currentItem.setCategory(PlayerParams.movie != null ? PlayerParams.movie.getHdPosterUrl() : PlayerParams.episode.getHdPosterUrl());
        }

        final MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();

        if(currentItem.getSubtitle() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE,
                    currentItem.getSubtitle());
        }
        if(currentItem.getCategory() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM,
                    currentItem.getCategory());
        }
        if(currentItem.getDescription() != null) {
            metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST,
                    currentItem.getDescription());
        }

        Resources res = getContext().getResources();
        final int width = res.getDimensionPixelSize(R.dimen.playback_now_playing_card_width);
        final int height = res.getDimensionPixelSize(R.dimen.playback_now_playing_card_height);

        // The metadata reaches the session only inside the bitmap callback. Without an image URL,
        // setMetadata is never called here.
        if(currentItem.getImageUrl() != null) {
            g_2.b(getContext())
                    .a(currentItem.getImageUrl())
                    .h()
                    .a(new com.b.a.h.b.g<Bitmap>(width, height) {
                        @Override
                        public void a(Bitmap bitmap, com.b.a.h.a.c<? super Bitmap> transition
                        ) {
                            metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, bitmap);
                            mediaSession.setMetadata(metadataBuilder.build());
                        }
                    });
        }
    }

    private void updatePlaybackState(int state) {
        if (mediaSession == null) {
            return;
        }
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder();

        stateBuilder.setState(state, getDuration(), 1.0f)
                .setActions(getAvailableActions());
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    private void updateSessionActivity() {
        if (mediaSession == null) {
            return;
        }
        Intent intent = new Intent(getContext(), VideoExampleActivity.class);
        // The intent data is the item's title, which updateMetadata sets to the media URL.
        intent.putExtra("VideoExampleActivity", currentItem);
        intent.setData(Uri.parse(currentItem.getTitle()));
        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0, so the
        // extras always carry the current item.
        PendingIntent pi = PendingIntent.getActivity(getContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mediaSession.setSessionActivity(pi);
    }

    private class MediaSessionCallback extends MediaSession.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            KeyEvent event = (KeyEvent)mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d("VideoMediaPlayerGlue", "onMediaButtonEvent in VideoSessionCallback called with event: " + event);
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
        @Override
        public void onPlay() {
            Log.d("VideoMediaPlayerGlue", "onPlay in VideoSessionCallback called");
            togglePlayPause();
        }

        @Override
        public void onPause() {
            Log.d("VideoMediaPlayerGlue", "onPause in VideoSessionCallback called");
            // pausePlayback does nothing unless the player is currently playing.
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

    public void setSurface(SurfaceHolder surfaceHolder, SurfaceView surfaceView) {
        this.surfaceHolder = surfaceHolder;
        this.surfaceView = surfaceView;
        player.a(surfaceHolder);
    }

    @Override
    public boolean isPlaying() {
        // Playing means the ready state and play-when-ready are both true. A buffering player does
        // not count as playing.
        return player.c() == 3
                && player.e();
    }

    @Override
    public int getCurrentPosition() {
        // Both getters return 0 until the player reaches ready, and again after stopPlayer clears
        // seekEnabled.
        return (seekEnabled ? (int)player.n():0);
    }

    @Override
    public int getDuration() {
        return (seekEnabled ? (int)player.o():0);
    }

    @Override
    protected void startPlayback(int initialSpeedLevel) {

        if(scheduleProgressUpdate()) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            player.a(true);
            player.a(player.o());
            Log.e("VideoMediaPlayerGlue", "Video player could not obtain audio focus in startPlayback");
        }else {
            prepareIfNeededAndPlay(currentItem);
        }

    }

    @Override
    protected void pausePlayback() {
        if(isPlaying()){
            player.a(false);
        }
    }

    @Override
    protected void seekToPosition(int newPosition) {
        if (seekEnabled) {
            // Play-when-ready is set before the seek, so seeking also resumes a paused player.
            player.a(true);
            player.a((long)newPosition);
            updatePlaybackState(PlaybackState.STATE_BUFFERING);
            E();
        }
    }

    /**
     * A null item throws. If focus is refused, nothing else happens apart from the log.
     */
    public void prepareIfNeededAndPlay(VideoItem videoItem) {

        if (videoItem == null) {
            throw new RuntimeException("Provided metadata is null!");
        }

        if(scheduleProgressUpdate()) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;

            if (player == null) {
                initializePlayer(videoItem);
            }

            createMediaSession();

            // A source that already reached ready is resumed in place. Otherwise playMedia stops
            // and rebuilds the player from the given item.
            if (seekEnabled) {
                if(!isPlaying()){
                    Log.d("VideoMediaPlayerGlue", "mPlayer is started (meta data is the same)");
                    player.a(true);
                    updatePlaybackState(PlaybackState.STATE_PLAYING);
                    E();
                }
            } else {
                playMedia(videoItem);
            }
        }else {
            Log.e("VideoMediaPlayerGlue", "Video player could not obtain audio focus in prepareIfNeededAndPlay");
        }
    }

    public void resetAndRefresh() {
        F();
        E();
    }

    private void playMedia(VideoItem videoItem) {
        stopPlayer();

        currentItem = videoItem;
        updateSessionActivity();

        initializePlayer(currentItem);

        updatePlaybackState(PlaybackState.STATE_BUFFERING);

        E();
    }

    public void stopPlayer() {
        // seekEnabled is cleared first, so position and duration read 0 and the next
        // prepareIfNeededAndPlay rebuilds instead of resuming.
        seekEnabled = false;
        if(player != null) {
            player.j();
            player.a((n)null);
            updatePlaybackState(PlaybackState.STATE_PAUSED);
        }
    }

    /**
     * The player is stopped before it is released and then nulled, so the next prepare builds a
     * fresh one.
     */
    public void releaseResources() {
        stopPlayer();
        if(player != null) {
            player.i();
            player = null;
        }
        if(!abandonAudioFocus()) {
            Log.e("VideoMediaPlayerGlue", "Video player could not abandon audio focus in releaseResources");
        }
    }

    public void createMediaSession() {
        // The session is created only once. Later calls do nothing until releaseMediaSession
        // clears it.
        if(mediaSession == null) {
            mediaSession = new MediaSession(getContext(), "VideoPlayer Session");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS |
                    MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mediaSession.setCallback(new MediaSessionCallback());
            mediaSession.setActive(true);
            updatePlaybackState(PlaybackState.STATE_NONE);

            a().getActivity().setMediaController(new MediaController(getContext(),
                    mediaSession.getSessionToken()));
        }

    }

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

    private long getAvailableActions() {
        // Skip and seek are not advertised, although the callback overrides them.
        long actions = PlaybackState.ACTION_PLAY |
                PlaybackState.ACTION_PAUSE |
                PlaybackState.ACTION_FAST_FORWARD |
                PlaybackState.ACTION_REWIND;

        return actions;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss gives up focus. Transient losses and ducking are only logged and
        // do not pause playback here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d("VideoMediaPlayerGlue", "AudioFocus Gained");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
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


    void initializePlayer(final VideoItem item) {

        // The handler and data source factory are created before any media source is built,
        // because createMediaSource reads both fields.
        handler = new Handler();
        dataSourceFactory = buildDataSourceFactory(bandwidthMeter);
        com.google.android.exoplayer2.g_2 renderers = new com.google.android.exoplayer2.g_2(
                VideoExampleActivity.instance, null, 1);

        mediaDataSourceFactory = new com.google.android.exoplayer2.j.a_2.a_3(bandwidthMeter);
        trackSelector = new com.google.android.exoplayer2.j.c(mediaDataSourceFactory);
        trackSelector.a(trackSelector.b().a("ISO-8859-1"));

        // The metadata is built before the player so that currentItem exists when the media source
        // reads its title.
        updateMetadata();

        F();



        player = j_2.a(renderers, trackSelector);

        player.a(new i_2.a_2() {
            @Override
            public void a(boolean isLoading) {
            }

            @Override
            public void a() {
            }
            @Override
            public void a(
                    z trackGroups,
                    com.google.android.exoplayer2.j.g trackSelections) {
            }

            @Override
            public void b_(int i) {
            }

            @Override
            public void a(ag timeline, Object manifest, int reason) {
                // Every timeline change hands the current item back to the glue.
                VideoPlayerGlue.this.a(VideoPlayerGlue.this.currentItem);
            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {

                // The numeric states follow the log tags: 1 idle, 2 buffering, 3 ready, 4 ended.
                switch (playbackState) {
                    case 1: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_IDLE");
                        break;
                    }

                    case 3: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_READY");
                        // Reaching ready is the only place seekEnabled turns true. Until then
                        // position and duration read 0 and seeks are ignored.
                        seekEnabled = true;
                        if (playWhenReady) {
                            updatePlaybackState(PlaybackState.STATE_PLAYING);
                        } else {
                            updatePlaybackState(PlaybackState.STATE_PAUSED);
                        }

                        E();
                        r();
                        break;
                    }

                    case 2: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_BUFFERING");
                        updatePlaybackState(PlaybackState.STATE_BUFFERING);
                        E();
                        r();
                        break;
                    }
                    case 4: {
                        Log.d("VideoMediaPlayerGlue", "Exoplayer >> STATE_ENDED");

                        // The end of playback is reported only for an item that reached ready at
                        // least once.
                        if (seekEnabled) {
                            if (subtitleListener != null) {
                                subtitleListener.a(item, 4);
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
            public void b(int i) {
            }

            @Override
            public void b(boolean enabled) {

            }

            @Override
            public void a(w playbackParameters) {

            }

            @Override
            public void a(h_2 error) {

            }
        });

        player.a(new h() {
            @Override
            public void a(int width, int height, int rotation, float pixelRatio) {

                int mVideoWidth = width;
                int mVideoHeight = height;

                // scale the surface to the screen width and center it vertically
                if (mVideoWidth > 0) {
                    int surfaceWidth = AppUtils.getScreenWidth(VideoExampleActivity.instance);
                    // Scales the video to the full screen width and keeps its aspect ratio. For
                    // example, a 1920x800 video on a 1920x1080 screen gives a surface height of
                    // 800 and a top margin of (1080 - 800) / 2 = 140. A video taller than the
                    // screen gives a negative margin.
                    int heightToMaintainAspectRatio = (int) ((((double) mVideoHeight) / mVideoWidth) * surfaceWidth);
                    int topPadding  = (AppUtils.getScreenHeight(VideoExampleActivity.instance) - heightToMaintainAspectRatio) / 2;
                    surfaceHolder.setFixedSize(surfaceWidth, heightToMaintainAspectRatio);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                    layoutParams.setMargins(0, topPadding,0, 0);
                    surfaceView.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void a(Surface surface) {

            }

            @Override
            public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void a(int droppedFrameCount, long elapsedMs) {
            }

            @Override
            public void a(com.google.android.exoplayer2.n format) {

            }

            @Override
            public void a(com.google.android.exoplayer2.c.d decoderCounters) {

            }

            @Override
            public void b(com.google.android.exoplayer2.c.d counters) {

            }
        });




        // This is the same call pausePlayback makes with false. Setting it before preparing lets
        // playback start once the source is ready.
        player.a(true);


        n mediaSource =
                createMediaSource(item.getTitle(), PlayerParams.subtitleUrl);
        if (mediaSource != null) {
            player.a(mediaSource, true, false);
            SubtitlesFragment.instance.fitContainerToScreen();


            player.c(subtitleListener2);

            // counter holds seconds and the player seeks in milliseconds, so 90 gives 90000. Zero
            // or negative values start from the beginning.
            if(VideoExampleActivity.counter > 0)
                player.a((long) (VideoExampleActivity.counter * 1000));
        }
    }

    n createMediaSource(String mediaUrl, String subtitlesUrl) {

        // A null subtitlesUrl throws here. A blank or whitespace-only one means no side-loaded
        // subtitles.
        if (subtitlesUrl.trim().length() == 0) {
            Uri uri = Uri.parse(mediaUrl);
            n mediaSource = null;

            // Any stream type other than 0 to 3 leaves mediaSource null. initializePlayer then
            // skips preparing the player entirely.
            int streamType = AppUtils.getStreamType(mediaUrl);

            switch (streamType) {
                case 0:
                    // This relies on dataSourceFactory, handler and loadErrorHandlingPolicy
                    // already being set. initializePlayer sets the first two before it gets here.
                    mediaSource = new com.google.android.exoplayer2.h.c.d(
                            uri,
                            buildDataSourceFactory(bandwidthMeter),
                            new com.google.android.exoplayer2.h.c.g.a_2(dataSourceFactory),
                            handler,
                            loadErrorHandlingPolicy
                    );

                    break;

                case 1:
                    mediaSource = new com.google.android.exoplayer2.h.e.d(
                            uri,
                            buildDataSourceFactory(bandwidthMeter),
                            new com.google.android.exoplayer2.h.e.a_2.a_3(dataSourceFactory),
                            handler,
                            loadErrorHandlingPolicy);
                    break;

                case 2:
                    mediaSource = new j(
                            uri,
                            dataSourceFactory,
                            handler,
                            loadErrorHandlingPolicy);
                    break;

                case 3:
                    mediaSource =
                            new com.google.android.exoplayer2.h.l(uri,
                                    dataSourceFactory,
                                    new c_2(),
                                    handler,
                                    loadErrorHandlingPolicy
                            );
                    break;

            }
            return mediaSource;
        } else {
            return createSubtitledMediaSource(mediaUrl, subtitlesUrl);
        }
    }

    // merges the media with a side-loaded subtitle track
    n createSubtitledMediaSource(String mediaUrl, String subtitlesUrl) {
        n mediaSource = null;

        Uri mediaUri = Uri.parse(subtitlesUrl);

        // Passing "" forces the plain branch of createMediaSource, so this never recurses more
        // than once.
        mediaSource = createMediaSource(mediaUrl, "");

        String subtitleType = AppUtils.getFileExtension(subtitlesUrl);

        com.google.android.exoplayer2.n textFormat = null;

        if (subtitleType.equals("srt")) {
            textFormat = com.google.android.exoplayer2.n
                    .a("", "application/x-subrip",
                            null, -1,
                            1, "ISO-8859-1",
                            null, 0L);

        } else if (subtitleType.equals("vtt")) {
            textFormat = com.google.android.exoplayer2.n
                    .a("", "text/vtt",
                            null, -1,
                            1, "ISO-8859-1",
                            null, 0L);
        }

        x subtitleSource =
                new x(
                        mediaUri, dataSourceFactory,
                        textFormat, -9223372036854775807L);

        // The merged source plays the media and the subtitle track together on one timeline.
        return new q(mediaSource, subtitleSource);
    }


    /**
     * The outer factory and the HTTP factory share the same bandwidth meter.
     */
    public g.a_2 buildDataSourceFactory(l bandwidthMeter) {
        return new com.google.android.exoplayer2.k.n(
                getContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    BaseDataSourceFactory buildHttpDataSourceFactory(l bandwidthMeter) {
        String appName = AppUtils.getAppName(getContext());
        // The user agent is derived from the application name.
        String userAgent = aa.a(getContext(), appName);
        return new CustomDataSource(userAgent, bandwidthMeter);
    }

}
