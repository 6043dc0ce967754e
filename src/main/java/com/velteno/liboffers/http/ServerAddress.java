package com.velteno.liboffers.http;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The setting that points the library at other offers and conversion servers: the system
 * property "liboffers.server" (e.g. "http://127.0.0.1:8123"), when set, replaces the scheme,
 * host and port of every server address the library uses; the path and query stay.
 */
final class ServerAddress {

    static final String PROPERTY = "liboffers.server";

    private ServerAddress() {}

    static String resolve(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String path = (uri.getRawPath() != null) ? uri.getRawPath() : "";
            String query = (uri.getRawQuery() != null) ? "?" + uri.getRawQuery() : "";
            return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path + query;
        } catch (URISyntaxException e) {
            return url;
        }
    }
}
