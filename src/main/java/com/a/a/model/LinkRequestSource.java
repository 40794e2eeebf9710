/*
 * Holds one ChannelRequest. setRequest, setChannelRequest and setChannel all write the same field,
 * so the last call wins.
 */
package com.a.a.model;

public class LinkRequestSource {
    private ChannelRequest request;

    public ChannelRequest getRequest() { return request; }
    public void setRequest(ChannelRequest request) { this.request = request; }

    public void setChannelRequest(ChannelRequest value) { request = value; }
    public void setChannel(ChannelRequest value) { request = value; }
}
