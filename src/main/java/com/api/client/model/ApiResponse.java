package com.api.client.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The answer of the content loader: rows (or categories) of cards, the menu, the featured card and player settings. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ApiResponse {
    private Season[] data;
    private Season[] menu;
    private SeriesInfo featuring;
    private int nextEpiSec;
    private int liveTvBufSeg;
    private String imdbIconUrl = "";
    private String estrenoIconUrl = "";
    private String capitulosIconUrl = "";
    private String verMasIconUrl = "";
    private String plusIconUrl = "";
    private String episodeIconUrl = "";

    public Season[] getData() { return data; }
    public void setData(Season[] data) { this.data = data; }
    public Season[] getMenu() { return menu; }
    public void setMenu(Season[] menu) { this.menu = menu; }
    public SeriesInfo getFeaturing() { return featuring; }
    public void setFeaturing(SeriesInfo featuring) { this.featuring = featuring; }
    public int getNextEpiSec() { return nextEpiSec; }
    public void setNextEpiSec(int nextEpiSec) { this.nextEpiSec = nextEpiSec; }
    public int getLiveTvBufSeg() { return liveTvBufSeg; }
    public void setLiveTvBufSeg(int liveTvBufSeg) { this.liveTvBufSeg = liveTvBufSeg; }
    public String getImdbIconUrl() { return imdbIconUrl; }
    public void setImdbIconUrl(String imdbIconUrl) { this.imdbIconUrl = imdbIconUrl; }
    public String getEstrenoIconUrl() { return estrenoIconUrl; }
    public void setEstrenoIconUrl(String estrenoIconUrl) { this.estrenoIconUrl = estrenoIconUrl; }
    public String getCapitulosIconUrl() { return capitulosIconUrl; }
    public void setCapitulosIconUrl(String capitulosIconUrl) { this.capitulosIconUrl = capitulosIconUrl; }
    public String getVerMasIconUrl() { return verMasIconUrl; }
    public void setVerMasIconUrl(String verMasIconUrl) { this.verMasIconUrl = verMasIconUrl; }
    public String getPlusIconUrl() { return plusIconUrl; }
    public void setPlusIconUrl(String plusIconUrl) { this.plusIconUrl = plusIconUrl; }
    public String getEpisodeIconUrl() { return episodeIconUrl; }
    public void setEpisodeIconUrl(String episodeIconUrl) { this.episodeIconUrl = episodeIconUrl; }
}
