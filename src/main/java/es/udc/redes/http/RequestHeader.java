/*
 * Immutable name and value of one request header, both fixed by the constructor and only read
 * afterwards.
 */
package es.udc.redes.http;

public class RequestHeader {

    private final String headerName;
    private final String headerValue;

    public RequestHeader(String headerName, String headerValue) {
        this.headerName = headerName;
        this.headerValue = headerValue;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getHeaderValue() {
        return headerValue;
    }
}
