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

    protected EpgResponse fetchEpg(Object... strings) {
        try {
            ApiRequest requestSource = (ApiRequest) strings[0];
            ApiParams params = requestSource.getParams();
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

            String cardsUrl = AppConfig.serviceUrl + "/angetchannelsnewepg.php";
            UriComponentsBuilder request = UriComponentsBuilder.fromHttpUrl(cardsUrl)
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
            if (result == null) return null;

            InputStream is = new ByteArrayInputStream(result.getBytes(StandardCharsets.UTF_8));

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // refuse DOCTYPE declarations so no external entity is ever resolved
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder;
            Document doc;
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new InputSource(is));

            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("Item");
            EpgResponse castubu = new EpgResponse();

            List<ProgramItem> items = new ArrayList<>();

            for (int i = 0; i < nList.getLength(); i++) {
                ProgramItem item = new ProgramItem();
                Node nNode = nList.item(i);
                if (nNode.hasAttributes()) {
                    item.setEpisodeNumber(nNode.getAttributes().getNamedItem("EpisodeNumber").getNodeValue());
                    item.setTitle(nNode.getAttributes().getNamedItem("title").getNodeValue());
                    item.setDescription(nNode.getAttributes().getNamedItem("description").getNodeValue());
                    item.setText(nNode.getAttributes().getNamedItem("text").getNodeValue());
                    item.setHDSMALLICONURL(nNode.getAttributes().getNamedItem("HDSMALLICONURL").getNodeValue());
                    item.setShortdescriptionline1(nNode.getAttributes().getNamedItem("shortdescriptionline1").getNodeValue());
                    item.setUrl(nNode.getAttributes().getNamedItem("url").getNodeValue());
                    item.setStreamformat(nNode.getAttributes().getNamedItem("streamformat").getNodeValue());
                    item.setLive(nNode.getAttributes().getNamedItem("LIVE").getNodeValue());
                    item.setCategories(nNode.getAttributes().getNamedItem("categories").getNodeValue());
                    item.setTimeNow(nNode.getAttributes().getNamedItem("now").getNodeValue());

                    Node i_i = nNode.getChildNodes().item(1);
                    NodeList lst = i_i.getChildNodes();

                    List<ChildItem> children = new ArrayList<>();

                    for (int j = 0; j < lst.getLength(); j++) {
                        ChildItem child = new ChildItem();

                        Node j_j = lst.item(j);
                        if (j_j.hasAttributes()) {
                            child.setTITLE(j_j.getAttributes().getNamedItem("TITLE").getNodeValue());
                            child.setPLAYSTART(j_j.getAttributes().getNamedItem("PLAYSTART").getNodeValue());
                            child.setDescription(j_j.getAttributes().getNamedItem("Descriptionp").getNodeValue());
                            child.setPLAYDURATION(j_j.getAttributes().getNamedItem("PLAYDURATION").getNodeValue());
                            child.setImage(j_j.getAttributes().getNamedItem("Image").getNodeValue());
                            child.setSubtitle(j_j.getAttributes().getNamedItem("Subtitle").getNodeValue());
                            child.setTime(j_j.getAttributes().getNamedItem("Description").getNodeValue());

                            children.add(child);
                        }
                    }
                    item.setChildItems(children);
                    items.add(item);
                }
            }
            castubu.setItems(items);
            return castubu;
        }catch (Exception ex){
            Log.e(tag, ex.getMessage(), ex);
            errorCode = 2;
            errorMessage = ex.getMessage();

            return null;
        }
    }
}
