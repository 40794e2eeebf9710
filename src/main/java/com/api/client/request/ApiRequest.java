/*
 * Plain request bean with five strings and a nested SearchRequest, all null until set.
 * ContentLoader turns it into a map, so each non-null value becomes a query parameter named after
 * its property, and the nested request's values are added flat beside them.
 */
package com.api.client.request;

public class ApiRequest {
    private String idOpt;
    private String idContent;
    private String category;
    private String query;
    private String filterType;
    private SearchRequest request;

    public String getIdOpt() { return idOpt; }
    public void setIdOpt(String idOpt) { this.idOpt = idOpt; }
    public String getIdContent() { return idContent; }
    public void setIdContent(String idContent) { this.idContent = idContent; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public String getFilterType() { return filterType; }
    public void setFilterType(String filterType) { this.filterType = filterType; }
    public SearchRequest getRequest() { return request; }
    public void setRequest(SearchRequest request) { this.request = request; }
}
