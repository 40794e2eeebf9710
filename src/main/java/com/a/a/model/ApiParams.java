/*
 * Every field is a string with no default, so an unset value reads null. The short-named accessors
 * and the long-named aliases read and write the same fields, so the last setter called wins
 * whichever name it used. The idopt, token1 and token3 fields each accept several alias setters,
 * while token2, token4 and token5 are reached only through their short names.
 */
package com.a.a.model;

/**
 * Query values of the content server. The tasks read them under two sets of names and the screens
 * set them under the names of what they mean; each name maps to one field.
 */
public class ApiParams {
    private String vr;
    private String eq;
    private String e;
    private String st;
    private String us;
    private String pw;
    private String token1;
    private String token2;
    private String token3;
    private String token4;
    private String token5;
    private String idopt;

    public String getVr() { return vr; }
    public void setVr(String vr) { this.vr = vr; }
    public String getEq() { return eq; }
    public void setEq(String eq) { this.eq = eq; }
    public String getE() { return e; }
    public void setE(String e) { this.e = e; }
    public String getSt() { return st; }
    public void setSt(String st) { this.st = st; }
    public String getUs() { return us; }
    public void setUs(String us) { this.us = us; }
    public String getPw() { return pw; }
    public void setPw(String pw) { this.pw = pw; }
    public String getToken1() { return token1; }
    public void setToken1(String token1) { this.token1 = token1; }
    public String getToken2() { return token2; }
    public void setToken2(String token2) { this.token2 = token2; }
    public String getToken3() { return token3; }
    public void setToken3(String token3) { this.token3 = token3; }
    public String getToken4() { return token4; }
    public void setToken4(String token4) { this.token4 = token4; }
    public String getToken5() { return token5; }
    public void setToken5(String token5) { this.token5 = token5; }
    /**
     * There is no setIdopt; idopt is written only through the alias setters below, from
     * setOptionId to setLimit.
     */
    public String getIdopt() { return idopt; }

    /**
     * Long-name aliases: getVersion returns vr, getDeviceId returns eq, getTimestamp returns e,
     * getSignature returns st, getUser returns us, and getPassword returns pw. Setting through
     * either name overwrites the same field.
     */
    public String getVersion() { return vr; }
    public void setVersion(String value) { vr = value; }
    public String getDeviceId() { return eq; }
    public void setDeviceId(String value) { eq = value; }
    public String getTimestamp() { return e; }
    public void setTimestamp(String value) { e = value; }
    public String getSignature() { return st; }
    public void setSignature(String value) { st = value; }
    public String getUser() { return us; }
    public void setUser(String value) { us = value; }
    public String getPassword() { return pw; }
    public void setPassword(String value) { pw = value; }
    public String getOptionId() { return idopt; }
    public void setOptionId(String value) { idopt = value; }

    // idopt: the kind of content or request
    public void setContentType(String value) { idopt = value; }
    /**
     * setContentType through setLimit all overwrite idopt, so two calls on one object keep only
     * the later value; for example, setType("4") then setLimit("20") leaves idopt as "20".
     */
    public void setRequestType(String value) { idopt = value; }
    public void setType(String value) { idopt = value; }
    public void setCategoryId(String value) { idopt = value; }
    public void setChannelEpgId(String value) { idopt = value; }
    public void setValue(String value) { idopt = value; }
    public void setLimit(String value) { idopt = value; }

    // token1: the item the request is about
    public void setContentId(String value) { token1 = value; }
    /**
     * setContentId, setChannelId, setEpgId and setToken all overwrite token1, the same field that
     * setToken1 writes.
     */
    public void setChannelId(String value) { token1 = value; }
    public void setEpgId(String value) { token1 = value; }
    public void setToken(String value) { token1 = value; }

    // token3: the action to record
    public void setAction(String value) { token3 = value; }
    /**
     * setAction, setEvent and setOperation all overwrite token3, the same field that setToken3
     * writes.
     */
    public void setEvent(String value) { token3 = value; }
    public void setOperation(String value) { token3 = value; }
}
