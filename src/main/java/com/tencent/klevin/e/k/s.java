/*
 * Pairs a media URL with a list of b listeners, both fixed at construction and stored as passed
 * in.
 */
package com.tencent.klevin.e.k;

import java.util.List;

/**
 * A video cache source: the media URL and the listeners that follow it.
 */
public class s {
    private final String url;
    private final List<b> listeners;

    public s(String url, List<b> listeners) {
        this.url = url;
        this.listeners = listeners;
    }
}
