/*
 * Gives the guide positional access to a channel-to-events map: the constructor copies the keys
 * into a list once, and each lookup goes from position to channel to that channel's event list.
 */
package com.garvabex.tv.epg;

import com.garvabex.tv.epg.domain.Channel;
import com.garvabex.tv.epg.domain.EpgEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The guide's rows: channels in the map's order, each with its events.
 */
public class EpgData {

    private final List<Channel> channels;
    private final Map<Channel, List<EpgEvent>> data;

    public EpgData(Map<Channel, List<EpgEvent>> data) {
        this.data = data;
        // Copied once here, so keys added to the map later get no position.
        this.channels = new ArrayList<>(data.keySet());
    }

    public int getChannelCount() {
        return channels.size();
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    public List<EpgEvent> getEvents(int channelPosition) {
        return data.get(channels.get(channelPosition));
    }

    /**
     * Both indexes must be in range, or List.get throws.
     */
    public EpgEvent getEvent(int channelPosition, int programPosition) {
        return getEvents(channelPosition).get(programPosition);
    }

    public boolean hasData() {
        return !channels.isEmpty();
    }
}
