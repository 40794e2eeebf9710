/*
 * Copies an EpisodeSelection's content id and two languages at construction, so later changes to
 * the selection do not reach it; a null selection throws NullPointerException here.
 */
package com.api.client.model;

public class PlaybackOptions {
    private String contentId;
    private String audioLang;
    private String subsLang;

    public String getContentId() { return contentId; }
    public String getAudioLang() { return audioLang; }
    public String getSubsLang() { return subsLang; }

    public PlaybackOptions(EpisodeSelection selection) {
        contentId = selection.getIdContent();
        audioLang = selection.getAudioLang();
        subsLang = selection.getSubsLang();
    }
}
