package com.garvabex.tv.player;

import java.io.Serializable;

/**
 * What VideoPlayerGlue plays: the media URL, the title shown, the info line (description) and the
 * poster URL, which is also the card image of the media session.
 */
public class VideoItem implements Serializable {
    private String mediaUrl;
    private String title;
    private String description;
    private String posterUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getImageUrl() {
        return posterUrl;
    }
}
