package com.api.client.model;

/** A choice on the series screen: action 1 play, 2 extra action, 3 open the episodes, 4 play an episode; with the content it plays. */
public class EpisodeSelection {
    private int action;
    private int season;
    private int episode;
    private String idContent;
    private String audioLang = "";
    private String subsLang = "";

    public int getAction() { return action; }
    public int getSeason() { return season; }
    public void setSeason(int season) { this.season = season; }
    public int getEpisode() { return episode; }
    public void setEpisode(int episode) { this.episode = episode; }
    public String getIdContent() { return idContent; }
    public void setIdContent(String idContent) { this.idContent = idContent; }
    public String getAudioLang() { return audioLang; }
    public void setAudioLang(String audioLang) { this.audioLang = audioLang; }
    public String getSubsLang() { return subsLang; }

    public EpisodeSelection() { }
    public EpisodeSelection(int action, int season, int episode) { this.action = action; this.season = season; this.episode = episode; }
}
