package com.garvabex.tv.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.app.PlaybackFragmentGlueHost;

import com.garvabex.tv.R;

/**
 * Plays PlayerParams.mediaUrl through VideoPlayerGlue, from resumePositionSec seconds on. When it
 * finishes, at the end of the media or on back, the position in seconds goes back in
 * PlayerParams.bookmarkPosition.
 */
public class VideoExampleActivity extends Activity {
    public static VideoExampleActivity instance;
    /** Resume position in seconds, set by the screen that starts the player. */
    public static int resumePositionSec;

    VideoPlayerGlue glue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_video_example);
        PlaybackFragment fragment = (PlaybackFragment) getFragmentManager().findFragmentById(R.id.playback_fragment);
        SurfaceView surfaceView = findViewById(R.id.surface_view);

        glue = new VideoPlayerGlue(this, fragment) {
        };
        glue.mediaStateListener = new MediaPlayerGlue.OnMediaStateChangeListener() {
            @Override
            public void onMediaStateChanged(VideoItem item, int state) {
                finish();
            }
        };
        VideoItem item = new VideoItem();
        item.setMediaUrl(PlayerParams.mediaUrl);
        glue.prepareIfNeededAndPlay(item);
        glue.setSurface(surfaceView.getHolder(), surfaceView);
        glue.setHost(new PlaybackFragmentGlueHost(fragment));
    }

    @Override
    public void finish() {
        PlayerParams.bookmarkPosition = String.valueOf(glue.getCurrentPosition() / 1000);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        glue.releaseMediaSession();
        glue.releaseResources();
    }
}
