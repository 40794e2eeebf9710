/*
 * Adapts an abstract player to leanback's PlaybackControlGlue. Play, pause and seek requests go to
 * the three abstract hooks a subclass implements. Metadata comes from currentItem, which
 * setMediaMetaData sets. A Handler loop refreshes progress while the host asks for updates. Fast
 * forward and rewind become fixed jumps, not speed changes.
 */
package com.garvabex.tv.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.media.PlaybackControlGlue;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

/**
 * Joins a player to the leanback playback controls of a PlaybackFragment: play/pause starts or
 * pauses it, fast forward and rewind seek by SEEK_STEP_MS, and the progress follows the position
 * while the host is started. Subclasses do the playing.
 */
public abstract class MediaPlayerGlue extends PlaybackControlGlue {

    /** Told when the item reaches a player state; Player.STATE_ENDED (4) is the end of playback. */
    public interface OnMediaStateChangeListener {
        void onMediaStateChanged(VideoItem item, int state);
    }

    /**
     * Ten seconds in milliseconds, added to or taken from the position on each press.
     */
    static final int SEEK_STEP_MS = 10000;

    public VideoItem currentItem;
    /** True once the media is ready; until then position and duration read 0. */
    public boolean seekEnabled;
    public OnMediaStateChangeListener mediaStateListener;

    private final PlaybackFragment fragment;
    /**
     * Created with the constructing thread's looper, so the progress loop runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Refreshes progress, then reposts itself every getUpdatePeriod() ms until
     * enableProgressUpdating(false) removes it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, getUpdatePeriod());
        }
    };

    public MediaPlayerGlue(Context context, PlaybackFragment fragment) {
        // One seek speed level, which PlaybackControlGlue uses for both fast forward and rewind.
        super(context, new int[]{PLAYBACK_SPEED_FAST_L0});
        this.fragment = fragment;
    }

    public PlaybackFragment getFragment() {
        return fragment;
    }

    protected abstract void startPlayback(int speed);

    protected abstract void pausePlayback();

    protected abstract void seekToPosition(int position);

    public abstract int getDuration();

    public void setupControlsRowPresenter(PlaybackControlsRowPresenter presenter) {
    }

    @Override
    protected void onCreateControlsRowAndPresenter() {
        // The super call creates the row and presenter first, so the hook below gets an existing
        // presenter.
        super.onCreateControlsRowAndPresenter();
        setupControlsRowPresenter(getControlsRowPresenter());
    }

    public void setMediaMetaData(VideoItem item) {
        currentItem = item;
        // onMetadataChanged makes the controls row read the media getters below again.
        onMetadataChanged();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback(PLAYBACK_SPEED_NORMAL);
        }
    }

    @Override
    public void play(int speed) {
        startPlayback(speed);
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void onActionClicked(Action action) {
        // Handled here so each press jumps by SEEK_STEP_MS; other actions, such as play/pause,
        // keep the super behaviour.
        if (action instanceof PlaybackControlsRow.FastForwardAction) {
            seekToPosition(getCurrentPosition() + SEEK_STEP_MS);
        } else if (action instanceof PlaybackControlsRow.RewindAction) {
            // Clamped at zero: from 4000 ms, a rewind gives max(0, -6000) = 0.
            seekToPosition(Math.max(0, getCurrentPosition() - SEEK_STEP_MS));
        } else {
            super.onActionClicked(action);
        }
    }

    @Override
    public void enableProgressUpdating(boolean enable) {
        // Removing first keeps a repeated enable from running two loops at once.
        handler.removeCallbacks(progressRunnable);
        if (enable) {
            handler.post(progressRunnable);
        }
    }

    @Override
    public boolean hasValidMedia() {
        // False until setMediaMetaData has supplied an item.
        return currentItem != null;
    }

    @Override
    public boolean isMediaPlaying() {
        return isPlaying();
    }

    @Override
    public CharSequence getMediaTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    @Override
    public CharSequence getMediaSubtitle() {
        return currentItem != null ? currentItem.getDescription() : "";
    }

    @Override
    public int getMediaDuration() {
        return getDuration();
    }

    @Override
    public Drawable getMediaArt() {
        return null;
    }

    @Override
    public long getSupportedActions() {
        return ACTION_PLAY_PAUSE | ACTION_REWIND | ACTION_FAST_FORWARD;
    }

    @Override
    public int getCurrentSpeedId() {
        // Only normal or paused is reported, since seeks jump instead of playing at a fast speed.
        return isPlaying() ? PLAYBACK_SPEED_NORMAL : PLAYBACK_SPEED_PAUSED;
    }
}
