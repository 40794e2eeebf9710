/*
 * Drives a connection test screen whose progress lives in fields shared by timer, download and
 * ping callbacks. startTest resets counters, starts a Wi-Fi signal sampler that reschedules itself
 * each second, and launches the download. When the download succeeds or fails, startPings starts
 * one ping chain per server; each chain re-pings itself and merges its results into a per-server
 * Tally. The last chain to end triggers submitPoll, which sends signal quality, download speed and
 * each server's ratio, and then re-enables the start button.
 */
package com.garvabex.tv.view;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.model.ServerInfo;
import com.a.a.model.DownloadProgress;
import com.a.a.model.Poll;
import com.a.a.model.Tally;
import com.melvarex.task.DownloadTask;
import com.melvarex.task.InternetValuesTask;
import com.melvarex.task.PingTask;
import com.garvabex.tv.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs three stages: download speed, Wi-Fi signal sampling and repeated pings. Once both the
 * download and every server's pings are done, the results are submitted as a Poll.
 */
public class TestSpeedActivity extends CommonActivity {
	WifiManager wifiManager;
	TextView stage1Status, stage2Status, stage3Status;
	TextView[] pingViews;
	Button startButton;
	TextView signalQualityView, speedResultView;
	/**
	 * Static reference to the current screen, set in onCreate, which also reads the Wi-Fi manager
	 * through it.
	 */
	public static TestSpeedActivity instance;

	/**
	 * One Tally per tested server, indexed like servers; each slot starts null and is filled by
	 * that server's first ping result.
	 */
	Tally[] results;
	/**
	 * Re-pings done per server, capped at maxPingsPerHost.
	 */
	int[] pingCounts;
	/**
	 * Count of ping chains that have ended; submitPoll runs when it reaches serverCount.
	 */
	int serversDone;

	// Ping results
	int maxPingsPerHost = 10;

	// Signal level (0-100%)
	int signalLevelCount = 10;
	/**
	 * Running sample count and level sum for the signal sampler, both zeroed in resetTest and
	 * averaged into signalQuality.
	 */
	int sampleCount = 0;
	int maxSamples = 20;
	int signalLevelSum = 0;

	/**
	 * Upper bound on tested servers; onCreate lowers it to the number of servers available.
	 */
	int serverCount = 3;

	String testUrl;

	String logTag = "TestSpeedActivity";

 	Timer signalTimer;
	TimerTask signalTask;

	ServerInfo[] servers;

	int signalQuality = 0;
	double downloadSpeed = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the field already holds the layout when that call
		// runs.
		this.layoutResId = R.layout.test_speed;
        super.onCreate(savedInstanceState);
        
        // Set instance
        instance = this;
       
        // Init references
		stage1Status = findViewById(R.id.test1_status);
		stage2Status = findViewById(R.id.test2_status);
		stage3Status = findViewById(R.id.test3_status);
		
		speedResultView = findViewById(R.id.test1_result);
		signalQualityView = findViewById(R.id.test2_result);
		RelativeLayout pingContainer = findViewById(R.id.test3_result);
		startButton = findViewById(R.id.start_test);
		
		wifiManager = (WifiManager) instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		// Bind global vars
		servers = LoginActivity.servers;
		// Five servers leave three tested, while two servers leave both tested.
		serverCount = servers.length < serverCount ? servers.length : serverCount;
		pingViews = new TextView[servers.length];

		// Set download url, and extra servers for latency
		for (int i = 0; i < serverCount; i++) {
			// testUrl ends up as the last tested server whose check flag is 1; if none has it,
			// testUrl is left as it was.
			if (servers[i].getCheck().equals("1")) {
				testUrl = servers[i].getUrl();
			}

			// Child i of the result container shows server i's pings, so the layout needs at least
			// serverCount children.
			pingViews[i] = (TextView) pingContainer.getChildAt(i);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending sample so that no further sample runs once the screen is gone.
		stopSignalSampling();
		if (instance == this)
			instance = null;
	}

    /**
     * Runs at each test start and gives a fresh Tally array and fresh ping counts, so a rerun
     * merges nothing from an earlier run; downloadSpeed and signalQuality are not reset here.
     */
    private void resetTest() {
    	showPercent(stage1Status, 0);
    	showPercent(stage2Status, 0);
    	showPercent(stage3Status, 0);
    	signalLevelSum = 0;
    	sampleCount = 0;

    	results = new Tally[serverCount];
    	pingCounts = new int[serverCount];
    	serversDone = 0;
    	for (int i = 0; i < serverCount; i++) {
    		pingCounts[i] = 0;
    	}
    }

	/**
	 * Each call cancels the previous timer and schedules one sample a second later. That sample
	 * calls this method again, giving one sample per second until maxSamples.
	 */
	private void startSignalSampling() {
	    stopSignalSampling();
	    signalTimer = new Timer();
	    signalTask = new TimerTask() {
	        @Override
	        public void run() {
	            runOnUiThread(new Runnable() {
	                public void run() {
	                	try {
		                    // calculateSignalLevel maps the RSSI to 0..signalLevelCount-1, which
		                    // is 0 to 9 here.
		                    int signalLevel = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), signalLevelCount);

		                    // Compute and set signal quality
		    				sampleCount++;
		    				signalLevelSum += signalLevel;
		    				// Average level as a percentage of the top level 9: samples 9 and 6
		    				// give 100*15/(9*2) = 83 with integer division.
		    				signalQuality = 100 * signalLevelSum / ((signalLevelCount - 1) * sampleCount);
		    				// Each sample adds 5%, and 20 samples reach 100%.
		    				showPercent(stage2Status, 100 * sampleCount / maxSamples);
		    				signalQualityView.setText(String.valueOf(signalQuality) + "%");

		    				// See if we need to stop
		    				if (sampleCount < maxSamples) {
		    					startSignalSampling();
		    				} else {
		    					stopSignalSampling();
		    				}
	                	} catch(Exception ex) {
	    					// A failed read only logs, and since nothing reschedules, sampling
	    					// stops at that sample.
	    					Log.d(logTag, ex.getMessage());
	    				}
	                }
	            });
	        }
	    };
	    signalTimer.schedule(signalTask, 1000);
	}

	private void stopSignalSampling() {
	    if (signalTimer != null) {
	        // A cancelled Timer cannot schedule again, which is why startSignalSampling always
	        // creates a new one.
	        signalTimer.cancel();
	        signalTimer.purge();
	    }
	}

	public void showPercent(TextView percentView, int value) {
		// Negative values mark a failed stage and print (error) instead of a percentage.
		if (value >= 0) {
			percentView.setText("(" + String.valueOf(value) + "%)");
		} else {
			percentView.setText("(error)");
		}
	}

	public void showSpeed(double speed) {
		// Locale.US keeps a dot as the decimal separator, so 12.3456 shows as 12.35 Mbit/s.
		String speedText =  String.format(Locale.US, "%.2f", speed) + " Mbit/s";
		speedResultView.setText(speedText);
	}
	
	public void showPingResult(TextView textView, int ping, int lost, int samples) {
		textView.setText(String.valueOf(ping) + " ms (" + String.valueOf(lost) + " / " + String.valueOf(samples) + " packet loss)");
	}
	
	public void startTest(View v) {
		// Stays disabled until the request in submitPoll reports back.
		startButton.setEnabled(false);
		resetTest();

		// Start sampling the signal level
		startSignalSampling();


		new DownloadTask(new DownloadTask.DownloadListener() {

			@Override
			public void onDownloadSuccess(DownloadProgress progress) {
				downloadSpeed = progress.getSpeed();
				showSpeed(downloadSpeed);
				showPercent(stage1Status, 100);

				// Next step
				startPings();
			}

			@Override
			public void onDownloadError(int code, String message) {
				// A failed download still moves on to pings, so the poll is sent with whatever
				// downloadSpeed last held.
				showPercent(stage1Status, -1);
				startPings();
			}

			@Override
			public void onDownloadProgress(DownloadProgress progress) {
				downloadSpeed = progress.getSpeed();
				showSpeed(downloadSpeed);
				// getProgress is treated as a fraction, so 0.42 shows (42%).
				showPercent(stage1Status, (int)(progress.getProgress() * 100));
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, testUrl);
	}

	/**
	 * Starts all ping chains without waiting for them; the 50 ms pause only spaces out their
	 * starts.
	 */
	public void startPings() {
		for (int i = 0; i < serverCount; i++) {
			// Ping each server and pause briefly
			pingServer(servers[i].getUrlIp(), servers[i].getId(), i);

			// Sleep for a bit
			try {
				Thread.sleep(50);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Runs one ping whose callback either pings the same host again or ends that host's chain.
	 */
	public void pingServer(final String host, final String label, final int index) {
		new PingTask(new PingTask.PingListener() {

			@Override
			public void onPingResult(Tally data) {
				// The first result becomes the server's Tally and takes the server id as its
				// label; later results merge into it.
				if (results[index] == null) {
					data.setLabel(label);
					results[index] = data;
				} else {
					results[index].merge(data);
				}

				// See which step we're on
				if (pingCounts[index] < maxPingsPerHost) {
					// Update progress
					pingCounts[index]++;

					// Show results and ping again
					showPingResult(pingViews[index], results[index].getAverage(), results[index].getLost(), results[index].getSamples());
					pingServer(host, label,index);

				} else if (++serversDone == serverCount) {
					submitPoll();
				}

				// Update progress
				int progress = 0;
				for (int i = 0; i < serverCount; i++) {
					progress += pingCounts[i];
				}
				// With three servers at counts 10, 5 and 0, progress is 15*100/30 = 50%.
				showPercent(stage3Status, progress * 100 / (maxPingsPerHost * serverCount));
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
	}

	/**
	 * Runs only after every chain has ended, so each results slot is filled. signalQuality is read
	 * as it stands, even if sampling has not reached maxSamples.
	 */
	public void submitPoll() {
		// Create poll object
		Poll poll = new Poll(serverCount, signalQuality, downloadSpeed);

		// Add poll results
		for (int i = 0; i < serverCount; i++) {
			poll.addOption(results[i].getLabel(), results[i].getRatio());
		}

		// Both outcomes re-enable the start button so another run can begin.
		new InternetValuesTask(new InternetValuesTask.InternetValuesListener() {

			@Override
			public void onResult(String message) {
				startButton.setEnabled(true);
			}

			@Override
			public void onError(int code, String message) {
				startButton.setEnabled(true);
			}

		}, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, poll);
	}

}
