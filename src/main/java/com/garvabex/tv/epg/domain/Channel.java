/*
 * Holds one guide channel: identity and stream fields fixed by the constructor, an event list that
 * grows through addEvent, and previous and next links set after construction.
 * EpgEvent.getCurrentEvent reads the same list through getEvents, so its first and last fallback
 * depends on events being added in time order.
 */
package com.garvabex.tv.epg.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide row: one live channel with its events in feed order. Channels are linked into a ring by
 * SampleEpgLoader.
 */
public class Channel {

    private final String logoUrl;
    private final String name;
    private final int index;
    private final String id;
    private final String streamUrl;
    private final String streamType;
    /**
     * Null until set; unlike the other fields, the links are not fixed at construction.
     */
    private Channel previousChannel;
    private Channel nextChannel;
    /**
     * Kept in addEvent order; nothing sorts it.
     */
    private final List<EpgEvent> events = new ArrayList<>();

    public Channel(String logoUrl, String name, int index, String id, String categories,
                   String imageUrl, String streamUrl, String streamType) {
        this.logoUrl = logoUrl;
        this.name = name;
        this.index = index;
        this.id = id;
        this.streamUrl = streamUrl;
        this.streamType = streamType;
    }

    public void addEvent(EpgEvent event) {
        events.add(event);
    }

    /**
     * Returns the field itself, not a copy, so callers share later additions.
     */
    public List<EpgEvent> getEvents() {
        return events;
    }

    public Channel getPreviousChannel() {
        return previousChannel;
    }

    public void setPreviousChannel(Channel previousChannel) {
        this.previousChannel = previousChannel;
    }

    public Channel getNextChannel() {
        return nextChannel;
    }

    public void setNextChannel(Channel nextChannel) {
        this.nextChannel = nextChannel;
    }

    public int getIndex() {
        return index;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getStreamType() {
        return streamType;
    }
}
