/*
 * Runs TestSpeedActivity's download, signal and ping stages against the StubServer, then checks
 * the figures on screen and the report the StubServer records at the end. setUp lists two servers
 * in LoginActivity.servers: Main pings the StubServer's own port, and Backup pings a port that was
 * opened and closed again, so nothing listens there. Each test starts the run by clicking
 * start_test, and tearDown waits for that button to be enabled again before cancelling the signal
 * timer.
 */
package com.garvabex.tv.view;

import static com.garvabex.tv.view.LiveActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.a.a.model.ServerInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TestSpeedActivityTest {

    @Rule
    public StubServer stub = new StubServer();

    private TestSpeedActivity activity;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 lets the OS pick a free port. Closing the socket right away leaves a port
        // with no listener, so connections to it fail.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String base = stub.server.getBaseUrl();
        LoginActivity.servers = new ServerInfo[]{
                server("Main", base + "/speedtest.bin", "127.0.0.1:" + stub.server.getPort(), "1"),
                server("Backup", base + "/speedtest.bin", "127.0.0.1:" + closed, "0")};
        ShadowWifiManager.setSignalLevelInPercent(0.7f);
        activity = Robolectric.buildActivity(TestSpeedActivity.class).setup().get();
        // One ping per host keeps the run short and makes the loss read either 0 / 1 or 1 / 1.
        activity.maxPingsPerHost = 1;
    }

    // the run ends before the next test, so that its poll can't reach the next test's stand-in
    @After
    public void tearDown() throws Exception {
        waitUntil(() -> activity.findViewById(R.id.start_test).isEnabled());
        activity.signalTimer.cancel();
    }

    private static ServerInfo server(String id, String url, String urlIp, String check) {
        ServerInfo server = new ServerInfo();
        server.setId(id);
        server.setUrl(url);
        server.setUrlIp(urlIp);
        server.setCheck(check);
        return server;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Child i of test3_result holds the line for server i in LoginActivity.servers order: 0 is
     * Main and 1 is Backup.
     */
    private String pingText(int index) {
        return ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.test3_result)).getChildAt(index)).getText().toString();
    }

    @Test
    public void startDownloadsShowingSpeedAndPercentThenTheResult() throws Exception {
        // The TextWatcher records every status text, because the intermediate percentages have
        // been replaced by "(100%)" by the time the wait ends.
        List<String> shown = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.test1_status)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        activity.findViewById(R.id.start_test).performClick();
        assertFalse(activity.findViewById(R.id.start_test).isEnabled());
        waitUntil(() -> text(R.id.test1_status).equals("(100%)"));

        // At least one step from 1% to 99% must have been shown. The result must be a non-zero
        // Mbit/s figure with two decimals.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\(([1-9]|[1-9]\\d)%\\)")));
        assertTrue(text(R.id.test1_result), text(R.id.test1_result).matches("\\d+\\.\\d\\d Mbit/s") && !text(R.id.test1_result).startsWith("0.00"));
    }

    @Test
    public void signalSamplesAreTakenAndShown() throws Exception {
        activity.findViewById(R.id.start_test).performClick();
        waitUntil(() -> !text(R.id.test2_result).isEmpty());

        // level 6 of 0..9 (70% of the scale) is 66%; one sample of 20 is 5% of the stage
        assertEquals("66%", text(R.id.test2_result));
        assertEquals("(5%)", text(R.id.test2_status));
    }

    @Test
    public void eachServerShowsItsAverageAndLossAndAClosedPortIsALoss() throws Exception {
        activity.findViewById(R.id.start_test).performClick();
        waitUntil(() -> !pingText(0).isEmpty() && !pingText(1).isEmpty());

        // Main's ping succeeds with no loss. Backup's closed port counts as one lost packet out of
        // one and shows 0 ms.
        assertTrue(pingText(0), pingText(0).matches("\\d+ ms \\(0 / 1 packet loss\\)"));
        assertEquals("0 ms (1 / 1 packet loss)", pingText(1));
    }

    @Test
    public void lastServerDoneSendsThePollAndEnablesStart() throws Exception {
        activity.findViewById(R.id.start_test).performClick();
        waitUntil(() -> activity.findViewById(R.id.start_test).isEnabled());

        // Exactly one report must reach the StubServer once the run is over, holding both servers'
        // labels, the signal value 66 and a positive token2.
        assertEquals(1, stub.server.speedReports.size());
        Map<String, String> report = stub.server.speedReports.get(0);
        assertEquals("Vel", report.get("token3"));
        assertEquals("Main", report.get("token1"));
        assertEquals("0.0", report.get("token4"));
        assertEquals("Backup", report.get("token6"));
        assertEquals("1.0", report.get("token7"));
        assertEquals("66", report.get("token5"));
        assertTrue(Double.parseDouble(report.get("token2")) > 0);
    }

    @Test
    public void thePollWaitsForEveryServerWhenTheLastOneFinishesFirst() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // Collecting the AsyncTask runnables instead of running them lets the test decide which
        // server's ping completes first.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        activity.findViewById(R.id.start_test).performClick();
        queued.clear(); // no download: the pings start at once
        // The cleared queue held what the click started, so startPings is called directly to queue
        // the pings afresh.
        activity.startPings();
        // Backup's two pings are answered before Main's two, then the poll is sent.
        for (int next : new int[]{1, 1, 0, 0, 0}) {
            // Removing index 1 twice runs the second queued task and then whichever task has moved
            // into that slot. Idling the main looper after each run delivers its result before the
            // next one runs.
            queued.remove(next).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Main's values are in the single report, so the poll waited for Main instead of going out
        // when Backup, the last server, finished.
        Map<String, String> report = stub.server.speedReports.get(0);
        assertEquals("Main", report.get("token1"));
        assertEquals("0.0", report.get("token4"));
        assertEquals("1.0", report.get("token7"));
    }
}
