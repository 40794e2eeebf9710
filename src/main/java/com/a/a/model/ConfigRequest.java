package com.a.a.model;

public class ConfigRequest {
    private String vap;

    public String getVap() { return vap; }

    // the app version is sent as vap
    public void setVersionName(String value) { vap = value; }
}
