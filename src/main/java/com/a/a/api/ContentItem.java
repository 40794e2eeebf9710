/*
 * Maps one card from server JSON. Jackson binds the private fields directly by their exact names
 * and drops keys the class lacks, so a JSON key must match a field spelling as it stands, such as
 * lenght or idLayout. Five fields start with defaults (idLayout, group and lenght empty;
 * bookmarkPosition and favorite "0"), so a card whose JSON omits them still yields non-null
 * strings, while the others stay null. Every value is kept as text, numbers and flags included.
 * The public ints row and col start at 0, and Jackson would also fill them from row or col keys.
 */
package com.a.a.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A card of the content server: a film, a series, an episode or a menu entry. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ContentItem {
    private String idContent;
    private String allContent;
    private String idLayout = "";
    private String contentType;
    /**
     * Read-only from outside: there is no setter, so only field binding such as Jackson's gives it
     * a value.
     */
    private String idOption;
    private String group = "";
    private String title;
    private String description;
    private String releaseDate;
    private String rated;
    private String lenght = "";
    private String plot;
    private String actors;
    private String genre;
    private String starRating;
    /**
     * Defaults to "0", so a card with no bookmark in its JSON still reads as a position string
     * rather than null.
     */
    private String bookmarkPosition = "0";
    /**
     * Also defaults to "0" when the JSON has no favorite key.
     */
    private String favorite = "0";
    private String order;
    private String hdPosterUrl;
    private String hdBackgroundImageUrl;
    // position of the card in the rows the screens build
    public int row;
    public int col;

    public String getIdContent() { return idContent; }
    public void setIdContent(String idContent) { this.idContent = idContent; }
    public String getAllContent() { return allContent; }
    public void setAllContent(String allContent) { this.allContent = allContent; }
    public String getIdLayout() { return idLayout; }
    public void setIdLayout(String idLayout) { this.idLayout = idLayout; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getIdOption() { return idOption; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getReleaseDate() { return releaseDate; }
    public void setReleaseDate(String releaseDate) { this.releaseDate = releaseDate; }
    public String getRated() { return rated; }
    public void setRated(String rated) { this.rated = rated; }
    public String getLenght() { return lenght; }
    public void setLenght(String lenght) { this.lenght = lenght; }
    public String getPlot() { return plot; }
    public void setPlot(String plot) { this.plot = plot; }
    public String getActors() { return actors; }
    public void setActors(String actors) { this.actors = actors; }
    public String getGenre() { return genre; }
    public void setGenre(String genre) { this.genre = genre; }
    public String getStarRating() { return starRating; }
    public void setStarRating(String starRating) { this.starRating = starRating; }
    public String getBookmarkPosition() { return bookmarkPosition; }
    public void setBookmarkPosition(String bookmarkPosition) { this.bookmarkPosition = bookmarkPosition; }
    public String getFavorite() { return favorite; }
    public void setFavorite(String favorite) { this.favorite = favorite; }
    public String getOrder() { return order; }
    public void setOrder(String order) { this.order = order; }
    public String getHdPosterUrl() { return hdPosterUrl; }
    public void setHdPosterUrl(String hdPosterUrl) { this.hdPosterUrl = hdPosterUrl; }
    /**
     * The background image has no setter either, so outside this class only JSON binding sets it.
     */
    public String getHdBackgroundImageUrl() { return hdBackgroundImageUrl; }
}
