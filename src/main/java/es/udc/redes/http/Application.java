/*
 * Runs a fixed list of HTTP checks against one host and port, optionally narrowed to a single
 * check by index, and prints a pass/fail summary. Each check's run method throws ResponseException
 * to signal failure, and main counts those failures. Any other exception escapes main and ends the
 * run.
 */
package es.udc.redes.http;

import es.udc.redes.http.request.BadRequest;
import es.udc.redes.http.request.Head;
import es.udc.redes.http.request.HeadImage;
import es.udc.redes.http.request.HeadNotFound;
import es.udc.redes.http.request.Html;
import es.udc.redes.http.request.IfModifiedSince;
import es.udc.redes.http.request.Image;
import es.udc.redes.http.request.MultiThread;
import es.udc.redes.http.request.NotFound;
import es.udc.redes.http.request.Text;

public class Application {

    public static void main(String[] args) {
        // Check arguments
        if ((args.length < 2) || (args.length > 3)) {
            System.out.println("Usage: java -jar httptester.jar <host> <port> [<test>]");
            System.exit(-1);
        }

        // Get parameters
        String host = args[0];
        // A non-numeric port or test index throws NumberFormatException out of main.
        int port = Integer.parseInt(args[1]);

        // Array order fixes the test indices: 0 is MULTITHREAD and 9 is IFMODIFIEDSINCE.
        HttpRequest[] requests = new HttpRequest[] {new MultiThread(host, port, "index.html"), new Html(host, port,
            "index.html"), new Image(host, port, "fic.png", "image/png"), new Text(host, port, "LICENSE.txt"),
            new BadRequest(host, port, "index.html"), new NotFound(host, port, "notFound.html"), new Head(host, port,
                "index.html"), new HeadImage(host, port, "udc.gif", "image/gif"), new HeadNotFound(host, port,
                "notFound.html"), new IfModifiedSince(host, port, "index.html"), };

        if (args.length == 3) {
            int nTest = Integer.parseInt(args[2]);
            if ((nTest < 0) || (nTest >= requests.length)) {
                throw new IllegalArgumentException("Test must be an integer between 0 and 9");
            }
            HttpRequest[] singleRequest = new HttpRequest[1];
            // Copying the one chosen element keeps the loop below unchanged; for example, argument
            // 4 runs only the BADREQUEST check.
            System.arraycopy(requests, nTest, singleRequest, 0, 1);
            requests = singleRequest;
        }

        int total = 0;
        int failed = 0;
        System.out.println("------------------------------------------------------------------------");
        for (HttpRequest request : requests) {
            System.out.println("Executing: " + request.getTitle());
            System.out.println("------------------------------------------------------------------------");
            try {
                total++;
                // Only ResponseException is caught here, so a check that fails with another
                // exception type stops the remaining checks and the summary.
                request.run();
                System.out.println(request.getTitle() + " OK!");
            } catch (ResponseException ex) {
                failed++;
                System.out.println("Failure: " + ex.getMessage());
            }
            System.out.println("------------------------------------------------------------------------");
        }

        // Tests summary
        if (args.length >= 2) {
            System.out.println("Total: " + total);
            System.out.println("Failures: " + failed);
            System.out.println("Score: " + (total - failed));
            // Each passing check is worth half a point: 10 passes give 5.0 and 7 passes give 3.5.
            System.out.println("Mark: " + ((total - failed) * 0.5));
        }
    }

}
