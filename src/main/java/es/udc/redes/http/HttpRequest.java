/*
 * Base for one request check, holding the target host, port and file; subclasses give a title and
 * a run that may throw ResponseException.
 */
package es.udc.redes.http;

public abstract class HttpRequest {

    protected final String host;
    protected final int port;
    protected final String file;

    public HttpRequest(String host, int port, String file) {
        this.host = host;
        this.port = port;
        this.file = file;
    }

    public abstract String getTitle();

    public abstract void run() throws ResponseException;
}
