/*
 * Html check sent as HEAD: status 200, only Date mandatory and no body allowed.
 */
package es.udc.redes.http.request;

public class Head extends Html {

    public Head(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public boolean isHead() {
        return true;
    }

    @Override
    public String getTitle() {
        return "HEAD";
    }
}
