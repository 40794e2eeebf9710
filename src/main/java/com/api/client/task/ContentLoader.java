/*
 * Runs as a BaseTask. doInBackground builds the signed query with request and hands it to
 * requestJson to parse an ApiResponse. onPostExecute then gives the listener either that response
 * or the errorCode and errorMessage fields of BaseTask when the result is null. ApiTask calls the
 * same static request method, so both send the same common values.
 */
package com.api.client.task;

import android.app.Activity;
import android.util.Log;

import com.a.config.AppConfig;
import com.api.client.model.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melvarex.app.util.AppUtils;
import com.melvarex.task.BaseTask;

import org.springframework.web.util.UriComponentsBuilder;

import java.util.Map;

/**
 * Loads rows of cards for the newer screens from the content endpoint. params[0] is a
 * SearchRequest or an ApiRequest; its values go in the query.
 */
public class ContentLoader extends BaseTask {

    public interface Listener {
        void onResult(ApiResponse response);
        void onError(int code, String message);
    }

    Listener listener;

    public ContentLoader(Listener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        tag = "ContentLoader";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestJson(request(activity, "/ancontent.php", params[0]), ApiResponse.class);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Log.d(tag, "Result Success");
            listener.onResult((ApiResponse) result);
        } else {
            listener.onError(errorCode, "Error: " + errorMessage);
        }
    }

    // The common values of the server plus the request's non-null values (those of a nested request too).
    static UriComponentsBuilder request(Activity activity, String path, Object request) {
        // Timestamp in seconds shifted by three hours (3 * 3600 = 10800 s); for example, a clock
        // of 1000000000 s gives "1000010800". The same string is sent as e and passed to
        // getTimeToken for st, so both must come from this one value.
        String timeStr = String.valueOf(System.currentTimeMillis() / 1000 + 3 * 3600);
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(AppConfig.serviceUrl + path)
                .queryParam("vr", AppConfig.protocolVersion)
                .queryParam("eq", AppUtils.getDeviceId(activity))
                .queryParam("e", timeStr)
                .queryParam("st", AppUtils.getTimeToken(timeStr, activity))
                .queryParam("us", AppUtils.getPreference(activity, "user_id"));
        // Jackson turns the request into a map of its properties, nulls included; with a null
        // request, only the five common values are sent.
        if (request != null) addValues(builder, new ObjectMapper().convertValue(request, Map.class));
        return builder;
    }

    private static void addValues(UriComponentsBuilder builder, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // A nested object, such as an ApiRequest's SearchRequest, arrives as an inner map and
            // is flattened into the same query; null values are skipped, so unset fields add
            // nothing.
            if (entry.getValue() instanceof Map) addValues(builder, (Map<?, ?>) entry.getValue());
            else if (entry.getValue() != null) builder.queryParam(entry.getKey().toString(), entry.getValue());
        }
    }
}
