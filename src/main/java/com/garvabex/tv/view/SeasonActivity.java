/*
 * Shows the detail screen for a movie or series and plays its episodes. On creation it fills the
 * detail views from whichever of SeasonFragment.movie or SeasonFragment.show is set, then asks
 * SeasonFragmentLabel to load the season labels. The fragments reach back through the static
 * instance to set the background, poster, loading state and errors. playEpisode resolves a stream
 * link into static fields, and startPlayer copies them to PlayerParams before launching the player
 * with request code 1; when the player returns, the labels reload in restoring mode. A one-shot
 * Timer, rescheduled on each tick, keeps the clock text on minute boundaries while the screen is
 * resumed.
 */
package com.garvabex.tv.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;
import com.a.a.api.LinkItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.task.LinkTask;
import com.melvarex.task.SetValuesTask;
import com.garvabex.tv.R;
import com.garvabex.tv.player.PlayerParams;
import com.garvabex.tv.player.VideoExampleActivity;
import com.garvabex.tv.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SeasonActivity extends CommonActivity {

	static String TAG = SeasonActivity.class.getSimpleName();

	/**
	 * Static handle through which playEpisode, its callbacks and both fragments reach this screen;
	 * each onCreate points it at the newest SeasonActivity.
	 */
	public static SeasonActivity instance;

	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean visible;

	/**
	 * Filled by playEpisode from the first link and read by startPlayer; subtitleUrl is empty when
	 * the link's subtitle address has no ".srt".
	 */
	static String videoUrl;
	static String subtitleUrl;

	ImageView backgroundImage;
	ImageView ratingIcon;
	ImageView poster;

	TextView titleView;
	TextView yearView;
	TextView durationView;
	TextView descriptionView;
	TextView actorsView;
	TextView genreView;

	MaterialProgressBar ratingBar;

	LinearLayout extraLayout;
	LinearLayout actorsLayout;
	LinearLayout genreLayout;

	RelativeLayout infoLayout;

	TextView clockView;

	RelativeLayout ratingLayout;

	/**
	 * The clock timer is one-shot: each tick calls startClock, which replaces refreshTimer with a
	 * fresh Timer.
	 */
	Timer refreshTimer;
	TimerTask refreshTask;

	Drawable backgroundDrawable;
	Drawable posterDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both layout ids are assigned before super.onCreate, so they are already set while the
		// base class runs.
		phoneLayoutResId = R.layout.activity_season_phone;
		layoutResId = R.layout.activity_season;

		super.onCreate(savedInstanceState);

		instance = this;

		// RESULT_OK is set up front, so the caller receives it whenever this screen finishes.
		setResult(RESULT_OK);

		visible = true;

		loadingLayout = findViewById(R.id.loading_layout);
		ratingLayout = findViewById(R.id.rlay_rating);

		clockView = findViewById(R.id.date);

		backgroundImage = findViewById(R.id.imgBkg);

		infoLayout = findViewById(R.id.info);

		titleView = findViewById(R.id.title);
		yearView = findViewById(R.id.year);
		ratingIcon = findViewById(R.id.clasif);
		durationView = findViewById(R.id.duration);
		descriptionView = findViewById(R.id.description);
		actorsView = findViewById(R.id.actors);
		genreView = findViewById(R.id.genre);

		poster = findViewById(R.id.poster);
		ratingBar = findViewById(R.id.rating);

		extraLayout = findViewById(R.id.extra);
		actorsLayout = findViewById(R.id.lin_actors);
		genreLayout = findViewById(R.id.lin_genre);

		// SeasonFragment's setters clear one of movie and show when setting the other, so normally
		// only one of these branches runs.
		if (SeasonFragment.movie != null) {

			showDetails(SeasonFragment.movie);
		}

		if (SeasonFragment.show != null) {

			showDetails(SeasonFragment.show);
		}

		if (SeasonFragment.movie != null || SeasonFragment.show != null) {

			// Labels load with restoring false, so the label list may jump to its saved focus
			// index.
			SeasonFragmentLabel.loadLabels(SeasonFragment.movie != null ? SeasonFragment.movie.getIdContent() : SeasonFragment.show.getIdContent(), false);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// A tick that came in after onPause has started a timer of its own.
		stopClock();

		visible = false;
	}

	@Override
	protected void onResume() {

		super.onResume();

		hideSystemUi();

		// The text is set at once because the first timed tick only arrives at the next minute
		// boundary.
		clockView.setText(AppUtils.getCurrentTime());

		startClock();
	}

	@Override
	protected void onPause() {

		super.onPause();

		stopClock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 is the player started by startPlayer; reloading with restoring true makes
		// the first label selection skip moving the episode grid.
		if (requestCode == 1) {

			if (SeasonFragment.movie != null || SeasonFragment.show != null) {

				SeasonFragmentLabel.loadLabels(SeasonFragment.movie != null ? SeasonFragment.movie.getIdContent() : SeasonFragment.show.getIdContent(), true);
			}
		}
	}

	public void showBackground(Drawable d) {

		backgroundDrawable = d;
		backgroundImage.setBackground(backgroundDrawable);
	}

	public void setPosterDrawable(Drawable d) {
		
		posterDrawable = d;
		poster.setImageDrawable(posterDrawable);
	}
	
	public void showDetails(ContentItem item) {

		if (item != null) {

			infoLayout.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			extraLayout.setVisibility(View.VISIBLE);
			actorsLayout.setVisibility(View.VISIBLE);
			genreLayout.setVisibility(View.VISIBLE);

			titleView.setText(item.getTitle());
			yearView.setText(AppUtils.getYear(item.getReleaseDate()));

			int resId = AppUtils.getRatingIcon(item.getRated());

			// A result of 0 or less means no icon, and any previously shown icon stays.
			if (resId > 0) {

				ratingIcon.setImageDrawable(getResources().getDrawable(resId, getTheme()));
			}

			// This overload shows the length through toString, while the ContentInfo overload
			// formats it with AppUtils.formatDuration.
			durationView.setText(item.getLenght().toString());
			descriptionView.setText(item.getPlot());
			actorsView.setText(item.getActors());
			genreView.setText(item.getGenre());

			try {

				// A null or non-numeric rating such as "4.5" makes parseInt throw and the bar
				// drops to 0; "4" gives progress 4.
				ratingBar.setProgress(Integer.parseInt(item.getStarRating()));
			} catch (Exception e) {

				ratingBar.setProgress(0);
			}
		}
	}

	public void showDetails(ContentInfo item) {

		if (item != null) {

			infoLayout.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.VISIBLE);
			extraLayout.setVisibility(View.VISIBLE);
			actorsLayout.setVisibility(View.VISIBLE);
			genreLayout.setVisibility(View.VISIBLE);

			titleView.setText(item.getTitle());
			yearView.setText(AppUtils.getYear(item.getReleaseDate()));

			int resId = AppUtils.getRatingIcon(item.getRated());

			if (resId > 0) {

				ratingIcon.setImageDrawable(getResources().getDrawable(resId, getTheme()));
			}

			durationView.setText(AppUtils.formatDuration(item.getLenght()));
			descriptionView.setText(item.getPlot());
			actorsView.setText(item.getActors());
			genreView.setText(item.getGenre());

			try {

				ratingBar.setProgress(Integer.parseInt(item.getStarRating()));
			} catch (Exception e) {

				ratingBar.setProgress(0);
			}
		}
	}

	public static void playEpisode(final String id, final String title) {

		// Static, so it depends on instance having been set by onCreate.
		instance.showLoading();

		ChannelRequest channel = new ChannelRequest();
		channel.setId(id);
		channel.setTitle(title);

		LinkRequestSource source = new LinkRequestSource();
		source.setChannel(channel);

		LinkTask linkTask = new LinkTask(new LinkTask.LinkListener() {

			@Override
			public void onLinksLoaded(LinkItem[] links) {

				if (links != null) {

					// Only the first link is used; a null or empty array just hides the loading
					// view without starting playback.
					if (links.length > 0) {

						videoUrl = links[0].getRurlmedia();

						String subUrl = links[0].getRurlmediasubt();

						subtitleUrl = subUrl.contains(".srt") ? subUrl : "";

						instance.startPlayer(id, title);
					}
				}

				instance.hideLoading();
			}

			@Override
			public void onLinksError(int errorCode, String message) {

				Log.d(TAG, "Error: " + message);

				// The error path shows a dialog and does not call hideLoading.
				instance.showNoInternetDialog(errorCode, message);
			}
		}, instance);

		linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
	}

	public void startPlayer(String id, String title) {

		// Player input travels through static PlayerParams fields; the title is stored in
		// contentType, and the quality choices come from QualityActivity's static fields.
		PlayerParams.contentId = id;
		PlayerParams.contentType = title;
		PlayerParams.mediaUrl = videoUrl;
		PlayerParams.subtitleUrl = subtitleUrl;
		PlayerParams.movie = QualityActivity.selectedQuality;
		PlayerParams.episode = QualityActivity.link;

		Intent intent = new Intent(instance, VideoExampleActivity.class);

		// Request code 1 is what onActivityResult matches to reload the labels.
		startActivityForResult(intent, 1);
	}

	public void addToFavorites(String contentId) {

		ApiParams apiParams = new ApiParams();
		apiParams.setOperation("Fav");
		apiParams.setContentId(contentId);
		apiParams.setValue("9998");

		ApiRequest request = new ApiRequest();
		request.setParams(apiParams);

		SetValuesTask task = new SetValuesTask(new SetValuesTask.ValuesListener() {

			@Override
			public void onResult(String result) {

				Log.d(TAG, result);

				// Any successful result flips the favorite entry, whatever text came back; errors
				// are only logged and leave the entry unchanged.
				SeasonFragmentLabel.instance.toggleFavorite();
			}

			@Override
			public void onError(int errorCode, String message) {

				Log.d(TAG, message);
			}
		}, instance);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	//Timer clock methods

	private void stopClock() {
		
		// Cancelling and purging drops the pending tick; refreshTimer is not cleared, and
		// cancelling an already cancelled Timer has no further effect.
		if(refreshTimer != null) {

			refreshTimer.cancel();
			refreshTimer.purge();
		}
	}
	
	private void startClock() {
		
		// Cancelling first keeps a single pending tick, since startClock runs both from onResume
		// and from every tick.
		stopClock();
		refreshTimer = new Timer();
		
		refreshTask = new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
						try {
							
							// Each tick updates the text and schedules the next one, so the chain
							// runs until stopClock cancels it.
							clockView.setText(AppUtils.getCurrentTime());
							startClock();
						}
						catch(Exception e) {
							
							// The tag is cut to at most 25 characters; "SeasonActivity" has 14, so
							// it is logged whole.
							Log.d(TAG.substring(0, Math.min(25, TAG.length())), "Error: startTimer >> " + e.getMessage());
						}
					}
				});
			}
		};

		// The delay is in milliseconds: a value of 17 from getSecondsToNextMinute schedules the
		// tick 17000 ms later.
		refreshTimer.schedule(refreshTask, AppUtils.getSecondsToNextMinute() * 1000);
	}
}
