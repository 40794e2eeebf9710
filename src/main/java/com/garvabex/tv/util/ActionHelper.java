package com.garvabex.tv.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.api.client.model.SeriesInfo;
import com.api.client.request.ApiRequest;
import com.api.client.request.SearchRequest;
import com.api.client.task.ApiTask;
import com.garvabex.tv.view.CommonActivity;

public class ActionHelper {

    /**
     * The extra option (action 2) of the series and film screens: sends the item to the server as
     * a favourite ("Fav"), as the older detail screens do. A failure shows the error dialog.
     */
    public static void perform(SeriesInfo item, final Activity activity) {
        SearchRequest request = new SearchRequest();
        request.setAction("Fav");
        request.setContentId(item.getIdContent());
        request.setUserToken(((CommonActivity) activity).userToken);
        ApiRequest body = new ApiRequest();
        body.setRequest(request);
        new ApiTask(new ApiTask.Callback() {
            @Override
            public void onSuccess(String response) {
                Log.d("ActionHelper", response);
            }

            @Override
            public void onError(int code, String error) {
                ((CommonActivity) activity).showError(code, error);
            }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, body);
    }
}
