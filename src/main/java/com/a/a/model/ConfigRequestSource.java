/*
 * Holds one ConfigRequest, written only through setConfigRequest.
 */
package com.a.a.model;

public class ConfigRequestSource {
    private ConfigRequest request;

    public ConfigRequest getRequest() { return request; }

    public void setConfigRequest(ConfigRequest value) { request = value; }
}
