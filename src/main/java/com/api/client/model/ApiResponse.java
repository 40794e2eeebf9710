/*
 * Jackson binds it from the loader's JSON by private field name and skips unknown keys. The
 * featured card has no default, so a reply without it leaves null. The six icon urls default to
 * empty and the two ints to 0. It has getters only.
 */
package com.api.client.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** The answer of the content loader: rows (or categories) of cards, the menu, the featured card and player settings. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ApiResponse {
    /**
     * Unlike Season.cards, data and menu start null, not empty, when the JSON omits them, so
     * callers must check before iterating.
     */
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
    public Season[] getMenu() { return menu; }
    public SeriesInfo getFeaturing() { return featuring; }
    public int getNextEpiSec() { return nextEpiSec; }
    public int getLiveTvBufSeg() { return liveTvBufSeg; }
    public String getImdbIconUrl() { return imdbIconUrl; }
    public String getEstrenoIconUrl() { return estrenoIconUrl; }
    public String getCapitulosIconUrl() { return capitulosIconUrl; }
    public String getVerMasIconUrl() { return verMasIconUrl; }
    public String getPlusIconUrl() { return plusIconUrl; }
    public String getEpisodeIconUrl() { return episodeIconUrl; }
}
