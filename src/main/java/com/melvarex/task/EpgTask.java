/*
 * Fetches the channel program guide as XML. fetchEpg fills the caller's ApiParams and GETs
 * angetchannelsnewepg.php through requestRaw. It turns each attributed Item element into a
 * ProgramItem with its list of ChildItem entries, all held in one EpgResponse. onPostExecute
 * passes that response, or the recorded error code and message, to EpgListener on the UI thread.
 */
package com.melvarex.task;

import android.app.Activity;
import android.util.Log;

import com.device.network.IpAddressProvider;
import com.a.config.AppConfig;
import com.a.a.api.ChildItem;
import com.a.a.api.EpgResponse;
import com.a.a.api.ProgramItem;
import com.a.a.model.ApiParams;
import com.a.a.model.ApiRequest;
import com.melvarex.app.util.AppUtils;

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

public class EpgTask extends BaseTask{
    public interface EpgListener {
        void onEpgLoaded(EpgResponse programs);
        void onEpgError(int code, String message);
    }

    public EpgListener listener;
    IpAddressProvider ipProvider = IpAddressProvider.getInstance();

    @Override
    protected Object doInBackground(Object[] strings) {
        return fetchEpg(strings);
    }

    @Override
    protected void onPostExecute(Object result){
        if (result!= null){
            Log.d(tag, "Result Success");
            listener.onEpgLoaded((EpgResponse)result);
        }
        else
        {
            listener.onEpgError(errorCode, "Error: " + errorMessage);

        }
    }

    public EpgTask(EpgListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        this.tag = "RetriveLiveEpgTask";
    }

    /**
     * Expects an ApiRequest at index 0 and writes the stamped values into its ApiParams in place.
     * token1 and idopt are sent as the caller set them, while token2 through token5 are
     * overwritten.
     */
    protected EpgResponse fetchEpg(Object... strings) {
        try {
            ApiRequest requestSource = (ApiRequest) strings[0];
            ApiParams params = requestSource.getParams();
            // e and st come from this single string, so the time token matches the timestamp sent.
            String timeString = String.valueOf((System.currentTimeMillis() / 1000)+ 10800);

            params.setVr(AppConfig.protocolVersion);
            params.setEq(AppUtils.getDeviceId(activity));
            params.setE(timeString);
            params.setSt(AppUtils.getTimeToken(timeString, activity));
            params.setUs(AppUtils.getPreference(activity, "user_id"));
            params.setPw("");
            params.setToken2("0");
            params.setToken3("");
            params.setToken4("0");
            params.setToken5("0");

            String epgUrl = AppConfig.serviceUrl + "/angetchannelsnewepg.php";
            UriComponentsBuilder request = UriComponentsBuilder.fromHttpUrl(epgUrl)
                    .queryParam("vr", params.getVr())
                    .queryParam("eq", params.getEq())
                    .queryParam("e", params.getE())
                    .queryParam("st", params.getSt())
                    .queryParam("us", params.getUs())
                    .queryParam("pw", params.getPw())
                    .queryParam("token1", params.getToken1())
                    .queryParam("token2", params.getToken2())
                    .queryParam("token3", params.getToken3())
                    .queryParam("token4", params.getToken4())
                    .queryParam("token5", params.getToken5())
                    .queryParam("idopt", params.getIdopt())
                    .queryParam("lg", AppUtils.getPreference(activity, "language"))
                    .queryParam("ipe", AppUtils.encodeIp(ipProvider.getIpAddress()));

            String result = requestRaw(request);
            // requestRaw has already recorded the error when it returns null.
            if (result == null) return null;

            InputStream is = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // If the parser rejects this feature, the ParserConfigurationException is ignored and
            // parsing proceeds without it.
            try {
                // refuse DOCTYPE declarations so no external entity is ever resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder;
            Document doc;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new InputSource(is));

            // Merges adjacent text nodes so each element's text sits in a single node.
            doc.getDocumentElement().normalize();
            // Collects every Item element at any depth, in document order.
            NodeList itemList = doc.getElementsByTagName("Item");
            EpgResponse epgResponse = new EpgResponse();

            List<ProgramItem> items = new ArrayList<>();

            for (int i = 0; i < itemList.getLength(); i++) {
                ProgramItem item = new ProgramItem();
                Node itemNode = itemList.item(i);
                // Items without attributes are skipped and add nothing to the list.
                if (itemNode.hasAttributes()) {
                    // Every attribute read below must be present. getNamedItem returns null for a
                    // missing one, the getNodeValue call then throws, and the catch turns the
                    // whole response into null with errorCode 2.
                    item.setEpisodeNumber(itemNode.getAttributes().getNamedItem("EpisodeNumber").getNodeValue());
                    item.setTitle(itemNode.getAttributes().getNamedItem("title").getNodeValue());
                    item.setDescription(itemNode.getAttributes().getNamedItem("description").getNodeValue());
                    item.setText(itemNode.getAttributes().getNamedItem("text").getNodeValue());
                    item.setHDSMALLICONURL(itemNode.getAttributes().getNamedItem("HDSMALLICONURL").getNodeValue());
                    item.setShortdescriptionline1(itemNode.getAttributes().getNamedItem("shortdescriptionline1").getNodeValue());
                    item.setUrl(itemNode.getAttributes().getNamedItem("url").getNodeValue());
                    item.setStreamformat(itemNode.getAttributes().getNamedItem("streamformat").getNodeValue());
                    item.setLive(itemNode.getAttributes().getNamedItem("LIVE").getNodeValue());
                    item.setCategories(itemNode.getAttributes().getNamedItem("categories").getNodeValue());
                    item.setTimeNow(itemNode.getAttributes().getNamedItem("now").getNodeValue());

                    // Takes the Item's second child node. When the child element follows
                    // whitespace, index 0 is that whitespace text node and index 1 is the element,
                    // so this relies on the server's indentation. That element's own children are
                    // the program entries.
                    Node childItemsNode = itemNode.getChildNodes().item(1);
                    NodeList childNodes = childItemsNode.getChildNodes();

                    List<ChildItem> children = new ArrayList<>();

                    for (int j = 0; j < childNodes.getLength(); j++) {
                        ChildItem child = new ChildItem();

                        Node childNode = childNodes.item(j);
                        // Whitespace text nodes between entries carry no attributes and are
                        // skipped here.
                        if (childNode.hasAttributes()) {
                            child.setTITLE(childNode.getAttributes().getNamedItem("TITLE").getNodeValue());
                            child.setPLAYSTART(childNode.getAttributes().getNamedItem("PLAYSTART").getNodeValue());
                            // The Descriptionp attribute fills description, while the Description
                            // attribute below fills time.
                            child.setDescription(childNode.getAttributes().getNamedItem("Descriptionp").getNodeValue());
                            child.setPLAYDURATION(childNode.getAttributes().getNamedItem("PLAYDURATION").getNodeValue());
                            child.setImage(childNode.getAttributes().getNamedItem("Image").getNodeValue());
                            child.setSubtitle(childNode.getAttributes().getNamedItem("Subtitle").getNodeValue());
                            child.setTime(childNode.getAttributes().getNamedItem("Description").getNodeValue());

                            children.add(child);
                        }
                    }
                    // An Item with no attributed children still gets an empty list, never null.
                    item.setChildItems(children);
                    items.add(item);
                }
            }
            epgResponse.setItems(items);
            // XML with no Item elements yields a response with an empty list rather than null, so
            // onEpgLoaded is still called.
            return epgResponse;
        }catch (Exception ex){
            Log.e(tag, ex.getMessage(), ex);
            errorCode = 2;
            errorMessage = ex.getMessage();

            return null;
        }
    }
}
