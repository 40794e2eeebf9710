package com.garvabex.tv.util;

/**
 * Playback values sent by the server with the home answer.
 */
public class PlaybackSettings {

    public static int nextEpisodeSeconds;
    public static int liveTvBufferSegments;
}
