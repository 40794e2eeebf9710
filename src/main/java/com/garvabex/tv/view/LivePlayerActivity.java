package com.garvabex.tv.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.ag;
import com.google.android.exoplayer2.e.c_2;
import com.google.android.exoplayer2.g_2;
import com.google.android.exoplayer2.h.c.d;
import com.google.android.exoplayer2.h.d.j;
import com.google.android.exoplayer2.h.n;
import com.google.android.exoplayer2.h.z;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i_2;
import com.google.android.exoplayer2.j.c;
import com.google.android.exoplayer2.j.e;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.k.g;
import com.google.android.exoplayer2.k.l;
import com.google.android.exoplayer2.l.aa;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.w;
import com.garvabex.tv.R;
import com.garvabex.tv.player.EventLogger;
import com.garvabex.tv.custom.CustomDataSource;
import com.garvabex.tv.custom.http.BaseDataSourceFactory;
import com.garvabex.tv.util.AppUtils;

/**
 * Full-screen live player. The stream comes from the static channelUrl and channelType, so
 * setChannel must run before this activity is created.
 */
public class LivePlayerActivity extends CommonActivity {

    SimpleExoPlayerView playerView;
    af player;
    e trackSelector;

    public static LivePlayerActivity instance;

    // ExoPlayer Lib

    static final l bandwidthMeter = new l();
    EventLogger eventLogger;
    g.a_2 dataSourceFactory;
    Handler handler;
    String tag = LivePlayerActivity.class.getSimpleName();
    public static void setChannel(String url, String type) {
        channelUrl = url;
        channelType = type;
    }

    static String channelUrl;
    static String channelType;
    public static boolean isResumed;
    static boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place if the base class reads it
        // there.
        layoutResId = R.layout.activity_live_player;
        super.onCreate(savedInstanceState);
        // Keeps the display on during playback without user input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;

        initialized = false;

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        handler = new Handler();

        // The same static meter goes to every instance of this activity, to the track selection
        // factory and to every data source factory.
        dataSourceFactory = createDataSourceFactory(bandwidthMeter);

        playerView = (SimpleExoPlayerView) findViewById(R.id.video_view);
        playerView.setUseController(false);
        // Must run last: it uses handler, dataSourceFactory and playerView set above.
        stopClock();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isResumed = false;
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
        // Tears the player down on every stop. Within this class, only onCreate builds a new one.
        startClock();
    }

    /**
     * Builds the player in order: track selector, listener, view attachment, then a media source
     * from channelUrl and channelType.
     */
    void stopClock() {
        com.google.android.exoplayer2.g_2 renderersFactory = new g_2(this, null,
                1);

        com.google.android.exoplayer2.j.a_2.a_3 videoTrackSelectionFactory = new com.google.android.exoplayer2.j.a_2.a_3(
                bandwidthMeter);
        trackSelector = new c(videoTrackSelectionFactory);

        player = j_2.a(renderersFactory, trackSelector);
        player.a(new i_2.a_2() {

            public void a() {
                // Do nothing
            }

            @Override
            public void a(h_2 arg0) {
                // Any error hides the loading view. The type is only logged: 0 source, 1 renderer,
                // 2 unexpected, as the messages say.
                hideLoading();
                switch (arg0.a) {
                    case 0:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_SOURCE");
                        break;
                    case 1:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_RENDERER");
                        break;
                    case 2:
                        Log.d(tag, "Exoplayer >> Error >> TYPE_UNEXPECTED");
                        break;
                    default:
                        Log.d(tag, "Exoplayer >> Error >> DEFAULT");
                        break;
                }
            }

            @Override
            public void a(ag arg0, Object arg1, int arg2) {
                // Do nothing

            }

            @Override
            public void a(z arg0, com.google.android.exoplayer2.j.g arg1) {
                // Do nothing
            }

            @Override
            public void b(int arg0) {
                // Do nothing
            }

            @Override
            public void a(w arg0) {
                // Do nothing
            }

            @Override
            public void b_(int arg0) {
                // Do nothing
            }

            @Override
            public void b(boolean arg0) {
                // Do nothing
            }

            @Override
            public void a(boolean arg0) {
                // Do nothing
            }

            @Override
            public void a(boolean arg0, int arg1) {
                // Idle and buffering show the loading view, and ready and ended hide it. Other
                // values are only logged.
                switch (arg1) {
                    case 1:
                        Log.d(tag, "Exoplayer >> STATE_IDLE");
                        showLoading();

                        break;
                    case 2:
                        Log.d(tag, "Exoplayer >> STATE_BUFFERING");
                        showLoading();

                        break;
                    case 3:
                        Log.d(tag, "Exoplayer >> STATE_READY");
                        hideLoading();
                        break;
                    case 4:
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
        player.a(true);
        n mediaSource = buildMediaSource(channelUrl, "",
                channelType);
        // buildMediaSource returns null for an unknown stream type, and then nothing is prepared.
        if (mediaSource != null && player != null)
            player.a(mediaSource, false, false);

    }

    n buildMediaSource(String liveChannelUrl, String contentType,
                                 String streamType) {

        Uri uri = Uri.parse(channelUrl);
        // Types 0 and 1 get a freshly built data source factory as the first argument and the
        // shared one for the inner factory. Types 2 and 3 use only the shared one. Any other type
        // gives null.
        switch (AppUtils.getStreamTypeIgnoreCase(streamType)) {
            case 0:
                return new d(uri,
                        createDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.h.c.g.a_2(dataSourceFactory), handler,
                        eventLogger);
            case 1:
                return new com.google.android.exoplayer2.h.e.d(uri,
                        createDataSourceFactory(bandwidthMeter),
                        new com.google.android.exoplayer2.h.e.a_2.a_3(dataSourceFactory), handler,
                        eventLogger);
            case 2:
                return new j(uri, dataSourceFactory, handler,
                        eventLogger);
            case 3:
                return new com.google.android.exoplayer2.h.l(uri, dataSourceFactory,
                        new c_2(), handler, eventLogger);
            default:
                return null;
        }
    }

    /**
     * The null check makes repeated calls harmless. Clearing the fields lets stopClock build a
     * fresh set.
     */
    private void startClock() {
        if (player != null) {
            player.i();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }

    }

    /**
     * Each call builds a new factory around a new CustomDataSource. buildMediaSource calls it
     * again for types 0 and 1.
     */
    public g.a_2 createDataSourceFactory(
            l bandwidthMeter) {

        g.a_2 upstreamFactory = new com.google.android.exoplayer2.k.n(this,
                bandwidthMeter, buildBandwidthFactory(bandwidthMeter));
        return upstreamFactory;
    }

    BaseDataSourceFactory buildBandwidthFactory(
            l bandwidthMeter) {
        // The user agent is built from the app name and passed to CustomDataSource together with
        // the shared meter.
        String userAgent = aa.a(this,
                AppUtils.getAppName((Context) this));
        return new CustomDataSource(userAgent,
                bandwidthMeter);
    }
}
