/*
 * Plain bean of six string values sent as a request, for example a playback report through
 * ApiTask; all start null. When ContentLoader flattens it, only the values that were set become
 * query parameters, each named after its property.
 */
package com.api.client.request;

public class SearchRequest {
    private String userToken;
    private String action;
    private String contentId;
    private String ended;
    private String data;
    private String languages;

    public String getUserToken() { return userToken; }
    public void setUserToken(String userToken) { this.userToken = userToken; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public String getEnded() { return ended; }
    public void setEnded(String ended) { this.ended = ended; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getLanguages() { return languages; }
    public void setLanguages(String languages) { this.languages = languages; }
}
