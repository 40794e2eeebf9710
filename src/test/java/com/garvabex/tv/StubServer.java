// Starts the content server's stand-in (stubs.ContentServer) in-process on a free port of 127.0.0.1
// and points AppConfig's hosts and update servers at it. Use it as a JUnit rule:
// "@Rule public StubServer stub = new StubServer();" (stub.server is the running stand-in), or call start()/stop().
package com.garvabex.tv;

import com.a.config.AppConfig;

import org.junit.rules.ExternalResource;

import stubs.ContentServer;

public class StubServer extends ExternalResource {

    public ContentServer server;

    public ContentServer start() throws Exception {
        server = new ContentServer(0);
        AppConfig.serviceUrl = server.getBaseUrl();
        AppConfig.mediaUrl = server.getBaseUrl();
        AppConfig.updaterUrls = new String[]{server.getBaseUrl() + "/updater.php"};
        return server;
    }

    public void stop() {
        if (server != null) server.stop();
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }
}
