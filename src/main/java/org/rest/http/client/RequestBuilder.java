package org.rest.http.client;

import org.springframework.web.util.UriComponentsBuilder;

import java.net.URI;

/** A UriComponentsBuilder that builds a task's request URL: fromUrl(url), then data(name, value) for each query value. */
public class RequestBuilder extends UriComponentsBuilder {

    public static RequestBuilder fromUrl(String url) {
        RequestBuilder builder = new RequestBuilder();
        builder.uri(URI.create(url));
        return builder;
    }

    public RequestBuilder data(String name, Object value) {
        queryParam(name, value);
        return this;
    }
}
