package com.garvabex.tv.playback;

import com.api.client.model.ApiResponse;
import com.api.client.model.PlaybackOptions;
import com.api.client.model.SeriesInfo;
import com.api.client.model.StreamInfo;

/**
 * What a details screen hands to PlayerActivity.setSource: the fetched stream, the item it plays,
 * the series and season data it came from, and the chosen quality's options (null when none was
 * chosen).
 */
public class PlaybackSource {
    private final StreamInfo stream;
    private final SeriesInfo item;
    private SeriesInfo series;
    private ApiResponse seriesResponse;
    private PlaybackOptions options;

    public PlaybackSource(StreamInfo stream, SeriesInfo item) {
        this.stream = stream;
        this.item = item;
    }

    public void setSeries(SeriesInfo series, ApiResponse seriesResponse) {
        this.series = series;
        this.seriesResponse = seriesResponse;
    }

    public void setOptions(PlaybackOptions options) {
        this.options = options;
    }

    public StreamInfo getStream() {
        return stream;
    }

    public SeriesInfo getItem() {
        return item;
    }

    public PlaybackOptions getOptions() {
        return options;
    }
}
