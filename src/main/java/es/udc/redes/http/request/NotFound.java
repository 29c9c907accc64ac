/*
 * Requests a missing file and requires status 404. For GET, a body may be present and must be
 * typed text/html, text/plain or text/html;charset=utf-8; for HEAD, any body fails. Content-Length
 * is mandatory only when a GET returns a non-empty body.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

public class NotFound extends HttpRequest {

    public NotFound(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle(){
        return "NOTFOUND";
    }

    /**
     * Returning true switches the request to HEAD and forbids a body.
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
            RequestUtils.checkResponseStatus(response, 404);
            // Response Message
            int responseLen = RequestUtils.checkResponseMessage(response, !isHead(), "text/html", "text/plain",
                "text/html;charset=utf-8");
            // Mandatory headers
            RequestUtils.checkMandatoryHeaders(response, isHead() || responseLen <=0);
        } catch (ResponseException ex) {
            throw ex;
        } catch (Throwable ex) {
            // Other errors, such as an unparsable status code, become a counted failure carrying
            // their message.
            throw new ResponseException("Unexpected exception: " + ex.getMessage());
        }
    }
}
