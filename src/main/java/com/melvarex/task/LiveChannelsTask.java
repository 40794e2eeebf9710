/*
 * Fetches the live channel listing as XML from angetchannels.php and turns it into an EpgResponse
 * for a LiveChannelsListener. fetchLiveChannels fills the ApiParams carried by the caller's
 * ApiRequest with version, device id, timestamp, time token, the stored user id and fixed token
 * defaults. It keeps the caller's token1 and option id and adds the stored language and the
 * encoded IP. The raw text is parsed as DOM: each Item element with attributes becomes a
 * ProgramItem, and each child of it with attributes becomes a ChildItem. Any exception yields null
 * with errorCode 2, which onPostExecute forwards to onError.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.springframework.web.util.UriComponentsBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.a.config.AppConfig;
import com.a.a.api.ChildItem;
import com.a.a.api.EpgResponse;
import com.a.a.api.ProgramItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.app.util.AppUtils;
import com.device.network.IpAddressProvider;

public class LiveChannelsTask extends BaseTask {

    public interface LiveChannelsListener {

        void onSuccess(EpgResponse channels);

        void onError(int errorCode, String errorMessage);
    }

    public LiveChannelsListener listener;
    IpAddressProvider ipProvider = IpAddressProvider.getInstance();


    public LiveChannelsTask(LiveChannelsListener listener, Activity activity) {

        this.listener = listener;
        this.activity = activity;
        tag = "RetriveLiveTask";
    }


    @Override
    protected void onPostExecute(Object result) {

        // Checks for response
        if (result != null) {

            // Calls back to listener
            Log.d(tag, "Result Success");
            listener.onSuccess((EpgResponse) result);
        } else {

            // Calls back to error
            listener.onError(this.errorCode, "Error: " + errorMessage);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return fetchLiveChannels(params);
    }


    protected EpgResponse fetchLiveChannels(Object... params) {

        // One try spans the cast, request, parsing and mapping, so a wrong parameter type and a
        // malformed document both end as error code 2.
        try {

            // Builds raw response from rest
            ApiParams apiParams = ((ApiRequest) params[0]).getParams();
            // Epoch seconds shifted by 3 * 3600 = 10800; for example 1,000,000 becomes 1,010,800.
            // That value is sent as e and also signed into st.
            long time = System.currentTimeMillis() / 1000 + 3 * 3600;
            String timeStr = String.valueOf(time);

            apiParams.setVersion(AppConfig.protocolVersion);
            apiParams.setDeviceId(AppUtils.getDeviceId(activity));
            apiParams.setTimestamp(timeStr);
            apiParams.setSignature(AppUtils.getTimeToken(timeStr, activity));
            apiParams.setUser(AppUtils.getPreference(activity, "user_id"));
            apiParams.setPassword("");
            // token2, token4 and token5 are forced to "0" and token3 to empty, overriding whatever
            // the caller set; token1 and the option id are left as supplied.
            apiParams.setToken2("0");
            apiParams.setToken3("");
            apiParams.setToken4("0");
            apiParams.setToken5("0");

            String response = requestRaw(UriComponentsBuilder
                    .fromHttpUrl(AppConfig.mediaUrl + "/angetchannels.php")
                    .queryParam("vr", apiParams.getVersion())
                    .queryParam("eq", apiParams.getDeviceId())
                    .queryParam("e", apiParams.getTimestamp())
                    .queryParam("st", apiParams.getSignature())
                    .queryParam("us", apiParams.getUser())
                    .queryParam("pw", apiParams.getPassword())
                    .queryParam("token1", apiParams.getToken1())
                    .queryParam("token2", apiParams.getToken2())
                    .queryParam("token3", apiParams.getToken3())
                    .queryParam("token4", apiParams.getToken4())
                    .queryParam("token5", apiParams.getToken5())
                    .queryParam("idopt", apiParams.getOptionId())
                    .queryParam("lg", AppUtils.getPreference(activity, "language"))
                    .queryParam("ipe", AppUtils.encodeIp(ipProvider.getIpAddress())));

            // A null body is returned without setting errorCode here, so the listener gets
            // whatever errorCode and errorMessage the base request left behind.
            if (response == null) return null;

            // The string is turned back into UTF-8 bytes because the DOM parser reads from a
            // stream.
            InputStream is = new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8));
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Refuses DOCTYPE declarations where the parser supports it
            try {
                // A parser that does not know this feature throws ParserConfigurationException,
                // which is ignored, so parsing still goes ahead with the factory defaults.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(is));
            // normalize merges adjacent text nodes across the whole tree before it is walked.
            doc.getDocumentElement().normalize();

            // getElementsByTagName matches Item elements at any depth, in document order, so
            // nested Items are listed as well.
            NodeList baseitemList = doc.getElementsByTagName("Item");

            EpgResponse epgResponse = new EpgResponse();


            List<ProgramItem> programItems = new ArrayList<ProgramItem>();


            for (int i = 0; i < baseitemList.getLength(); i++) {

                ProgramItem pitem = new ProgramItem();
                Node programNode = baseitemList.item(i);

                // An Item without attributes is skipped and adds nothing to the result.
                if (programNode.hasAttributes()) {

                    // All nine attributes are read. getNamedItem returns null for an absent one,
                    // so the chained getNodeValue throws and the catch turns the whole response
                    // into an error.
                    pitem.setEpisodeNumber(programNode.getAttributes().getNamedItem("EpisodeNumber").getNodeValue());
                    pitem.setTitle(programNode.getAttributes().getNamedItem("title").getNodeValue());
                    pitem.setDescription(programNode.getAttributes().getNamedItem("description").getNodeValue());
                    pitem.setText(programNode.getAttributes().getNamedItem("text").getNodeValue());
                    pitem.setHDSMALLICONURL(programNode.getAttributes().getNamedItem("HDSMALLICONURL").getNodeValue());
                    pitem.setShortdescriptionline1(programNode.getAttributes().getNamedItem("shortdescriptionline1").getNodeValue());
                    pitem.setUrl(programNode.getAttributes().getNamedItem("url").getNodeValue());
                    pitem.setStreamformat(programNode.getAttributes().getNamedItem("streamformat").getNodeValue());
                    pitem.setLive(programNode.getAttributes().getNamedItem("Live").getNodeValue());


                    // getChildNodes returns text and whitespace nodes as well as elements. The
                    // hasAttributes check below keeps only nodes with attributes, whatever their
                    // element name.
                    NodeList baseinfoItemList = programNode.getChildNodes();
                    List<ChildItem> childItems = new ArrayList<ChildItem>();

                    for (int j = 0; j < baseinfoItemList.getLength(); j++) {

                        ChildItem citem = new ChildItem();

                        Node itemInfoNode = baseinfoItemList.item(j);
                        if (itemInfoNode.hasAttributes()) {
                            citem.setTITLE(itemInfoNode.getAttributes().getNamedItem("TITLE").getNodeValue());
                            citem.setPLAYSTART(itemInfoNode.getAttributes().getNamedItem("PLAYSTART").getNodeValue());
                            // As with the parent, a missing TITLE, PLAYSTART or Description
                            // attribute aborts the whole parse into the catch.
                            citem.setDescription(itemInfoNode.getAttributes().getNamedItem("Description").getNodeValue());

                            childItems.add(citem);
                        }
                    }

                    // The child list is set even when empty, so an item with no qualifying
                    // children carries an empty list rather than none.
                    pitem.setChildItems(childItems);
                    programItems.add(pitem);

                }


            }

            // With no matching Item elements, the response is still non-null with an empty list,
            // so onSuccess is called rather than onError.
            epgResponse.setItems(programItems);


            return epgResponse;




        } catch (Exception e) {
            Log.e(tag, e.getMessage(), e);
            // Code 2 marks failures raised inside this method; onPostExecute adds the "Error: "
            // prefix to the exception message.
            this.errorCode = 2;
            this.errorMessage = e.getMessage();
            return null;
        }
    }

}
