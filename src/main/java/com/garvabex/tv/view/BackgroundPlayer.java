/*
 * Full-screen playback of the item placed in the static mediaItem field before the activity
 * starts. On each resume it registers a listener, resolves the item's stream URL with StreamLoader
 * on the thread pool, and plays it through the inherited player. A failed load or a playback error
 * closes the activity, and the loading view hides when the player becomes ready.
 */
package com.garvabex.tv.view;

import android.os.AsyncTask;
import android.os.Bundle;

import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.api.client.task.StreamLoader;
import com.garvabex.tv.R;
import com.garvabex.tv.player.CommonPlayerActivity;

public class BackgroundPlayer extends CommonPlayerActivity {

    /**
     * Static hand-over from the starting screen. If it is null, the activity finishes at resume.
     */
    public static SeriesInfo mediaItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.background_player;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {


        super.onResume();
        // Registered on every resume, because the base onStop clears the listener.
        setListener(new PlaybackListener() {

            @Override
            public void onError() {
                BackgroundPlayer.this.finish();
            }

            @Override
            public void onReady() {
                BackgroundPlayer.this.hideLoading();
            }

            @Override
            public void onEnded() {

            }
        });
        // Checked after super.onResume, and the return keeps the loader from starting.
        if (BackgroundPlayer.mediaItem == null)
        {
            this.finish();
            return;
        }
        showLoading();
        StreamLoader loader = new StreamLoader(new StreamLoader.Listener() {
            @Override
            public void onResult(StreamInfo streamInfo) {
                // A null result starts nothing and leaves the loading view shown.
                if (streamInfo != null)
                    play(streamInfo.getUrlMedia());
            }

            @Override
            public void onError(int typeError, String message) {
                BackgroundPlayer.this.finish();
            }
        },this);

        // If the result arrives after onPause, play is ignored because the inherited resumed flag
        // is false.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,BackgroundPlayer.mediaItem);

    }
}
