/*
 * Plain bean for one guide programme. Every scalar value is held as a string, and its ChildItem
 * entries sit in a list that stays null until set. It has no Jackson annotations and no defaults.
 */
package com.a.a.api;

import java.util.List;

public class ProgramItem {
    private String episodeNumber;
    private String title;
    private String description;
    private String text;
    private String hdsmalliconurl;
    private String shortdescriptionline1;
    private String url;
    private String streamformat;
    private String live;
    private String categories;
    private String timeNow;
    private List<ChildItem> childItems;

    public String getEpisodeNumber() { return episodeNumber; }
    public void setEpisodeNumber(String episodeNumber) { this.episodeNumber = episodeNumber; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Description, shortdescriptionline1 and live can only be set: this class has no getters for
     * them.
     */
    public void setDescription(String description) { this.description = description; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    /**
     * The icon accessors are spelled getHDSMALLICONURL/setHDSMALLICONURL in upper case and must be
     * called by those names.
     */
    public String getHDSMALLICONURL() { return hdsmalliconurl; }
    public void setHDSMALLICONURL(String hdsmalliconurl) { this.hdsmalliconurl = hdsmalliconurl; }
    public void setShortdescriptionline1(String shortdescriptionline1) { this.shortdescriptionline1 = shortdescriptionline1; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getStreamformat() { return streamformat; }
    public void setStreamformat(String streamformat) { this.streamformat = streamformat; }
    public void setLive(String live) { this.live = live; }
    public String getCategories() { return categories; }
    public void setCategories(String categories) { this.categories = categories; }
    public String getTimeNow() { return timeNow; }
    public void setTimeNow(String timeNow) { this.timeNow = timeNow; }
    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes children
     * changes this programme.
     */
    public List<ChildItem> getChildItems() { return childItems; }
    public void setChildItems(List<ChildItem> childItems) { this.childItems = childItems; }
}
