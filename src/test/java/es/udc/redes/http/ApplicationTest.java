/*
 * Runs Application end to end against an in-process HTTP/1.0 server on a loopback port.
 * startServer runs once and accepts connections on a daemon thread. Each test may set the shared
 * volatile fault field, which answer reads for every connection to misbehave in one way, and
 * correctServer clears it after each test. runApplication captures System.out around
 * Application.main and returns the printed text, which the tests search for summary or failure
 * lines.
 */
package es.udc.redes.http;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ApplicationTest {

    /**
     * Sent as Last-Modified on 200 replies, and an If-Modified-Since equal to exactly this string
     * turns a found file into 304.
     */
    private static final String LAST_MODIFIED = "Thu, 01 Jan 2026 00:00:00 GMT";
    /**
     * Keyed by the text after the last dot of the file name, and any other extension gives a null
     * type.
     */
    private static final Map<String, String> TYPES = Map.of("html", "text/html", "txt", "text/plain",
        "png", "image/png", "gif", "image/gif");

    private static ServerSocket server;
    // One thing the server gets wrong, or "" for a correct server
    private static volatile String fault = "";

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which runApplication later reads from the
        // socket.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    // With "serial", each connection is answered in turn on the acceptor thread
                    // instead of on its own thread, and check 0 must then report a timeout.
                    if (fault.equals("serial")) {
                        answer(socket);
                    } else {
                        new Thread(() -> answer(socket)).start();
                    }
                } catch (IOException ex) {
                    // Any accept failure ends the acceptor thread.
                    return;
                }
            }
        });
        // Daemon, so the endless accept loop never keeps the JVM alive after the tests end.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    @AfterEach
    void correctServer() {
        // Clears the fault so that one test's setting cannot leak into the next.
        fault = "";
    }

    // A correct HTTP/1.0 server for the files in src/main/resources, but for the fault set
    private static void answer(Socket socket) {
        // try-with-resources closes the socket after the reply, and also on error.
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            String ifModifiedSince = null;
            // Reads headers up to the blank line, and only a header spelled exactly
            // "If-Modified-Since: " is recognised.
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.startsWith("If-Modified-Since: ")) {
                    // 19 is the length of that prefix, so what is left is the date.
                    ifModifiedSince = line.substring(19);
                }
            }
            String[] request = requestLine.split(" ");
            String method = request[0];
            // Drops the leading slash: "GET /index.html HTTP/1.0" reads
            // src/main/resources/index.html.
            Path path = Path.of("src/main/resources", request[1].substring(1));
            String name = path.getFileName().toString();
            int status = 200;
            // For a name without a dot, lastIndexOf gives -1, so the whole name is looked up.
            String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1));
            byte[] body;
            // The method is checked first, so POST on a missing file gives 501, not 404.
            if (!method.equals("GET") && !method.equals("HEAD")) {
                status = 501;
                type = "text/html";
                body = "<html><body>501 Not Implemented</body></html>".getBytes();
            } else if (!Files.isRegularFile(path)) {
                status = 404;
                type = "text/html";
                body = "<html><body>404 Not Found</body></html>".getBytes();
            } else {
                body = Files.readAllBytes(path);
                if (LAST_MODIFIED.equals(ifModifiedSince)) {
                    status = 304;
                }
            }
            // The length is taken before HEAD or 304 empties the body, so HEAD still announces the
            // full size.
            int length = body.length;
            // && binds tighter than ||, so the body is emptied for HEAD unless the fault is
            // "headbody", and always for 304.
            if (method.equals("HEAD") && !fault.equals("headbody") || status == 304) {
                body = new byte[0];
            }
            StringBuilder head = new StringBuilder();
            head.append(fault.equals("protocol") ? "HTTP/2.0 " : "HTTP/1.0 ");
            // With "status", a 404 or 501 is still sent as 200, and the reason phrase is the same
            // for every code.
            head.append(fault.equals("status") ? 200 : status).append(" Status\r\n");
            head.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(
                ZoneOffset.UTC))).append("\r\n");
            // A 304 reply carries no Content-type or Content-Length.
            if (status != 304) {
                head.append("Content-type: ").append(fault.equals("type") ? "application/octet-stream" : type)
                    .append("\r\n");
                // With "length", a 100-byte file is announced as 101.
                head.append("Content-Length: ").append(fault.equals("length") ? length + 1 : length).append("\r\n");
            }
            if (status == 200 && !fault.equals("nolastmodified")) {
                head.append("Last-Modified: ").append(LAST_MODIFIED).append("\r\n");
            }
            if (fault.equals("body") && body.length > 0) {
                // Only a non-empty body is altered, so HEAD and 304 replies are sent unchanged.
                body[0]++;
            }
            OutputStream out = socket.getOutputStream();
            // The blank line ends the header block before the body bytes.
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException ex) {
            // the client went away
        }
    }

    private static String runApplication(String... test) {
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            // Extra arguments follow host and port, so ("9") gives [localhost, port, 9].
            String[] args = new String[2 + test.length];
            args[0] = "localhost";
            args[1] = String.valueOf(server.getLocalPort());
            System.arraycopy(test, 0, args, 2, test.length);
            Application.main(args);
        } finally {
            // Restored in finally, so an exception from main, as with "10", does not leave
            // System.out captured.
            System.setOut(stdout);
        }
        return output.toString();
    }

    @Test
    void allTenChecksPassAgainstACorrectServer() {
        String output = runApplication();
        // With no third argument, all ten checks must run and none may fail.
        assertTrue(output.contains("Total: 10\nFailures: 0\nScore: 10\nMark: 5.0"), output);
    }

    @Test
    void aThirdArgumentRunsOnlyThatCheck() {
        String output = runApplication("9");
        assertTrue(output.contains("IFMODIFIEDSINCE OK!"), output);
        assertTrue(output.contains("Total: 1\nFailures: 0"), output);
        // An index of 10 must make main throw IllegalArgumentException, which passes up through
        // runApplication.
        assertThrows(IllegalArgumentException.class, () -> runApplication("10"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "body           | 1 | Failure: Response body do not match!",
        "length         | 1 | Failure: Content-Length invalid:",
        "type           | 2 | Failure: Content-Type invalid: application/octet-stream",
        "status         | 5 | Failure: Status code invalid: 200",
        "protocol       | 3 | Failure: Protocol version expected: HTTP/2.0",
        "headbody       | 6 | Response body is not empty.",
        "nolastmodified | 9 | Failure: Mandatory header missing: Last-Modified",
        "serial         | 0 | Failure: Timeout: Not multithread!",
    })
    void checksCatchAFaultyServer(String serverFault, String test, String failure) {
        // Each row sets one server fault, runs only the check in the second column, and expects
        // its failure text with exactly one failure counted.
        fault = serverFault;
        String output = runApplication(test);
        assertTrue(output.contains(failure), output);
        assertTrue(output.contains("Total: 1\nFailures: 1"), output);
    }
}
