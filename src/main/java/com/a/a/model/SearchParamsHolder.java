/*
 * Wraps one ServerInfo, which is null until setServerInfo is called.
 */
package com.a.a.model;

public class SearchParamsHolder {
    private ServerInfo serverInfo;

    public ServerInfo getServerInfo() { return serverInfo; }
    public void setServerInfo(ServerInfo serverInfo) { this.serverInfo = serverInfo; }
}
