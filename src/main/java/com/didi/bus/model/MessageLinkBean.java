/*
 * Serializable holder for a message with a start and end index, a URL and a title; all five values
 * are set once in the constructor and only read back through getters.
 */
package com.didi.bus.model;

import java.io.Serializable;

public class MessageLinkBean implements Serializable {
    /**
     * Pinned to 1 so the serialized form keeps the same version ID across builds.
     */
    private static final long serialVersionUID = 1;
    private int end;
    private String message;
    private int start;
    private String title;
    private String url;

    public MessageLinkBean(String message, int start, int end, String url, String title) {
        this.message = message;
        this.start = start;
        this.end = end;
        this.url = url;
        this.title = title;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }
}
