/*
 * Mutable holder for one HTTP response: the status-line parts, the headers and the raw body bytes,
 * filled in through setters and read back through getters.
 */
package es.udc.redes.http;

import java.util.Map;
import java.util.TreeMap;

public class HttpResponse {

    private String protocolVersion;
    private int statusCode;
    private String message;
    // HTTP header names are case-insensitive
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] body;

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A repeated name, in any letter case, replaces the earlier value but keeps the key spelling
     * seen first.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * Returns the live map, so a caller's changes alter this response, and lookups on it stay
     * case-insensitive.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
