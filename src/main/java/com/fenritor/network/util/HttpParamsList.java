package com.fenritor.network.util;

import java.util.ArrayList;

/**
 * Ordered headers or parameters of a request; put returns the list so that calls chain.
 */
public class HttpParamsList extends ArrayList<HttpParam> {

    public HttpParamsList put(String key, String value) {
        add(new HttpParam(key, value));
        return this;
    }

    public HttpParamsList put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public static HttpParamsList putQuick(String key, String value) {
        return new HttpParamsList().put(key, value);
    }
}
