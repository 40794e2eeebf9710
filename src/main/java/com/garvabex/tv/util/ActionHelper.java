package com.garvabex.tv.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.api.client.model.SeriesInfo;
import com.garvabex.tv.R;
import com.garvabex.tv.view.CommonActivity;
import com.melvarex.task.SetValuesTask;

public class ActionHelper {

    /**
     * The extra option (action 2) of the series and film screens: toggles the item as a favourite
     * on the server ("Fav"), as the older detail screens do, and says which way it went. A failure
     * shows the error dialog.
     */
    public static void perform(SeriesInfo item, final Activity activity) {
        ApiParams params = new ApiParams();
        params.setAction("Fav");
        params.setContentId(item.getIdContent());
        ApiRequest request = new ApiRequest();
        request.setParams(params);
        new SetValuesTask(new SetValuesTask.ValuesListener() {
            @Override
            public void onResult(String result) {
                Toast.makeText(activity, result.trim().equals("1") ? R.string.favourite_added : R.string.favourite_removed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                ((CommonActivity) activity).showError(errorCode, errorMessage);
            }
        }, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}
