/*
 * Checked exception carrying a message, declared by HttpRequest.run.
 */
package es.udc.redes.http;

public class ResponseException extends Exception {

    public ResponseException(String message) {
        super(message);
    }
}
