/*
 * Holds the five query values of a channel request as strings, all null until set.
 */
package com.a.a.model;

public class ChannelRequest {
    private String vr;
    private String eq;
    private String st;
    private String idopt;
    private String token1;

    public String getVr() { return vr; }
    public void setVr(String vr) { this.vr = vr; }
    public String getEq() { return eq; }
    public void setEq(String eq) { this.eq = eq; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public String getIdopt() { return idopt; }
    public String getToken1() { return token1; }

    // token1: the content; idopt: its type
    public void setContentId(String value) { token1 = value; }
    /**
     * setId and setContentId both write token1, and setContentType and setTitle both write idopt.
     * Neither idopt nor token1 has a setter under its own name.
     */
    public void setId(String value) { token1 = value; }
    public void setContentType(String value) { idopt = value; }
    public void setTitle(String value) { idopt = value; }
}
