package com.garvabex.tv.player;

import java.io.Serializable;

/**
 * What VideoPlayerGlue plays: title is the media URL, subtitle the name shown, description the
 * info line and category the poster URL, which is also the card image of the media session.
 */
public class VideoItem implements Serializable {
    private String title;
    private String subtitle;
    private String description;
    private String category;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return category;
    }
}
