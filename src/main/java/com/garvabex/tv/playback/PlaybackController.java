/*
 * Plays a content item in a VideoView after resolving its stream link. setMovie builds a
 * ChannelRequest from the item's id and type and runs LinkTask; on success it loads the first link
 * into the view and starts it. setVideoView must have been called by then, or the link is dropped.
 */
package com.garvabex.tv.playback;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.VideoView;

import com.a.a.api.ContentItem;
import com.a.a.api.LinkItem;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.task.LinkTask;

/**
 * Drives the VideoView of PlaybackOverlayActivity: setMovie fetches the item's link and plays it.
 */
public class PlaybackController {
    private static final String TAG = "PlaybackController";

    private final Activity activity;
    private VideoView videoView;

    public PlaybackController(Activity activity) {
        this.activity = activity;
    }

    /** The overlay plays a single item, so its index changes nothing. */
    public void setSelectedIndex(int selectedIndex) {
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setMovie(ContentItem movie) {
        ChannelRequest request = new ChannelRequest();
        request.setContentId(movie.getIdContent());
        request.setContentType(movie.getContentType());
        LinkRequestSource source = new LinkRequestSource();
        source.setRequest(request);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new LinkTask(new LinkTask.LinkListener() {
            @Override
            public void onLinksLoaded(LinkItem[] links) {
                // A null or empty result, or a missing view, is ignored; only the first link is
                // played.
                if (links != null && links.length > 0 && videoView != null) {
                    videoView.setVideoPath(links[0].getRurlmedia());
                    setPlaying(true);
                }
            }

            @Override
            public void onLinksError(int errorCode, String message) {
                // Failures are only logged, and playback does not start.
                Log.d(TAG, "Error: " + message);
            }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public void setPlaying(boolean playing) {
        if (playing) {
            videoView.start();
        } else {
            videoView.pause();
        }
    }

    /**
     * Does nothing when no view was set.
     */
    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
