/*
 * Checks how the server answers a TRACE request: it must reply 400, 405 or 501, and any body must
 * be text/html or text/plain. Only Date is required when the body is empty.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

public class BadRequest extends HttpRequest {

    public BadRequest(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle() {
        return "BADREQUEST";
    }

    @Override
    public void run() throws ResponseException {
        try {
            HttpResponse response = RequestUtils.executeTrace(host, port, file);
            // Response status
            RequestUtils.checkResponseStatus(response, 400, 405, 501);
            // Response message
            int responseLen = RequestUtils.checkResponseMessage(response, true, "text/html", "text/plain");
            // Mandatory response headers
            RequestUtils.checkMandatoryHeaders(response, responseLen <=0);
        } catch (ResponseException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Any other error, such as an unparsable status code or Content-Length, is turned into
            // a counted failure.
            throw new ResponseException("Unexpected exception: " + ex.getMessage());
        }
    }
}
