/*
 * NotFound check sent as HEAD: status 404, no body allowed and only Date mandatory.
 */
package es.udc.redes.http.request;

public class HeadNotFound extends NotFound {

    public HeadNotFound(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle() {
        return "HEADNOTFOUND";
    }

    @Override
    public boolean isHead() {
        return true;
    }

}
