/*
 * Binds a link reply: a media url, plus a subtitle url that defaults to empty when absent. Jackson
 * fills both fields, and there are no setters.
 */
package com.a.a.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LinkItem {
    private String rurlmedia;
    private String rurlmediasubt = "";

    public String getRurlmedia() { return rurlmedia; }
    public String getRurlmediasubt() { return rurlmediasubt; }
}
