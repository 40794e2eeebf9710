/*
 * Reports a poll's rate, signal quality and up to three option name/value pairs to the
 * angrabapos.php endpoint as a GET query, and hands the server's text reply to an
 * InternetValuesListener. doInBackground passes its parameters straight to sendInternetValues, and
 * the first of them must be a Poll. In onPostExecute, a non-null String goes to onResult, while a
 * null goes to onError with the base class's errorCode and an "Error: " prefixed message.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import org.springframework.web.util.UriComponentsBuilder;

import com.a.config.AppConfig;
import com.a.a.model.Poll;
import com.a.a.model.PollOption;
import com.melvarex.app.util.AppUtils;
import com.device.network.IpAddressProvider;

/**
 * Sends connection values to the server.
 */

public class InternetValuesTask extends BaseTask {

    public interface InternetValuesListener {

        void onResult(String val);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Receives the outcome in onPostExecute, where both branches call it without a null check, so
     * it must be set before the task finishes.
     */
    public InternetValuesListener listener;
    IpAddressProvider ipProvider = IpAddressProvider.getInstance();


    public InternetValuesTask(InternetValuesListener listener, Activity activity) {

        this.listener = listener;
        this.activity = activity;
        tag = "SetInternetValuesTask";
    }


    @Override
    protected void onPostExecute(Object result) {

        // Checks for response
        if (result != null) {


            // Calls back to listener
            Log.d(tag, "Result Success");
            // The cast holds because sendInternetValues is the only source of the result and
            // returns a String.
            listener.onResult((String) result);
        } else {

            // Calls back to error
            listener.onError(this.errorCode, "Error: " + errorMessage);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return sendInternetValues(params);
    }


    protected String sendInternetValues(Object... params) {

        Poll poll = (Poll) params[0];
        // Epoch seconds shifted three hours ahead (3 * 3600 = 10800); a clock of 1,000,000 s gives
        // 1,010,800. The same string is sent as e and fed to getTimeToken for st, so both must
        // come from this one value.
        long time = System.currentTimeMillis() / 1000 + 3 * 3600;
        String timeStr = String.valueOf(time);
        PollOption[] options = poll.getOptions();

        // Option slots are filled by position: with two options, token1/token4 and token6/token7
        // carry them and token8/token9 go out as empty strings, while options past the third are
        // not sent.
        return requestText(UriComponentsBuilder
                .fromHttpUrl(AppConfig.mediaUrl + "/angrabapos.php")
                .queryParam("vr", AppConfig.protocolVersion)
                .queryParam("eq", AppUtils.getDeviceId(activity))
                .queryParam("e", timeStr)
                .queryParam("st", AppUtils.getTimeToken(timeStr, activity))
                .queryParam("us", AppUtils.getPreference(activity, "user_id"))
                .queryParam("pw", "")
                .queryParam("ipe", ipProvider.getIpAddress())
                .queryParam("token3", "Vel")
                .queryParam("token2", poll.getRate())
                .queryParam("token5", poll.getSignalQuality())
                .queryParam("token1", options.length > 0 ? options[0].getName() : "")
                .queryParam("token4", options.length > 0 ? options[0].getValue() : "")
                .queryParam("token6", options.length > 1 ? options[1].getName() : "")
                .queryParam("token7", options.length > 1 ? options[1].getValue() : "")
                .queryParam("token8", options.length > 2 ? options[2].getName() : "")
                .queryParam("token9", options.length > 2 ? options[2].getValue() : ""));

    }

}
