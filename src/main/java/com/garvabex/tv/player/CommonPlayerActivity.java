package com.garvabex.tv.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.e.c_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.d.j;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.h.z;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.c;
import com.google.android.exoplayer2.j.e;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.k;
import com.google.android.exoplayer2.k.l;
import com.google.android.exoplayer2.l.aa;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.garvabex.tv.R;
import com.garvabex.tv.custom.UserAgentDataSourceFactory;
import com.garvabex.tv.custom.datasource.TransferDataSourceFactory;
import com.garvabex.tv.listener.MediaEventListener;
import com.garvabex.tv.util.ActionHelper;
import com.garvabex.tv.view.CommonActivity;

/**
 * Base activity that owns at most one player at a time. Subclasses start playback with play or
 * playAt and get playback events through PlaybackListener. The player is built only while the
 * activity is resumed, and it is released in onPause and onStop.
 */
public class CommonPlayerActivity extends CommonActivity {

    protected SimpleExoPlayerView playerView;
    protected af player;
    static final l bandwidthMeter = new l();
    g.a_2 mediaSourceFactory;
    String mediaUrl = "";
    Handler handler;
    MediaEventListener eventListener;
    e trackSelector;
    /**
     * Static, so every instance of this class and its subclasses shares it. saveStateAndRelease
     * writes it, and playAt sets it back to 0 on every call.
     */
    public static long resumePosition = 0;
    public interface PlaybackListener
    {
        void onError();
        void onReady();

        void onEnded();
    }
    /**
     * onStop sets this to null, so a subclass that needs events after a restart must register
     * again. MainActivityNew does this in every onResume.
     */
    public PlaybackListener listener;
    String logTag = "MyPlayerActivity";
    /**
     * Set in onResume and cleared in onPause. playAt does nothing while this is false.
     */
    Boolean resumed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        playerView = (SimpleExoPlayerView) findViewById(R.id.video_view);
        playerView.setUseController(false);

        mediaSourceFactory = createMediaSourceFactory(bandwidthMeter);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Cleared before the player is released, so no listener outlives onStop.
        listener = null;
        releasePlayer();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    public void replayCurrent()
    {
        // A position of -1 skips the seek. An empty mediaUrl makes this do nothing.
        playAt(mediaUrl,-1);
    }

    public void play(String url) {
        playAt(url,0);
    }

    /**
     * Does nothing unless the activity is resumed, the view exists and url is non-empty. A null
     * url throws. Every call builds a new player. A negative positionMs plays from the default
     * position instead of seeking.
     */
    public void playAt(String url,long positionMs) {
        resumePosition = 0;
        if (resumed && playerView != null && url.length() > 0) {
            initializePlayer();
            // Must be assigned before buildMediaSource, which parses the Uri from this field
            // rather than from its argument.
            mediaUrl = url;
            Log.d("CommonPlayerActivity", mediaUrl);
            n mediaSource = buildMediaSource(mediaUrl, "");
            // An unrecognised content type gives a null source, which leaves the new player
            // without media.
            if (mediaSource != null && player != null){
                player.a(mediaSource, false, false);
                if (positionMs>=0)
                    player.a(positionMs);
            }
        }
    }
    @Override
    public boolean handleItemClick(Object o) {
        return super.handleItemClick(o);
    }

    @Override
    protected void onPause() {
        // The player is released before resumed goes false. Any later playAt call is then ignored
        // until the next onResume.
        saveStateAndRelease();
        resumed = false;
        super.onPause();
    }


    public void saveStateAndRelease() {
        // Reset first, so the value stays 0 when there is no player or either read is not
        // positive.
        resumePosition = 0;
        if (player!=null && player.n()>0 && player.o()>0) {
            resumePosition = player.o();
        }
        releasePlayer();
    }
    /**
     * Safe to call repeatedly. It nulls the player together with its selector and event listener,
     * which playAt's player check relies on.
     */
    private void releasePlayer() {
        if (player != null) {
            player.j();
            player.i();
            player = null;
            trackSelector = null;
            eventListener = null;
        }
    }

    void initializePlayer() {
        // Always releases any existing player first, so repeated playAt calls never leave two
        // players running.
        releasePlayer();

        g_2 renderersFactory = new g_2(this, null, 1);

        com.google.android.exoplayer2.j.a_2.a_3 adaptiveTrackSelectionFactory =
                new com.google.android.exoplayer2.j.a_2.a_3(bandwidthMeter);
        trackSelector = new c(adaptiveTrackSelectionFactory);

        k allocator = new k(true, 65536);
        // a bufferSize of 0 keeps the default buffer durations
        e_2 loadControl = new e_2(allocator,
                15000,
                50000,
                bufferSize == 0?2500:bufferSize,
                bufferSize == 0?5000:bufferSize,
                -1,
                true
        );

        player = j_2.a(renderersFactory, trackSelector, loadControl);

        player.a(new i_2.a_2(){
            @Override
            public void a() {

            }

            @Override
            public void a(ag timeline, Object manifest, int reason) {

            }

            @Override
            public void a(z trackGroups, com.google.android.exoplayer2.j.g trackSelections) {

            }

            @Override
            public void a(w playbackParameters) {

            }

            @Override
            public void a(boolean b) {

            }

            @Override
            public void b(int i) {

            }

            @Override
            public void b(boolean b) {

            }

            @Override
            public void a(boolean b, int playbackState) {
                // The state codes map to the logged names: 1 Idle, 2 Buffering, 3 Ready, 4 Ended.
                switch (playbackState) {
                    case 2:
                        Log.d("CommonPlayerActivity", "Buffering");
                        break;
                    case 4:
                        Log.d("CommonPlayerActivity", "Ended");
                        // On end, the listener is notified before the onPlaybackEnded hook runs.
                        if (listener!=null)
                            listener.onEnded();
                        onPlaybackEnded();
                        break;
                    case 1:
                        Log.d("CommonPlayerActivity","Idle");
                        break;
                    case 3:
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
            public void b_(int i) {

            }
            @Override
            public void a(h_2 error) {
                // The error codes map to the logged names: 0 source, 1 renderer, 2 unexpected.
                // Every type, including unknown ones, then reaches listener.onError.
                switch (error.a)
                {
                    case 2:
                        Log.d(logTag, "Exoplayer >> Error >> TYPE_UNEXPECTED");
                        break;
                    case 1:
                        Log.d(logTag, "Exoplayer >> Error >> TYPE_RENDERER");
                        break;
                    case 0:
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
        playerView.setPlayer(player);

        player.a(true);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Hook for subclasses, empty by default. It runs after listener.onEnded.
     */
    protected void onPlaybackEnded()
    {

    }
    /**
     * Read each time a player is built, so a change takes effect on the next play call. 0 keeps
     * the default buffer values.
     */
    protected int bufferSize = 0;



    /**
     * Builds a new factory on every call. buildMediaSource calls it again for types 0 and 1, while
     * the other types reuse the field created in onCreate.
     */
    public g.a_2 createMediaSourceFactory(l bandwidthMeterA) {
        TransferDataSourceFactory dataSourceFactory = createDataSourceFactory(bandwidthMeterA);
        return new com.google.android.exoplayer2.k.n(this, bandwidthMeterA, dataSourceFactory);
    }
    TransferDataSourceFactory createDataSourceFactory(l bandwidthMeter)
    {
        String userAgent = aa.a(this, ActionHelper.getAppName(this));
        return new UserAgentDataSourceFactory(userAgent,bandwidthMeter);
    }

    /**
     * The content type comes from ActionHelper.getContentType(urlToPlay), and the Uri from
     * mediaUrl, so both must name the same stream. Any type other than 0 to 3 returns null.
     */
    n buildMediaSource(String urlToPlay, String filetype) {
        n ret = null;
        String fileType = "";
        if (fileType.trim().length() == 0) {
            Uri uri = Uri.parse(mediaUrl);
            int type = ActionHelper.getContentType(urlToPlay);
            switch (type) {
                case 0:
                    ret = new com.google.android.exoplayer2.h.c.d(uri, createMediaSourceFactory(bandwidthMeter),
                            new com.google.android.exoplayer2.h.c.g.a_2(mediaSourceFactory), handler, eventListener);
                    break;
                case 1:
                    ret = new com.google.android.exoplayer2.h.e.d(uri, createMediaSourceFactory(bandwidthMeter),
                            new com.google.android.exoplayer2.h.e.a_2.a_3(mediaSourceFactory), handler, eventListener);
                    break;
                case 2:

                    ret = new j.a_2(mediaSourceFactory).a(uri);
                    break;
                case 3:
                    ret = new com.google.android.exoplayer2.h.l(uri,
                            mediaSourceFactory,
                            new c_2(), handler, eventListener);
                    break;
                default:
                    break;
            }
        }
        return ret;
    }


}
