package com.a.a.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A server of the account: its id, its download url, its "host[:port]" and check "1" for the one to test. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ServerInfo {
    private String id;
    private String url;
    private String urlIp;
    private String check;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUrlIp() { return urlIp; }
    public void setUrlIp(String urlIp) { this.urlIp = urlIp; }
    public String getCheck() { return check; }
    public void setCheck(String check) { this.check = check; }

    public boolean isCheck() { return "1".equals(check); }
}
