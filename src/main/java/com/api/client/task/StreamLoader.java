/*
 * Fetches the stream description for one content off the UI thread and passes it to a listener.
 * doInBackground takes the content id, adds it to the base request and parses the JSON reply into
 * a StreamInfo. onPostExecute then calls exactly one listener method: onResult for a non-null
 * result, or onError with the inherited errorCode and errorMessage.
 */
package com.api.client.task;

import android.app.Activity;
import android.util.Log;

import com.api.client.model.EpisodeSelection;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;
import com.melvarex.task.BaseTask;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * Asks the stream endpoint for the media URL of a content. params[0] is the SeriesInfo to play or
 * the EpisodeSelection that names it.
 */
public class StreamLoader extends BaseTask {

    public interface Listener {
        void onResult(StreamInfo response);
        void onError(int code, String message);
    }

    Listener listener;

    public StreamLoader(Listener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        tag = "StreamLoader";
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Any params[0] that is not an EpisodeSelection is cast to SeriesInfo, so only these two
        // types are accepted.
        String idContent = params[0] instanceof EpisodeSelection ? ((EpisodeSelection) params[0]).getIdContent() : ((SeriesInfo) params[0]).getIdContent();
        // The base request comes from ContentLoader.request with null as its third argument, and
        // the content id is added as the idContent query parameter.
        UriComponentsBuilder request = ContentLoader.request(activity, "/anstream.php", null).queryParam("idContent", idContent);
        return requestJson(request, StreamInfo.class);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null result is the only failure signal, so the error is reported through the inherited
        // error fields rather than through the result.
        if (result != null) {
            Log.d(tag, "Result Success");
            listener.onResult((StreamInfo) result);
        } else {
            listener.onError(errorCode, "Error: " + errorMessage);
        }
    }
}
