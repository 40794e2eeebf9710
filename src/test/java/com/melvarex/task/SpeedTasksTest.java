/*
 * Runs DownloadTask and PingTask on AsyncTask's thread pool under Robolectric, each given a single
 * String, and checks what their listeners report. Each helper writes whatever its callback gives
 * into an AtomicReference and returns it through await. The download test expects a
 * DownloadProgress on success and an Integer error code on failure. The ping test merges the tally
 * of an answering port with that of a closed one.
 */
package com.melvarex.task;

import android.os.AsyncTask;

import com.a.a.model.DownloadProgress;
import com.a.a.model.Tally;
import com.garvabex.tv.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import static com.garvabex.tv.StubServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The speed test's download and ping, started with a single String as TestSpeedActivity does. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTasksTest {

    @Rule
    public StubServer stub = new StubServer();

    private Object download(String url) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new DownloadTask(new DownloadTask.DownloadListener() {
            // Intermediate progress is ignored; only the final callbacks fill the result.
            public void onDownloadProgress(DownloadProgress progress) { }
            public void onDownloadSuccess(DownloadProgress progress) { result.set(progress); }
            // The error code goes into the same slot as the progress, so callers tell the outcome
            // by its type.
            public void onDownloadError(int code, String message) { result.set(code); }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        return await(result);
    }

    @Test
    public void downloadOfTheTestFileCompletesAndAMissingUrlFails() throws Exception {
        DownloadProgress done = (DownloadProgress) download(stub.server.getBaseUrl() + "/speedtest.bin");
        assertEquals(1.0, done.getProgress(), 0);
        assertEquals(262144, done.getBytes());
        assertEquals(2, download(""));
    }

    private Tally ping(String host) throws Exception {
        AtomicReference<Tally> result = new AtomicReference<>();
        new PingTask(result::set).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host);
        return await(result);
    }

    @Test
    public void pingCountsAnAnswerAndALoss() throws Exception {
        Tally tally = ping("127.0.0.1:" + stub.server.getPort());
        assertEquals(0, tally.getLost());
        int closed;
        // Port 0 lets the system choose a free port; closing the socket straight away leaves that
        // port with no listener, so the second ping is counted as lost.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // After merging, the tally covers both pings: two samples, one of them lost.
        tally.merge(ping("127.0.0.1:" + closed));
        assertEquals(2, tally.getSamples());
        assertEquals(1, tally.getLost());
        assertTrue(tally.getAverage() >= 0);
    }
}
