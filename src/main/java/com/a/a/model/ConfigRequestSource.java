package com.a.a.model;

public class ConfigRequestSource {
    private ConfigRequest request;

    public ConfigRequest getRequest() { return request; }
    public void setRequest(ConfigRequest request) { this.request = request; }

    public void setConfigRequest(ConfigRequest value) { request = value; }
}
