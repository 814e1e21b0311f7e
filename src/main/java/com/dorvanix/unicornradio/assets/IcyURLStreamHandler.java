/*
 * Gives URLs a connection that speaks HTTP/1.0 over a plain socket and accepts an "ICY" or
 * "HTTP/1.x" status line. openConnection returns a new IcyURLConnection that sends nothing yet.
 * connect sends the request, then reads the status line and headers into two parallel lists,
 * leaving the socket's stream at the first body byte. Every header accessor and getInputStream
 * calls connect first, so whichever is called first triggers the exchange. disconnect closes the
 * socket.
 */
package com.dorvanix.unicornradio.assets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handler for icy:// station URLs (ShoutCast streams on API 16 to 20). ShoutCast v1 answers a
 * request with "ICY 200 OK" instead of an HTTP status line, which the platform's HTTP client
 * rejects, so the connection here speaks plain HTTP/1.0 over a socket, accepts either status
 * line, reads the headers and then hands out the socket's stream as the body.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        // Reported as the URL's default port; connect applies the same 80 itself when the URL
        // names none.
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new IcyURLConnection(url);
    }

    /**
     * An HttpURLConnection (the players cast to it) over a raw socket.
     */
    public static class IcyURLConnection extends HttpURLConnection {

        /**
         * Opened in connect and closed only by disconnect.
         */
        private Socket socket;
        /**
         * The socket's own stream, positioned just past the blank line that ends the headers, so
         * everything read from it is body.
         */
        private InputStream inputStream;
        /**
         * Parallel to headerValues: entry i of both is one received line, in arrival order,
         * duplicates kept. Entry 0 is the status line with a null key.
         */
        private final List<String> headerKeys = new ArrayList<>();
        private final List<String> headerValues = new ArrayList<>();

        public IcyURLConnection(URL url) {
            super(url);
        }

        @Override
        public synchronized void connect() throws IOException {
            // Every accessor calls connect, so without this guard each call would send a new
            // request; the method is synchronized so two threads cannot both pass it.
            if (connected) {
                return;
            }
            int port = url.getPort() != -1 ? url.getPort() : 80;
            socket = new Socket();
            socket.connect(new InetSocketAddress(url.getHost(), port), getConnectTimeout());
            socket.setSoTimeout(getReadTimeout());

            String path = url.getFile().isEmpty() ? "/" : url.getFile();
            StringBuilder request = new StringBuilder();
            request.append(getRequestMethod()).append(' ').append(path).append(" HTTP/1.0\r\n");
            request.append("Host: ").append(url.getHost()).append("\r\n");
            // Properties set before connect go out as header lines; a key with two values gives
            // two lines.
            for (Map.Entry<String, List<String>> property : getRequestProperties().entrySet()) {
                for (String value : property.getValue()) {
                    request.append(property.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            // The blank line ends the request; nothing follows it.
            request.append("\r\n");
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(request.toString().getBytes("ISO-8859-1"));
            outputStream.flush();

            inputStream = socket.getInputStream();
            String statusLine = readLine(inputStream);
            // Null means the server closed the socket before sending a single byte.
            if (statusLine == null) {
                throw new IOException("No answer from " + url);
            }
            // A null key at index 0 lets getHeaderFieldKey(0) return null and getHeaderField(null)
            // return the status line.
            headerKeys.add(null);
            headerValues.add(statusLine);
            // "ICY 200 OK" or "HTTP/1.x 200 OK": the code is the second word either way.
            String[] status = statusLine.split(" ", 3);
            // "ICY 200 OK" splits into ICY, 200, OK, giving 200; a line with no second word or a
            // non-numeric one throws here and is reported as a bad status line.
            try {
                responseCode = Integer.parseInt(status[1]);
            } catch (Exception e) {
                throw new IOException("Bad status line: " + statusLine);
            }
            // The limit of 3 keeps the whole rest of the line, spaces included, e.g. "Not Found".
            responseMessage = status.length > 2 ? status[2] : "";

            String line;
            // Stops at the blank line that ends the headers, or at end of stream, so no body byte
            // is consumed.
            while ((line = readLine(inputStream)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                // "icy-br:128" becomes key icy-br, value 128; lines with no colon, or one in first
                // place, are dropped.
                if (colon > 0) {
                    headerKeys.add(line.substring(0, colon).trim());
                    headerValues.add(line.substring(colon + 1).trim());
                }
            }
            // Set only after the headers are fully read, so an exception above leaves it false.
            connected = true;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            // Status 400 and above gives no body, while getResponseCode still reports the code.
            if (responseCode >= 400) {
                throw new IOException("Server returned " + responseCode + " for " + url);
            }
            return inputStream;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public String getHeaderField(String name) {
            // A failed connection reads as a missing header, since this method cannot throw.
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            // the last value wins, as with the platform's connection
            for (int i = headerKeys.size() - 1; i >= 0; i--) {
                // A null name finds only the status-line entry; other names are compared ignoring
                // case.
                if (name == null ? headerKeys.get(i) == null : name.equalsIgnoreCase(headerKeys.get(i))) {
                    return headerValues.get(i);
                }
            }
            return null;
        }

        @Override
        public String getHeaderFieldKey(int n) {
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            // Index 0 gives null; an index past the end also gives null.
            return n < headerKeys.size() ? headerKeys.get(n) : null;
        }

        @Override
        public String getHeaderField(int n) {
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            // Index 0 gives the status line.
            return n < headerValues.size() ? headerValues.get(n) : null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                connect();
            } catch (IOException e) {
                return Collections.emptyMap();
            }
            // Case-insensitive keys, so "Content-Type" and "content-type" share one list, values
            // kept in arrival order.
            Map<String, List<String>> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            // Starting at 1 leaves out the status line, whose null key this comparator could not
            // take.
            for (int i = 1; i < headerKeys.size(); i++) {
                List<String> values = fields.get(headerKeys.get(i));
                if (values == null) {
                    values = new ArrayList<>();
                    fields.put(headerKeys.get(i), values);
                }
                values.add(headerValues.get(i));
            }
            return Collections.unmodifiableMap(fields);
        }

        @Override
        public void disconnect() {
            // Null when connect never got as far as creating the socket.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            connected = false;
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        /**
         * One header line without its CRLF, read byte by byte so no body bytes are consumed;
         * null at the end of the stream.
         */
        private static String readLine(InputStream in) throws IOException {
            // Collects raw bytes; they become characters only at the end.
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                // LF ends a line and every CR is dropped, so lines ending in CRLF and in a bare LF
                // both read the same.
                if (b == '\n') {
                    break;
                }
                if (b != '\r') {
                    line.write(b);
                }
            }
            // Null only when the stream ends before any byte; a last line with no line ending is
            // still returned.
            if (b == -1 && line.size() == 0) {
                return null;
            }
            // ISO-8859-1 turns each byte into exactly one character.
            return line.toString("ISO-8859-1");
        }
    }
}
