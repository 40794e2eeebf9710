package com.garvabex.tv.epg;

import com.garvabex.tv.epg.domain.Channel;
import com.garvabex.tv.epg.domain.EpgEvent;

/**
 * Told by the EPG view when a programme cell or a channel cell is tapped.
 */
public interface EpgClickListener {

    void onEventClicked(int channelPosition, int programPosition, EpgEvent epgEvent);

    void onChannelClicked(int channelPosition, Channel channel);
}
