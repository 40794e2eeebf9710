/*
 * Loads an array of ContentItem for the request passed to execute. fetchCards stamps the caller's
 * ApiParams with device, time and user values and sends them as query parameters to anrequests.php
 * through requestJson. onPostExecute then hands the array, or the recorded error, to CardsListener
 * on the UI thread.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.a.config.AppConfig;
import com.a.a.api.ContentItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.app.util.AppUtils;

import org.springframework.web.util.UriComponentsBuilder;

public class CardsTask extends BaseTask{
    public interface CardsListener {
        void onCardsLoaded(ContentItem[] result);
        void onCardsError(int code, String message);
    }
    public CardsListener listener;

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchCards(strings);
    }

    public CardsTask(CardsListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tag = "RetriveCardsTask";
    }

    /**
     * Expects an ApiRequest at index 0 and writes into its ApiParams in place, so the caller's
     * object carries these values afterwards.
     */
    protected ContentItem[] fetchCards(Object... strings) {
        try {
            ApiRequest requestSource = (ApiRequest) strings[0];
            ApiParams params = requestSource.getParams();
            // e and st are both derived from this one string, so the token always matches the
            // timestamp sent with it.
            String timeString = String.valueOf((System.currentTimeMillis() / 1000)+ 10800);

            params.setVr(AppConfig.protocolVersion);
            params.setEq(AppUtils.getDeviceId(activity));
            params.setE(timeString);
            params.setSt(AppUtils.getTimeToken(timeString, activity));
            params.setUs(AppUtils.getPreference(activity, "user_id"));
            params.setPw("");
            // token1 is forced to "1" except for idopt 20, 9999 and 9994, which keep the caller's
            // value; a null idopt throws here and ends in the catch below.
            if (!params.getIdopt().equals("20")&&!params.getIdopt().equals("9999")&&!params.getIdopt().equals("9994")) {
                params.setToken1("1");
            }
            params.setToken2("");
            params.setToken3("");
            params.setToken4("");
            params.setToken5("");

            String cardsUrl = AppConfig.serviceUrl + "/anrequests.php";
            UriComponentsBuilder request = UriComponentsBuilder.fromHttpUrl(cardsUrl)
                    .queryParam("vr", params.getVr())
                    .queryParam("eq", params.getEq())
                    .queryParam("e", params.getE())
                    .queryParam("st", params.getSt())
                    .queryParam("us", params.getUs())
                    .queryParam("pw", params.getPw())
                    .queryParam("token1", params.getToken1())
                    .queryParam("token2", params.getToken2())
                    .queryParam("token3", params.getToken3())
                    .queryParam("token4", params.getToken4())
                    .queryParam("token5", params.getToken5())
                    .queryParam("idopt", params.getIdopt())
                    .queryParam("lg", AppUtils.getPreference(activity, "language"));

            // When requestJson returns null it has already set errorCode and errorMessage.
            Object result = requestJson(request, ContentItem[].class);
            if (result == null) return null;

            return (ContentItem[])result;
        }catch (Exception ex){
            Log.e(tag, ex.getMessage(), ex);
            errorMessage = ex.getMessage();
            errorCode = 2;

            return null;
        }

    }

    @Override
    protected void onPostExecute(Object result){
        if (result!= null){
            Log.d(tag, "Result Success");
            listener.onCardsLoaded((ContentItem[])result);
        }
        else
        {
            // The listener receives the stored errorCode and the stored message prefixed with
            // "Error: ".
            listener.onCardsError(errorCode, "Error: " + errorMessage);
        }
    }
}
