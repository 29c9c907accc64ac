package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.HttpResponse;
import es.udc.redes.http.RequestHeader;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

/**
 * Makes a first GET to obtain Last-Modified, then repeats it conditionally. Exceptions other than
 * ResponseException are not wrapped here.
 */
public class IfModifiedSince extends HttpRequest {

    public IfModifiedSince(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle(){
        return "IFMODIFIEDSINCE";
    }

    @Override
    public void run() throws ResponseException {
        HttpResponse response = RequestUtils.executeGet(host, port, file);
        // Mandatory response headers
        RequestUtils.checkHeaders(response, false, new String[]{"Last-Modified"});
        // The value is sent back exactly as received, so the server compares against its own date
        // format.
        String lastModified = response.getHeader("Last-Modified");
        // Execute second request sending If-Modified-Since header.
        // Header must return 304 Not Modified if resource was not modified since lastModified, else 200
        response = RequestUtils.executeGet(host, port, file, new RequestHeader("If-Modified-Since", lastModified));
        // Only 304 passes; a 200 reply counts as a failure.
        RequestUtils.checkResponseStatus(response, 304);
    }
}
