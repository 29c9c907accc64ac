/*
 * Image check sent as HEAD, so the body must be empty and only Date is mandatory.
 */
package es.udc.redes.http.request;

public class HeadImage extends Image {

    public HeadImage(String host, int port, String file, String contentType) {
        super(host, port, file, contentType);
    }

    @Override
    public String getTitle() {
        return "HEADIMAGE";
    }

    @Override
    public boolean isHead() {
        return true;
    }
}
