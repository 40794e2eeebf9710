package com.garvabex.tv.player;

import com.a.a.api.ContentInfo;
import com.a.a.api.ContentItem;

/**
 * Inputs of VideoExampleActivity, set by the screen that starts it, and the position it hands
 * back. movie is the ContentItem played and episode the ContentInfo one; VideoPlayerGlue reads
 * movie first.
 */
public class PlayerParams {
    public static String contentId;
    public static String contentType;
    public static String optionId;
    public static String mediaUrl;
    public static String subtitleUrl = "";
    public static ContentItem movie;
    public static ContentInfo episode;
    /** Seconds played, written by VideoExampleActivity when it finishes. */
    public static String bookmarkPosition;
}
