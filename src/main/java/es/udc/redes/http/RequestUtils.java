/*
 * Helpers for a minimal HTTP/1.0 client and for assertions over its responses. executeRequest
 * opens a socket and writes the request line and headers. It then parses the status line, the
 * headers and a body read until the stream ends into an HttpResponse; the execute wrappers only
 * fix the method. The check methods print progress to standard output and throw ResponseException
 * on the first mismatch, and the request classes call them in the order status, headers, then body
 * or message. Body checks compare against files loaded from the classpath with readResource.
 */
package es.udc.redes.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class RequestUtils {

    public static HttpResponse executeGet(String host, int port, String file, RequestHeader... headers)
        throws ResponseException {
        return executeRequest(host, port, "GET", file, headers);
    }

    public static HttpResponse executeHead(String host, int port, String file, RequestHeader... headers)
        throws ResponseException {
        return executeRequest(host, port, "HEAD", file, headers);
    }

    public static HttpResponse executeTrace(String host, int port, String file)
        throws ResponseException {
        // Passes no request headers, so only Accept and User-Agent are sent.
        return executeRequest(host, port, "TRACE", file);
    }

    public static void checkResponseStatus(HttpResponse response, Integer... expected)
            throws ResponseException {
        // Response status
        System.out.println("Protocol version: " + response.getProtocolVersion());
        // The protocol must be exactly HTTP/1.0 or HTTP/1.1; any other token, including a
        // lowercase one, fails.
        if (!("HTTP/1.0".equals(response.getProtocolVersion()))
                && !("HTTP/1.1".equals(response.getProtocolVersion()))) {
            throw new ResponseException("Protocol version expected: " + response.getProtocolVersion());
        } else {
            System.out.println("Protocol version OK!");
        }
        System.out.println("Status code: " + response.getStatusCode());
        // Callers pass several codes when any of them is acceptable, for example 400, 405 or 501;
        // a single code is printed bare and several are printed as a set.
        Set<Integer> expectedCodes = new HashSet<>(Arrays.asList(expected));
        System.out.println("Status code expected: " + (expected.length == 1 ? expected[0] : expectedCodes.toString()));
        if (!expectedCodes.contains(response.getStatusCode())) {
            throw new ResponseException("Status code invalid: " + response.getStatusCode());
        } else {
            System.out.println("Status code OK!");
        }
    }

    /**
     * Checks a response whose body is not compared byte for byte and returns the body length. With
     * expectedResponseBody true an empty body still passes, and Content-Length and Content-Type
     * become mandatory only when the body is non-empty. With false, any body fails.
     */
    public static int checkResponseMessage(HttpResponse response, boolean expectedResponseBody,
                                              String... expectedContentType)
            throws ResponseException {
        byte[] responseBody;
        int responseBodyLen;
        try {
            // Response message
            responseBody = response.getBody();
            responseBodyLen = responseBody != null ? responseBody.length : 0;
            System.out.println("Response body: " + responseBodyLen + " byte(s)");
            // Passes when a body is expected or when none arrived; a body received when none is
            // expected throws, and the catch below rewraps it as "Unable to read response:
            // Response body is not empty."
            if (expectedResponseBody || responseBodyLen <= 0) {
                if (responseBodyLen > 0) {
                    System.out.println("Response body not empty: OK!");
                } else {
                    System.out.println("Response body empty: OK!");
                }
            } else {
                throw new ResponseException("Response body is not empty.");
            }
        } catch (Exception ex) {
            throw new ResponseException("Unable to read response: " + ex.getMessage());
        }
        if (expectedResponseBody) {
            checkContentLength(response, responseBodyLen, responseBodyLen > 0);
            if (responseBodyLen > 0) {
                checkContentType(response, true, expectedContentType);
            }
        } else {
            // With -1 the header's presence is reported but its value is neither compared nor
            // parsed, so contentLen is 0 here and Content-Type is checked as optional.
            int contentLen = checkContentLength(response, -1, false);
            checkContentType(response, contentLen > 0, expectedContentType);
        }
        return responseBodyLen;
    }


    /**
     * Compares the body byte for byte with the classpath resource of the same name, for example
     * index.html against /index.html. Content-Length must equal the resource length whenever it is
     * sent, even when no body is expected, and it is mandatory only when a body is expected.
     */
    public static void checkResponseBody(HttpResponse response, String resource, String expectedContentType,
                                  boolean expectedResponseBody)
            throws ResponseException {
        byte[] responseBody;
        try {
            // Response message
            responseBody = response.getBody();
            System.out.println("Response body: " + (responseBody != null ? responseBody.length : 0) + " byte(s)");
            if (!expectedResponseBody) {
                if (responseBody != null && responseBody.length > 0) {
                    throw new ResponseException("Response body is not empty.");
                } else {
                    System.out.println("Response body empty: OK!");
                }
            }
        } catch (Exception ex) {
            throw new ResponseException("Unable to read response: " + ex.getMessage());
        }
        // Compare body contents
        byte[] expectedContents;
        try {
            expectedContents = readResource(resource);
        } catch (IOException ex) {
            throw new ResponseException("Unable to read '" + resource + "' from classpath: " + ex.getMessage());
        }
        if (expectedResponseBody) {
            System.out.println("Response body expected: " + expectedContents.length + " byte(s)");
            // Both the length and every byte must match, so a truncated body fails here.
            if (!Arrays.equals(responseBody, expectedContents)) {
                throw new ResponseException("Response body do not match!");
            } else {
                System.out.println("Response body OK!");
            }
        }
        checkContentLength(response, expectedContents.length, expectedResponseBody);
        if (expectedContentType != null) {
            checkContentType(response, true, expectedContentType);
        }
    }


    public static void checkMandatoryHeaders(HttpResponse response, boolean isHead) throws ResponseException {
        // HEAD responses, and callers that report an empty body, only need Date; a GET must also
        // carry Content-Length.
        final String[] mandatoryHeaders = isHead ? new String[] {"Date"} : new String[] {"Date", "Content-Length"};
        checkHeaders(response, isHead, mandatoryHeaders);
    }

    /**
     * Checks presence only and fails on the first name for which getHeader returns null.
     */
    public static void checkHeaders(HttpResponse response, boolean isHead, String[] mandatoryHeaders)
            throws ResponseException {
        // Mandatory response headers
        System.out.println("Response Headers: " + mapToString(response.getHeaders()));
        System.out.println("Mandatory headers: " + Arrays.asList(mandatoryHeaders));

        for (String mandatoryHeader : mandatoryHeaders) {
            String header = response.getHeader(mandatoryHeader);
            if (header == null) {
                throw new ResponseException("Mandatory header missing: " + mandatoryHeader);
            } else {
                System.out.println("Mandatory header " + mandatoryHeader + " OK!");
            }
        }
    }

    /**
     * Returns 0 when the header is missing or blank, or when expectedLength is negative, in which
     * case the value is not compared. Otherwise it returns the parsed value once it has matched. A
     * non-numeric value throws NumberFormatException.
     */
    private static int checkContentLength(HttpResponse response, int expectedLength, boolean mandatory)
            throws ResponseException {
        String contentLength = response.getHeader("Content-Length");
        if (contentLength == null || StringUtils.isBlank(contentLength)) {
            if (mandatory) {
                throw new ResponseException("Content-Length missing.");
            } else {
                System.out.println("Content-Length not received: OK!");
            }
            return 0;
        } else {
            int receivedLength = 0;
            if (expectedLength >= 0) {
                System.out.println("Content-Length: " + contentLength);
                receivedLength = Integer.parseInt(contentLength);
                if (expectedLength != receivedLength) {
                    throw new ResponseException("Content-Length invalid: " + contentLength + ", expected: "
                            + expectedLength);
                } else {
                    System.out.println("Content-Length: OK!");
                }
            }
            return receivedLength;
        }
    }

    private static void checkContentType(HttpResponse response, boolean mandatory, String... expectedContentType)
            throws ResponseException {
        String contentType = response.getHeader("Content-Type");
        if (contentType == null || StringUtils.isBlank(contentType)) {
            if (mandatory) {
                throw new ResponseException("Content-Type missing.");
            } else {
                System.out.println("Content-Type not received: OK!");
            }
        } else {
            Set<String> expectedContentTypes = new HashSet<>(Arrays.asList(expectedContentType));
            System.out.println(String.format("Content-Type expected: %s", expectedContentTypes));
            // The match uses exact string equality, so "text/html; charset=utf-8" does not match
            // "text/html;charset=utf-8".
            if (!expectedContentTypes.contains(contentType)) {
                throw new ResponseException("Content-Type invalid: " + contentType);
            } else {
                System.out.println("Content-Type: OK!");
            }
        }
    }


    public static HttpResponse executeRequest(String host, int port, String method, String file,
                                              RequestHeader... headers) throws ResponseException {
        HttpResponse response = new HttpResponse();
        try {
            //Connect to the server
            InetAddress address = InetAddress.getByName(host);
            Socket socket = new Socket(address, port);
            // Reads block for at most 10 seconds. A timeout while reading the status line or
            // headers becomes a ResponseException, while one during the body returns what was read
            // so far.
            socket.setSoTimeout(10000);
            // The request lines written below end with a bare LF rather than CRLF. The file is
            // appended after a slash, so "index.html" requests "/index.html".
            OutputStream out = socket.getOutputStream();
            // Build and send the request
            out.write(String.format("%s /%s HTTP/1.0\n", method, file).getBytes("UTF-8"));
            out.write("Accept: */*\n".getBytes());
            out.write("User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64)\n".getBytes());
            if (headers != null) {
                for (RequestHeader header : headers) {
                    out.write(header.getHeaderName().getBytes("UTF-8"));
                    out.write(": ".getBytes());
                    out.write(header.getHeaderValue().getBytes("UTF-8"));
                    out.write("\n".getBytes());
                }
            }
            // The empty line ends the header section, as HTTP requires, before any of the response
            // is read.
            out.write("\n".getBytes());
            // Read the response status line
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            if (line != null && line.trim().length() > 0) {
                // Splitting on whitespace keeps only the first word of the reason: "HTTP/1.1 404
                // Not Found" gives version HTTP/1.1, code 404 and message "Not". A non-numeric
                // code throws NumberFormatException, which is not caught here.
                String[] tokens = line.split("\\s+");
                if (tokens.length > 1) {
                    response.setProtocolVersion(tokens[0]);
                    response.setStatusCode(Integer.parseInt(tokens[1]));
                    if (tokens.length > 2) {
                        response.setMessage(tokens[2]);
                    }
                }
                // Read the response headers
                line = readLine(in);
                // Stops at the blank line that ends the headers, or at end of stream, where
                // readLine returns an empty string. Lines without a colon, or starting with one,
                // are skipped.
                while (line.trim().length() > 0) {
                    int index = line.indexOf(":");
                    if (index > 0) {
                        String headerName = line.substring(0, index);
                        // The value is trimmed, so "Content-Length: 120" stores "120", while the
                        // name keeps its exact case.
                        String headerValue = line.substring(index + 1).trim();
                        response.addHeader(headerName, headerValue);
                    }
                    line = readLine(in);
                }
                // Read the response body
                ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        responseBody.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    // The finally block still runs before this return, so the partly read body is
                    // stored on the returned response.
                    return response;
                } finally {
                    response.setBody(responseBody.toByteArray());
                }
            }
            return response;
        } catch (IOException ex) {
            throw new ResponseException(ex.getMessage());
        }
    }

    /**
     * The leading slash makes the name absolute from the classpath root.
     */
    public static byte[] readResource(String resource) throws IOException {
        return IOUtils.resourceToByteArray("/" + resource);
    }

    /**
     * Builds, for example, "{Date=..., Content-Length=120}" in the map's key iteration order.
     */
    public static String mapToString(Map<String, String> map) {
        return map.keySet().stream()
            .map(key -> key + "=" + map.get(key))
            .collect(Collectors.joining(", ", "{", "}"));
    }

    /**
     * Reads one byte at a time so that no bytes past the line are consumed, leaving the body in
     * the stream for the caller. Each byte becomes one char and the trailing newline, plus any
     * carriage return before it, is kept. End of stream with nothing read gives an empty string.
     */
    public static String readLine(InputStream in) throws IOException{
        StringBuilder sb = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1) {
            sb.append((char) ch);
            if (ch == '\n') {
                break;
            }
        }
        return sb.toString();
    }

}
