package com.api.client.model;

public class PlaybackOptions {
    private String contentId;
    private String audioLang;
    private String subsLang;

    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getAudioLang() { return audioLang; }
    public void setAudioLang(String audioLang) { this.audioLang = audioLang; }
    public String getSubsLang() { return subsLang; }
    public void setSubsLang(String subsLang) { this.subsLang = subsLang; }

    public PlaybackOptions(EpisodeSelection selection) {
        contentId = selection.getIdContent();
        audioLang = selection.getAudioLang();
        subsLang = selection.getSubsLang();
    }
}
