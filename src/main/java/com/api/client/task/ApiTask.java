package com.api.client.task;

import android.app.Activity;
import android.util.Log;

import com.melvarex.task.BaseTask;

/**
 * Posts a report (an ApiRequest holding a SearchRequest, e.g. the playback position) to the
 * report endpoint and passes the text reply on.
 */
public class ApiTask extends BaseTask {

    public interface Callback {
        void onSuccess(String response);
        void onError(int code, String message);
    }

    Callback callback;

    public ApiTask(Callback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        tag = "ApiTask";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestText(ContentLoader.request(activity, "/anreport.php", params[0]));
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null) {
            Log.d(tag, "Result Success");
            callback.onSuccess((String) result);
        } else {
            callback.onError(errorCode, "Error: " + errorMessage);
        }
    }
}
