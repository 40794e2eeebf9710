/*
 * Sends caller-supplied token values to angrabapos.php and returns the server's text reply to a
 * ValuesListener. sendValues fills the ApiParams from the caller's ApiRequest with version, device
 * id, timestamp, time token, the stored user id and an empty pw. It keeps the caller's token1 to
 * token5 and option id, except that a token3 of "inicio" is moved into the option id. Unlike
 * LiveChannelsTask, the IP goes out as ipe without encoding. A null reply reaches onError with an
 * "Error: " prefix.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import org.springframework.web.util.UriComponentsBuilder;

import com.a.config.AppConfig;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.app.util.AppUtils;
import com.device.network.IpAddressProvider;

public class SetValuesTask extends BaseTask {

    public interface ValuesListener {

        void onResult(String val);

        void onError(int errorCode, String errorMessage);
    }

    public ValuesListener listener;

    IpAddressProvider ipProvider = IpAddressProvider.getInstance();


    public SetValuesTask(ValuesListener listener, Activity activity) {

        this.listener = listener;
        this.activity = activity;
        tag = "SetValuesTask";
    }


    @Override
    protected void onPostExecute(Object result) {

        // Checks for response
        if (result != null) {


            // Calls back to listener
            Log.d(tag, "Result Success");
            listener.onResult((String) result);
        } else {

            // Calls back to error
            listener.onError(this.errorCode, "Error: " + errorMessage);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return sendValues(params);
    }


    protected String sendValues(Object... params) {

        ApiParams apiParams = ((ApiRequest) params[0]).getParams();
        // Epoch seconds plus 10800; for example 1,000,000 becomes 1,010,800, which is written into
        // the params as the timestamp and signed into the signature.
        long time = System.currentTimeMillis() / 1000 + 3 * 3600;
        String timeStr = String.valueOf(time);

        apiParams.setVersion(AppConfig.protocolVersion);
        apiParams.setDeviceId(AppUtils.getDeviceId(activity));
        apiParams.setTimestamp(timeStr);
        apiParams.setSignature(AppUtils.getTimeToken(timeStr, activity));
        apiParams.setUser(AppUtils.getPreference(activity, "user_id"));
        apiParams.setPassword("");

        // The "inicio" action is sent as the option id instead of token3
        switch (apiParams.getToken3()) {

            // Example: a token3 of "inicio" with option id "7" leaves idopt as "inicio" and token3
            // as "", while any other token3 leaves both fields as the caller set them. Because
            // there is only one case, no break is needed.
            case "inicio":
                apiParams.setOptionId(apiParams.getToken3());
                apiParams.setToken3("");
        }

        // Same endpoint as InternetValuesTask. token1, token2, token4 and token5 go out exactly as
        // the caller left them in the params, since nothing above overwrites them.
        return requestText(UriComponentsBuilder
                .fromHttpUrl(AppConfig.mediaUrl + "/angrabapos.php")
                .queryParam("vr", apiParams.getVersion())
                .queryParam("eq", apiParams.getDeviceId())
                .queryParam("e", apiParams.getTimestamp())
                .queryParam("st", apiParams.getSignature())
                .queryParam("us", apiParams.getUser())
                .queryParam("pw", apiParams.getPassword())
                .queryParam("token1", apiParams.getToken1())
                .queryParam("token2", apiParams.getToken2())
                .queryParam("token3", apiParams.getToken3())
                .queryParam("token4", apiParams.getToken4())
                .queryParam("token5", apiParams.getToken5())
                .queryParam("idopt", apiParams.getOptionId())
                .queryParam("ipe", ipProvider.getIpAddress()));

    }

}
