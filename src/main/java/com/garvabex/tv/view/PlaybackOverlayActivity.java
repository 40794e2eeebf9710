package com.garvabex.tv.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.VideoView;

import com.a.a.api.ContentItem;
import com.garvabex.tv.R;
import com.garvabex.tv.playback.PlaybackController;

import java.util.ArrayList;

/**
 * Plays the single item handed over through setMovie.
 */
public class PlaybackOverlayActivity extends Activity {

	private static final String TAG = "PlaybackOverlayActivity";
	private VideoView videoView;

    static ContentItem movie;
	private ArrayList<ContentItem> movieList = new ArrayList<>();

	private PlaybackController playbackController;
	private ContentItem currentMovie;

	private int selectedIndex;

	public PlaybackController getPlaybackController() {
		return playbackController;
	}

	/**
	 * Must be called before the activity starts, since onCreate reads the static movie.
	 */
	public static void setMovie(ContentItem video) {
		movie = video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		playbackController = new PlaybackController(this);
		// A screen recreated after its process died has no movie handed over: nothing to play.
		if (movie == null) {
			finish();
			return;
		}

        // The list holds only this one item, so index 0 is always the current movie.
        movieList.add(movie);

		currentMovie = movieList.get(0);
		selectedIndex = 0;

		playbackController.setSelectedIndex(selectedIndex);

		setContentView(R.layout.activity_playback_overlay);
		videoView = findViewById(R.id.videoView);
		playbackController.setVideoView(videoView);
		playbackController.setMovie(currentMovie);

		initVideoView();
	}

	private void initVideoView() {
		videoView = findViewById(R.id.videoView);
		// Keeps focus off the video view so key input stays with the other views.
		videoView.setFocusable(false);
		videoView.setFocusableInTouchMode(false);
		playbackController.setTitle("");
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the controller once the activity is destroyed.
		playbackController.release();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback_overlay, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onPause() {
		super.onPause();
		// If the system does not let playback keep running behind another activity, playback is
		// paused.
		if (!requestVisibleBehind(true)) {
			playbackController.setPlaying(false);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    private void hideSystemUi() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(
                // Hide nav bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // Hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
    }
}
