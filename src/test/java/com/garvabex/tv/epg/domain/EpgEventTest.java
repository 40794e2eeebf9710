/*
 * Checks which event EpgEvent.getCurrentEvent picks from its channel's events once the clock is
 * shifted by MainActivity.timeOffset. The cases are one running event, only future events and only
 * past events.
 */
package com.garvabex.tv.epg.domain;

import com.garvabex.tv.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EpgEventTest {

    private static final long HOUR = 3600000L;

    /**
     * Also adds the event to its channel, since getCurrentEvent is asked of one event but returns
     * another from the same channel.
     */
    private static EpgEvent event(Channel channel, long start, long end) {
        EpgEvent event = new EpgEvent(channel, start, end, "", "", "", "", "");
        channel.addEvent(event);
        return event;
    }

    @Test
    public void currentEventIsTheOneRunningAtServerTimeElseTheNearestEnd() {
        // The offset is in seconds here, 7200 for two hours. now adds the same two hours in
        // milliseconds so the events sit around the shifted time.
        MainActivity.timeOffset = 2 * 3600;
        long now = System.currentTimeMillis() + 2 * HOUR;
        Channel channel = new Channel("", "A", 0, "1", "", "", "", "");
        EpgEvent past = event(channel, now - 2 * HOUR, now - HOUR);
        EpgEvent running = event(channel, now - HOUR, now + HOUR);
        event(channel, now + HOUR, now + 2 * HOUR);
        assertSame(running, past.getCurrentEvent());

        // With nothing running the earliest upcoming event is expected; on channel C, where every
        // event has ended, the last one.
        Channel later = new Channel("", "B", 1, "2", "", "", "", "");
        EpgEvent first = event(later, now + HOUR, now + 2 * HOUR);
        event(later, now + 2 * HOUR, now + 3 * HOUR);
        assertSame(first, first.getCurrentEvent());

        Channel ended = new Channel("", "C", 2, "3", "", "", "", "");
        event(ended, now - 3 * HOUR, now - 2 * HOUR);
        EpgEvent last = event(ended, now - 2 * HOUR, now - HOUR);
        assertSame(last, last.getCurrentEvent());
        // timeOffset is static, so it is put back to zero for the tests that follow.
        MainActivity.timeOffset = 0;
    }
}
