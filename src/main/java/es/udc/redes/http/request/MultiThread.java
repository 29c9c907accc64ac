/*
 * Tests whether the server handles connections concurrently. run opens a first connection and
 * leaves it idle, then makes a full GET through call on a single-thread executor and waits at most
 * 5 seconds. If the server serves one connection at a time, it is still busy with the idle socket,
 * so the wait times out and the check fails.
 */
package es.udc.redes.http.request;

import es.udc.redes.http.HttpRequest;
import es.udc.redes.http.RequestUtils;
import es.udc.redes.http.ResponseException;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MultiThread extends HttpRequest implements Callable {


    public MultiThread(String host, int port, String file) {
        super(host, port, file);
    }

    @Override
    public String getTitle() {
        return "MULTITHREAD";
    }

    @Override
    public void run() throws ResponseException {

        System.out.println("Trying to open connection ...");
        try (Socket s = new Socket(host, port)) {
            System.out.println("Connected!");
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Submitting this object runs call on the executor thread; the resulting HttpResponse
            // is discarded, because only success or failure matters.
            Future future = executor.submit(this);

            try {
                System.out.println("Executing HTTP request!");
                future.get(5, TimeUnit.SECONDS);
                System.out.println("HTTP request OK!");
            } catch (TimeoutException ex) {
                // handle the timeout
                throw new ResponseException("Timeout: Not multithread!");
            } catch (Exception ex) {
                // handle other exceptions
                throw new ResponseException(ex.getMessage());
            } finally {
                // shutdown does not interrupt a GET still running after a timeout; it only stops
                // the executor from accepting new tasks.
                executor.shutdown();
            }
        } catch ( IOException  ex){
            throw new ResponseException(ex.getMessage());
        }
    }

    @Override
    public Object call() throws Exception {
        return RequestUtils.executeGet(host, port, file);
    }
}
