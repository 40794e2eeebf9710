/*
 * Models one timed programme and finds which programme of its channel is on now. getCurrentEvent
 * walks the owning channel's event list, shared through Channel.getEvents, and checks each
 * start-inclusive, end-exclusive range against EPG.getNow().
 */
package com.garvabex.tv.epg.domain;

import com.garvabex.tv.epg.EPG;

import java.util.List;

/**
 * One programme of a channel, with start and end in ms.
 */
public class EpgEvent {

    private final Channel channel;
    private final long start;
    private final long end;
    private final String title;
    private final String description;
    private final String posterUrl;
    private final String subtitle;
    private final String programTime;
    private EpgEvent previousEvent;
    private EpgEvent nextEvent;

    public EpgEvent(Channel channel, long start, long end, String title, String description,
                    String posterUrl, String subtitle, String programTime) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.subtitle = subtitle;
        this.programTime = programTime;
    }

    /**
     * The event of the same channel that runs now (start <= now < end). Never null: before the
     * first event it gives the first, after the last the last.
     */
    public EpgEvent getCurrentEvent() {
        long now = EPG.getNow();
        // The list must hold at least one event, because the fallback below reads index 0 and size
        // - 1.
        List<EpgEvent> events = channel.getEvents();
        for (EpgEvent event : events) {
            // End is exclusive: with events 1000–2000 and 2000–3000, now = 2000 matches the
            // second.
            if (event.start <= now && now < event.end) {
                return event;
            }
        }
        // Reached when no range contains now. A now before the first start gives the first event;
        // any other now gives the last event, including one that falls in a gap between two
        // events.
        return now < events.get(0).start ? events.get(0) : events.get(events.size() - 1);
    }

    public void setPreviousEvent(EpgEvent previousEvent) {
        this.previousEvent = previousEvent;
    }

    public void setNextEvent(EpgEvent nextEvent) {
        this.nextEvent = nextEvent;
    }

    public Channel getChannel() {
        return channel;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getProgramTime() {
        return programTime;
    }
}
