/*
 * Measures TCP connect latency to a host string after a one second pause, and reports a Tally of
 * elapsed milliseconds and a success flag to PingListener on the UI thread.
 */
package com.melvarex.task;

import android.os.AsyncTask;
import android.os.Build;

import com.a.a.model.Tally;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;

public class PingTask extends AsyncTask{
    public interface PingListener {
        void onPingResult(Tally result);
    }

    public PingListener listener;

    @Override
    protected Object doInBackground(Object[] strings) {
        return pingHost(Arrays.copyOf(strings, strings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result){
        reportResult((Tally) result);
    }

    public PingTask(PingListener listener) {
        this.listener = listener;
    }

    protected Tally pingHost(String... strings) {
        try {
            Thread.sleep(1000);
        }catch (Exception ex){

        }
        // Below KitKat no connection is attempted, and the result is always a failure with 0 ms.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Date startTime = new Date();
                try (Socket sc = new Socket()) {
                    // "host:8080" connects to port 8080, and a bare "host" uses port 80. A
                    // non-numeric port throws NumberFormatException, which the IOException handler
                    // does not catch.
                    String serverSplit[] = strings[0].split(":");
                    String server = serverSplit[0];
                    int port = serverSplit.length > 1 ? Integer.valueOf(serverSplit[1]) : 80;
                    // Timing starts before InetSocketAddress resolves the name, so lookup time
                    // counts along with the connect, which is limited to 3000 ms.
                    sc.connect(new InetSocketAddress(server, port), 3000);
                    return new Tally((int) (new Date().getTime() - startTime.getTime()), true);
                }

            } catch (IOException e) {
                return new Tally(0, false);
            }
        }
        return new Tally(0, false);
    }

    protected void reportResult(Tally result){
        listener.onPingResult(result);
    }
}
