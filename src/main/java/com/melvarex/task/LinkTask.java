/*
 * Retrieves the playable links for a channel from angetlinkfilev2.php and hands the LinkItem
 * array, or the recorded error code and message, to LinkListener on the UI thread.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.device.network.IpAddressProvider;
import com.a.config.AppConfig;
import com.a.a.api.LinkItem;
import com.a.a.model.ChannelRequest;
import com.a.a.model.LinkRequestSource;
import com.melvarex.app.util.AppUtils;

import org.springframework.web.util.UriComponentsBuilder;

public class LinkTask  extends BaseTask{
    public interface LinkListener {
        void onLinksLoaded(LinkItem[] result);
        void onLinksError(int code, String message);
    }
    public LinkListener listener;
    IpAddressProvider ipProvider = IpAddressProvider.getInstance();

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchLinks(strings);
    }

    /**
     * Expects a LinkRequestSource at index 0. Version, device id and time token are written into
     * its ChannelRequest. User id, the empty pw, the timestamp and the encoded IP go straight into
     * the query. idopt and token1 are sent as the caller set them.
     */
    protected LinkItem[] fetchLinks(Object... strings) {
        LinkRequestSource requestSource = (LinkRequestSource) strings[0];
        ChannelRequest params = requestSource.getRequest();
        params.setVr(AppConfig.protocolVersion);
        params.setEq(AppUtils.getDeviceId(activity));

        // The timestamp and its token come from one string, so e and st stay consistent.
        String timeString = String.valueOf((System.currentTimeMillis() / 1000)+ 10800);
        String token = AppUtils.getTimeToken(timeString, activity);
        params.setSt(token);

        String linkUrl = AppConfig.serviceUrl + "/angetlinkfilev2.php";
        UriComponentsBuilder request = UriComponentsBuilder.fromHttpUrl(linkUrl)
                .queryParam("vr", params.getVr())
                .queryParam("eq", params.getEq())
                .queryParam("us", AppUtils.getPreference(activity, "user_id"))
                .queryParam("pw", "")
                .queryParam("e", timeString)
                .queryParam("st", params.getSt())
                .queryParam("idopt", params.getIdopt())
                .queryParam("ipe", AppUtils.encodeIp(ipProvider.getIpAddress()))
                .queryParam("token1", params.getToken1())
                .queryParam("lg", AppUtils.getPreference(activity, "language"));
        // A null here means requestJson already recorded errorCode and errorMessage. This method
        // has no catch of its own, so exceptions raised before the request are not converted.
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
