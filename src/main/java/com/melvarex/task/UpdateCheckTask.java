/*
 * Checks whether a newer build of a package is offered. checkForUpdate queries each configured
 * updater URL in turn until one returns a JSON array. It then returns the url of the first entry
 * whose package matches and whose ver is above the installed version code. onPostExecute passes a
 * non-null result to onUpdateAvailable and null to onUpdateError.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.a.config.AppConfig;
import com.a.a.model.DetailsHolder;
import com.a.a.model.TextBundle;
import com.melvarex.app.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.springframework.web.util.UriComponentsBuilder;
import org.json.JSONArray;

public class UpdateCheckTask extends BaseTask{
    public interface UpdateListener {
        void onUpdateAvailable(String updateUrl);
        void onUpdateError(String message);
    }
    UpdateListener listener;

    @Override
    protected Object doInBackground(Object[] strings) {
        return checkForUpdate(strings);
    }

    public UpdateCheckTask(UpdateListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tag = "CheckUpdateTask";
    }

    /**
     * Arguments at indices 0 to 2 are the package name, the version code as a decimal string and a
     * DetailsHolder. The holder's TextBundle receives version, timestamp and token, and its first
     * value is sent as eq unchanged.
     */
    protected String checkForUpdate(Object... strings) {
        String result = "";
        try {
            String packageName = (String) strings[0];
            int versionCode = Integer.parseInt((String) strings[1]);
            String timeString = String.valueOf(System.currentTimeMillis() / 1000 + 10800);

            DetailsHolder requestSource = (DetailsHolder) strings[2];

            TextBundle params = requestSource.getDetails();
            params.setSecond(AppConfig.protocolVersion);
            params.setThird(timeString);
            params.setFourth(AppUtils.getTimeToken(timeString, activity));

            int pos = 0;
            JSONArray updates = null;
            String[] updaters = AppConfig.updaterUrls;
            // try each update server in turn until one answers
            for (; pos < updaters.length; pos++) {
                // Only the connect timeout is set, at 3000 ms. A failing server records its
                // message in errorMessage, and the loop moves on to the next URL.
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(updaters[pos])
                            .queryParam("vr", params.getSecond())
                            .queryParam("eq", params.getFirst())
                            .queryParam("e", params.getThird())
                            .queryParam("st", params.getFourth());
                    URL url = new URL(builder.build().encode().toUri().toString());
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(3000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Only the first line of the response is parsed as the JSON array.
                    String line = reader.readLine();
                    reader.close();
                    updates = new JSONArray(line);
                    break;
                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                }
            }
            // When every server fails, the null result carries the last server's error message to
            // onUpdateError.
            if (updates == null)
                return null;

            for (int i = 0; i < updates.length(); i++) {
                String pn = updates.getJSONObject(i).getString("package");
                int vn = Integer.parseInt(updates.getJSONObject(i).getString("ver"));
                // For example, with installed version 41, an entry with ver "42" returns its url,
                // while one with "41" is passed over.
                if ((packageName.equals(pn) && (vn > versionCode)))
                    return updates.getJSONObject(i).getString("url");
            }

        }catch (Exception ex){
            // A malformed entry or a non-numeric ver ends the whole check with null and the
            // exception message.
            Log.e(tag, ex.getMessage(), ex);
            errorMessage = ex.getMessage();
            result = null;
        }
        // If no entry matches, the initial value of result is returned; it is not null, so
        // onPostExecute sends it to onUpdateAvailable.
        return result;
    }

    @Override
    protected void onPostExecute(Object result){
        if (result!= null){
            Log.d(tag, "Result Success");
            listener.onUpdateAvailable((String)result);
        }
        else
        {
            listener.onUpdateError("Error: " + errorMessage);

        }
    }
}
