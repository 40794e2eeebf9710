// JUnit rule "@Rule public StubServer stub = new StubServer();": runs the content server stand-in
// stubs.ContentServer in-process on a free 127.0.0.1 port (stub.server) and points AppConfig's hosts, updaters and guide poster at it.
// StubServer.await(ref) idles the main looper until an AsyncTask callback has set ref (at most 10 s) and returns it.
package com.garvabex.tv;

import com.a.config.AppConfig;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.concurrent.atomic.AtomicReference;

import stubs.ContentServer;

import static org.robolectric.Shadows.shadowOf;

public class StubServer extends ExternalResource {

    public ContentServer server;

    public void stop() {
        if (server != null) server.stop();
    }

    @Override
    protected void before() throws Throwable {
        server = new ContentServer(0);
        AppConfig.serviceUrl = server.getBaseUrl();
        AppConfig.mediaUrl = server.getBaseUrl();
        AppConfig.updaterUrls = new String[]{server.getBaseUrl() + "/updater.php"};
        AppConfig.epgDefaultPoster = server.getBaseUrl() + "/img/epgdefault.png";
    }

    @Override
    protected void after() {
        stop();
    }

    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }
}
