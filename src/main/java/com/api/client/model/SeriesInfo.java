/*
 * Jackson fills the private fields by exact JSON name and ignores unknown keys. Every string
 * except idOpt and idContent defaults to empty, and allContent to a zero-length array, so a sparse
 * card yields blanks rather than nulls; idCategoria is 0 when missing.
 */
package com.api.client.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A film, series or episode card of the newer screens; allContent holds its qualities as "id~label". */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SeriesInfo {
    private String idOpt;
    private String idContent;
    private int idCategoria;
    private String title = "";
    private String urltrailer = "";
    private String imdbRating = "";
    private String year = "";
    private String rated = "";
    private String runtime = "";
    private String plot = "";
    private String actors = "";
    private String genero = "";
    private String posterBack = "";
    private String[] allContent = new String[0];

    public String getIdOpt() { return idOpt; }
    public void setIdOpt(String idOpt) { this.idOpt = idOpt; }
    public String getIdContent() { return idContent; }
    public void setIdContent(String idContent) { this.idContent = idContent; }
    public int getIdCategoria() { return idCategoria; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrltrailer() { return urltrailer; }
    public void setUrltrailer(String urltrailer) { this.urltrailer = urltrailer; }
    /**
     * The rating getter is spelled getIMDBRating, and the field behind it is imdbRating.
     */
    public String getIMDBRating() { return imdbRating; }
    public String getYear() { return year; }
    public String getRated() { return rated; }
    public String getRuntime() { return runtime; }
    public String getPlot() { return plot; }
    public String getActors() { return actors; }
    public String getGenero() { return genero; }
    public String getPosterBack() { return posterBack; }
    public String[] getAllContent() { return allContent; }
    /**
     * Stores the given array as is, with no copy; passing null makes getAllContentLength throw
     * NullPointerException.
     */
    public void setAllContent(String[] allContent) { this.allContent = allContent; }

    /**
     * Number of quality entries, 0 for the default empty array; for example, {"12~HD","13~SD"}
     * gives 2.
     */
    public int getAllContentLength() { return allContent.length; }
}
