/*
 * Fetches a file with GET, or with HEAD when isHead is overridden. It requires status 200 and the
 * mandatory headers, and for GET a text/html body identical to the classpath copy of the same
 * file.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

public class Html extends HttpRequest {

    public Html(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle() {
        return "HTML";
    }

    /**
     * Subclasses override this to switch both the method sent and the expectations for body and
     * headers.
     */
    public boolean isHead() {
        return false;
    }

    @Override
    public void run() throws ResponseException {
        try {
            HttpResponse response = isHead() ? RequestUtils.executeHead(host, port, file) : RequestUtils.executeGet(
                host, port, file);
            // Response status
            RequestUtils.checkResponseStatus(response, 200);
            // Mandatory response headers
            RequestUtils.checkMandatoryHeaders(response, isHead());
            // Compare body contents
            RequestUtils.checkResponseBody(response, file, "text/html", !isHead());
        } catch (ResponseException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Unexpected errors also print a stack trace before becoming a counted failure.
            ex.printStackTrace();
            throw new ResponseException("Unexpected exception: " + ex.getMessage());
        }
    }
}
