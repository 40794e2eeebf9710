/*
 * Requests the user configuration from anautentica.php and delivers the parsed UserResponse, or
 * the recorded error code and message, to ConfigListener on the UI thread.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.device.network.IpAddressProvider;
import com.a.config.AppConfig;
import com.a.a.api.UserResponse;
import com.a.a.model.ConfigRequest;
import com.a.a.model.ConfigRequestSource;
import com.melvarex.app.util.AppUtils;

import org.springframework.web.util.UriComponentsBuilder;

public class ConfigTask extends BaseTask{
    public interface ConfigListener {
        void onConfigLoaded(UserResponse result);
        void onConfigError(int code, String message);
    }
    public ConfigListener listener;
    /**
     * Singleton fetched once per task; its current address is encoded into the ipe parameter.
     */
    IpAddressProvider ipProvider = IpAddressProvider.getInstance();

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchConfig(strings);
    }

    @Override
    protected void onPostExecute(Object result){
        if (result!= null){
            Log.d(tag, "Result Success");
            listener.onConfigLoaded((UserResponse)result);
        }
        else
        {
            listener.onConfigError(errorCode, "Error: " + errorMessage);

        }
    }

    public ConfigTask(ConfigListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tag = "RetriveConfigTask";
    }

    /**
     * Expects a ConfigRequestSource at index 0; only its vap value comes from the caller, and
     * every other parameter is set here. There is no local catch, so an exception raised while
     * building the request leaves doInBackground instead of becoming an error code.
     */
    protected UserResponse fetchConfig(Object... strings) {
        // e and st are computed from this same string, so the token matches the timestamp.
        String timeString = String.valueOf((System.currentTimeMillis() / 1000)+ 10800);
        ConfigRequestSource requestSource = (ConfigRequestSource) strings[0];
        ConfigRequest params = requestSource.getRequest();
        String configUrl = AppConfig.serviceUrl + "/anautentica.php";
        UriComponentsBuilder request = UriComponentsBuilder.fromHttpUrl(configUrl)
                .queryParam("vr", AppConfig.protocolVersion)
                .queryParam("eq", AppUtils.getDeviceId(activity))
                .queryParam("lg", AppUtils.getPreference(activity, "language"))
                .queryParam("hd", "0")
                .queryParam("st", AppUtils.getTimeToken(timeString, activity))
                .queryParam("e", timeString)
                .queryParam("mod", AppUtils.getModel()+"_"+AppUtils.getManufacturer())
                .queryParam("ipe", AppUtils.encodeIp(ipProvider.getIpAddress()))
                .queryParam("vap", params.getVap());
        // Failures inside requestJson are recorded in errorCode and errorMessage and surface here
        // as null.
        final Object result = requestJson(request, UserResponse.class);
        if (result == null) return null;
        return (UserResponse)result;
    }
}
