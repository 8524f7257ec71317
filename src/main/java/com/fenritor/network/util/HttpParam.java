package com.fenritor.network.util;

/**
 * One key/value pair of a request's headers or parameters.
 */
public class HttpParam {
    private String key;
    private String value;

    public HttpParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
