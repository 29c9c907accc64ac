/*
 * Fetches a file and compares it byte for byte with the classpath copy. It requires status 200,
 * the mandatory headers and exactly the Content-Type given at construction.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

public class Image extends HttpRequest {

    /**
     * Compared by exact string equality against the response's Content-Type header.
     */
    private final String contentType;

    public Image(String host, int port, String file, String contentType) {
        super(host, port, file);
        this.contentType = contentType;
    }

    @Override
    public String getTitle() {
        return "IMAGE";
    }

    /**
     * When this is overridden to true the request becomes HEAD and the body must be empty.
     * Content-Length becomes optional, but it is still compared with the file size if sent.
     */
    public boolean isHead() {
        return false;
    }

    @Override
    public void run() throws ResponseException {
        try {
            HttpResponse response = isHead() ? RequestUtils.executeHead(host, port, file) : RequestUtils.executeGet
                (host, port, file);
            // Response status
            RequestUtils.checkResponseStatus(response, 200);
            // Mandatory response headers
            RequestUtils.checkMandatoryHeaders(response, isHead());
            // Response Message
            RequestUtils.checkResponseBody(response, file, contentType, !isHead());
        } catch (ResponseException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new ResponseException("Unexpected exception: " + ex.getMessage());
        }
    }

}
