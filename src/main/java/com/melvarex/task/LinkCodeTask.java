/*
 * Requests a link-code account from anlinkcodeget.php and delivers the resulting UserAccount to a
 * LinkCodeListener. The caller passes a DetailsHolder whose TextBundle already holds the first
 * field. fetchLinkCode writes the version, timestamp and time token into the second to fourth
 * fields, then builds the query by reading the bundle back. A null response, or a response whose
 * account is null, reaches onError with the base class's message and no prefix.
 */
package com.melvarex.task;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import org.springframework.web.util.UriComponentsBuilder;

import com.a.config.AppConfig;
import com.a.a.api.UserAccount;
import com.a.a.api.UserResponse;
import com.a.a.model.DetailsHolder;
import com.a.a.model.TextBundle;
import com.melvarex.app.util.AppUtils;

public class LinkCodeTask extends BaseTask {

    public interface LinkCodeListener {
        void onSuccess(UserAccount accounts);
        void onError(int errorCode, String errorMessage);
    }

    public LinkCodeListener listener;


    public LinkCodeTask(LinkCodeListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        tag = "RetriveCardsTask";
    }


    @Override
    protected void onPostExecute(Object result) {

        // Checks for response
        if (result != null) {

            // Calls back to listener
            Log.d(tag, "Result Success");
            listener.onSuccess((UserAccount) result);
        } else {

            // Calls back to error
            listener.onError(this.errorCode, this.errorMessage);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchLinkCode(params);
    }


    protected UserAccount fetchLinkCode(Object... params) {

        // Epoch seconds plus 10800, the same three-hour shift the other tasks use; it is stored in
        // the bundle so that e and st come from one timestamp.
        long time = System.currentTimeMillis() / 1000 + 3 * 3600;
        String timeStr = String.valueOf(time);
        TextBundle fields = ((DetailsHolder) params[0]).getDetails();

        // These fields must be set before the URL is built, because the query reads its values
        // back from the bundle.
        fields.setSecond(AppConfig.protocolVersion);
        fields.setThird(timeStr);
        fields.setFourth(AppUtils.getTimeToken(timeStr, activity));

        Object response = requestJson(UriComponentsBuilder
                .fromHttpUrl(AppConfig.mediaUrl + "/anlinkcodeget.php")
                .queryParam("vr", fields.getSecond())
                .queryParam("eq", fields.getFirst())
                .queryParam("e", fields.getThird())
                .queryParam("st", fields.getFourth())
                .queryParam("token1", Build.VERSION.SDK_INT), UserResponse.class);

        if (response == null) return null;
        // The reply is deserialized as UserResponse, and only its account part is returned.
        return ((UserResponse)response).getUsuario();


    }


}
