package com.garvabex.tv.playback;

/**
 * A delayed trailer start. It holds the trailer url; the screen that posts it writes run.
 */
public abstract class TrailerTask implements Runnable {

    protected String url;

    public TrailerTask(String url) {
        this.url = url;
    }
}
