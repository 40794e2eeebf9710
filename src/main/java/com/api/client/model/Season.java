package com.api.client.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A row of cards: a season, a category or a home row. */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Season {
    private String title;
    private SeriesInfo[] cards = new SeriesInfo[0];

    public String getTitle() { return title; }
    public SeriesInfo[] getCards() { return cards; }
}
