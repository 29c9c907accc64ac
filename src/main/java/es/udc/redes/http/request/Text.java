/*
 * Fetches a plain-text file with GET. It requires status 200, Date, Content-Length equal to the
 * file's size, a text/plain Content-Type, and a body identical to the classpath copy of the same
 * file.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

public class Text extends HttpRequest {

    public Text(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle() {
        return "TEXT";
    }

    @Override
    public void run() throws ResponseException {
        try {
            HttpResponse response = RequestUtils.executeGet(host, port, file);
            // Response status
            RequestUtils.checkResponseStatus(response, 200);
            // Mandatory response headers
            RequestUtils.checkMandatoryHeaders(response, false);
            // Compare body contents
            RequestUtils.checkResponseBody(response, file, "text/plain", true);
        } catch (ResponseException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Wraps any other error, such as a non-numeric Content-Length, as a counted failure.
            throw new ResponseException("Unexpected exception: " + ex.getMessage());
        }
    }

}
