/*
 * Binds a stream reply: a media url that is null when missing, and a subtitle url that defaults to
 * empty. Jackson fills the fields directly, and the setters also allow filling one in code.
 */
package com.api.client.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class StreamInfo {
    private String urlMedia;
    private String urlSubtitle = "";

    public String getUrlMedia() { return urlMedia; }
    public void setUrlMedia(String urlMedia) { this.urlMedia = urlMedia; }
    public String getUrlSubtitle() { return urlSubtitle; }
    public void setUrlSubtitle(String urlSubtitle) { this.urlSubtitle = urlSubtitle; }
}
