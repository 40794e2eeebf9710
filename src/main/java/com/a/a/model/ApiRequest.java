/*
 * Wraps one ApiParams, which is null until setParams is called.
 */
package com.a.a.model;

public class ApiRequest {
    private ApiParams params;

    public ApiParams getParams() { return params; }
    public void setParams(ApiParams params) { this.params = params; }
}
