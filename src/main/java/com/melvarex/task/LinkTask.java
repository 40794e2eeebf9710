package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.device.network.NetworkInfo2;
import com.a.config.AppConfig;
import com.a.a.api.LinkItem;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.app.util.AppUtils;

import org.b.e.b.d;

public class LinkTask  extends BaseTask{
    public interface LinkListener {
        void onLinksLoaded(LinkItem[] result);
        void onLinksError(int code, String message);
    }
    public LinkListener listener;
    NetworkInfo2 helper = NetworkInfo2.getInstance();

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchLinks(strings);
    }

    protected LinkItem[] fetchLinks(Object... strings) {
        LinkRequestSource requestSource = (LinkRequestSource) strings[0];
        ChannelRequest params = requestSource.getRequest();
        params.setVr(AppConfig.baseUrl);
        params.setEq(AppUtils.getDeviceId(activity));

        String timeString = String.valueOf((System.currentTimeMillis() / 1000)+ 10800);
        String token = AppUtils.getTimeToken(timeString, activity);
        params.setSt(token);

        String linkUrl = "https://service.example/angetlinkfilev2.php";
        d request = d.a(linkUrl)
                .a("vr", params.getVr())
                .a("eq", params.getEq())
                .a("us", AppUtils.getPreference(activity, "user_id"))
                .a("pw", "")
                .a("e", timeString)
                .a("st", params.getSt())
                .a("idopt", params.getIdopt())
                .a("ipe", AppUtils.encodeIp(helper.getIpAddress()))
                .a("token1", params.getToken1())
                .a("lg", AppUtils.getPreference(activity, "language"));
        final Object result = requestJson(request, LinkItem[].class);
        if (result == null) return null;

        return ((LinkItem[]) result);
    }

    @Override
    protected void onPostExecute(Object result){
        if (result!= null){
            Log.d(tag, "Result Success");
            listener.onLinksLoaded((LinkItem[])result);
        }
        else
        {
            listener.onLinksError(errorCode, "Error: " + errorMessage);
        }
    }

    public LinkTask(LinkListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tag = "RetriveCardsTask";
    }
}
