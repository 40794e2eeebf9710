package org.rest.http.client;

import org.springframework.web.util.UriComponentsBuilder;

import java.net.URI;

/** A UriComponentsBuilder under the names the tasks call: connect(url), then data(name, value). */
public class RequestBuilder extends UriComponentsBuilder {

    public static RequestBuilder connect(String url) {
        RequestBuilder builder = new RequestBuilder();
        builder.uri(URI.create(url));
        return builder;
    }

    public RequestBuilder data(String name, Object value) {
        queryParam(name, value);
        return this;
    }
}
