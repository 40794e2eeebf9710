/*
 * Measures download throughput for a URL. downloadFile streams the resource and counts the bytes
 * without storing them. At most about every 100 ms it publishes a DownloadProgress with bytes so
 * far, rate and completed fraction. onProgressUpdate and onPostExecute forward these to
 * DownloadListener on the UI thread.
 */
package com.melvarex.task;

import android.os.AsyncTask;
import android.util.Log;

import com.a.a.model.DownloadProgress;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;

public class DownloadTask extends AsyncTask{
    public interface DownloadListener {
        void onDownloadProgress(DownloadProgress progress);
        void onDownloadSuccess(DownloadProgress message);
        void onDownloadError(int code, String message);
    }

    public DownloadListener listener;
    private String tag;

    @Override
    protected Object doInBackground(Object[] strings) {
        // Copying into String[] throws ArrayStoreException if any argument is not a String.
        return downloadFile(Arrays.copyOf(strings, strings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result){
        reportResult((DownloadProgress) result);
    }

    @Override
    protected void onProgressUpdate(Object[] result){
        reportProgress((DownloadProgress[]) result);
    }

    public DownloadTask(DownloadListener listener) {
        this.listener = listener;
        this.tag = "RetriveCardsTask";
    }

    protected DownloadProgress downloadFile(String... strings) {
        Date startTime = new Date();
        long totalBytesDownloaded = 0;
        double rate = 0;
        // converts bytes per millisecond into megabits per second
        double bytesPerMsToMbps = 0.00762939453125;
        double updateInterval = 100;
        InputStream input = null;
        try
        {
            if(strings[0] == "")
                return null;
            URL url = new URL(strings[0]);
            // The content length is read from this connection, while the bytes are read through
            // url.openStream(), which opens a separate connection.
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so 	that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 10 * 8192);
            byte data[] = new byte[8092];
            Date lastUpdate = new Date();
            int count;
            while ((count = input.read(data)) != -1)
            {
                totalBytesDownloaded += count;
                Date currentTime = new Date();
                if (currentTime.getTime() - lastUpdate.getTime() > updateInterval){
                    // Rate uses total bytes over time since start: 1,048,576 bytes after 1000 ms
                    // gives 0.00762939453125 × 1048576 / 1000 = 8 Mbps. The elapsed time here is
                    // always over 100 ms, so the divisor is never zero.
                    rate = (bytesPerMsToMbps * totalBytesDownloaded) / (currentTime.getTime() - startTime.getTime());
                    // The fraction is 0 when the server reports no length, because
                    // getContentLength then returns -1.
                    publishProgress(new DownloadProgress[]{new DownloadProgress(totalBytesDownloaded, rate, (fileLength > 0 ? (double)totalBytesDownloaded / (double)fileLength : 0))});
                    lastUpdate = new Date();
                }
            }

            input.close();
        }
        catch (Exception ex){
            Log.e(tag, "Error: " + ex.getMessage(), ex);
            if (input != null)
                try { input.close(); } catch (Exception closeEx) { }
            return null;
        }
        // The final result reports fraction 1 and reuses the rate from the last progress update,
        // which stays 0 if no update was published.
        return new DownloadProgress(totalBytesDownloaded, rate, 1);
    }

    protected void reportProgress(DownloadProgress... progress){
        listener.onDownloadProgress(progress[0]);
    }

    protected void reportResult(DownloadProgress result){
        if (result != null){
            listener.onDownloadSuccess(result);
        }
        else
        {
            // Every failure is reported with code 2 and no detail; the exception text only goes to
            // the log.
            listener.onDownloadError(2, "Error: ");

        }
    }
}
