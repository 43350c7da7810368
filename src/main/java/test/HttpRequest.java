package test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a form body and returns the response text.
 */
public class HttpRequest {
    public static String sendPost(String url, String body) {
        try {
            return post((HttpURLConnection) new URL(url).openConnection(), "application/x-www-form-urlencoded",
                    body.getBytes(StandardCharsets.UTF_8), "UTF-8");
        } catch (IOException e) {
            // Unchecked, so callers need not declare IOException; the message names the URL.
            throw new UncheckedIOException("POST to " + url + " failed", e);
        }
    }

    /**
     * POSTs the body and returns the response body, or the error body when the status is 400 or more.
     */
    static String post(HttpURLConnection conn, String contentType, byte[] body, String charset) throws IOException {
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Closing the stream sends the whole body before getResponseCode reads the reply.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        // getInputStream throws for a status of 400 or more, so those read the error stream
        // instead. It can be null when the server sent no body, and that gives an empty string.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), charset);
        }
    }
}
