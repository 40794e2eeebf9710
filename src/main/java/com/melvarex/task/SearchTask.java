/*
 * Runs a content search against ansearchpart.php and hands the resulting ContentInfo array to a
 * SearchListener. fetchSearchResults takes the ServerInfo from the caller's SearchParamsHolder and
 * sends its id, URL IP, URL and check flag. These go with the device id, the stored user id and
 * language, and a time-signed timestamp. A null response routes onPostExecute to onError with an
 * "Error: " prefix.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import org.springframework.web.util.UriComponentsBuilder;

import com.a.config.AppConfig;
import com.a.a.api.ContentInfo;
import com.a.a.model.SearchParamsHolder;
import com.a.a.model.ServerInfo;
import com.melvarex.app.util.AppUtils;

public class SearchTask extends BaseTask {


    public interface SearchListener {
        void onResults(ContentInfo[] results);
        void onError(int errorCode, String errorMessage);
    }

    public SearchListener listener;



    public SearchTask(SearchListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        tag = "RetriveSearchTask";
    }


    @Override
    protected void onPostExecute(Object result) {

        // Checks for response
        if (result != null) {

            // Calls back to listener
            Log.d(tag, "Result Success");
            listener.onResults((ContentInfo[]) result);
        } else {

            // Calls back to error
            listener.onError(this.errorCode, "Error: " + errorMessage);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSearchResults(params);
    }


    protected ContentInfo[] fetchSearchResults(Object... params) {

        ServerInfo server = ((SearchParamsHolder) params[0]).getServerInfo();
        // Epoch seconds plus 10800. The same string goes into st through getTimeToken and into e,
        // so the two must not be computed separately.
        long time = System.currentTimeMillis() / 1000 + 3 * 3600;
        String timeStr = String.valueOf(time);

        Object response = requestJson(UriComponentsBuilder
                .fromHttpUrl(AppConfig.mediaUrl + "/ansearchpart.php")
                .queryParam("vr", AppConfig.protocolVersion)
                .queryParam("eq", AppUtils.getDeviceId(activity))
                .queryParam("us", AppUtils.getPreference(activity, "user_id"))
                .queryParam("pw", "")
                .queryParam("lg", AppUtils.getPreference(activity, "language"))
                .queryParam("hd", "0")
                .queryParam("st", AppUtils.getTimeToken(timeStr, activity))
                .queryParam("e", timeStr)
                .queryParam("idopt", server.getId())
                .queryParam("token3", server.getUrlIp())
                .queryParam("token2", server.getUrl())
                .queryParam("partoken4", server.isCheck() ? "1" : "0"), ContentInfo[].class);

        // An empty array is non-null, so a search with no hits still reaches onResults, with zero
        // elements.
        if (response == null) return null;

        return (ContentInfo[])response;



    }


}
