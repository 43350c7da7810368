/*
 * Encodes each field as key=value joined by "&", opens a connection whose connect and read
 * timeouts share one value, and passes the body to HttpRequest.post. The status code and response
 * text come back together in an HttpSendResult.
 */
package test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts fields as a URL-encoded form over http or https.
 */
public class SimpleHttpsClient {
    public HttpSendResult postRequest(String url, Map<String, String> fields, int timeout, String charset)
            throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Keys and values are URL-encoded in the given charset, so a space becomes "+" and an
            // "&" inside a value becomes "%26". Pairs follow the map's iteration order.
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), charset))
                .append("=").append(URLEncoder.encode(field.getValue(), charset));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The timeout is in milliseconds, and zero means no limit.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        String responseText = HttpRequest.post(conn, "application/x-www-form-urlencoded; charset=" + charset,
                body.toString().getBytes(charset), charset);
        return new HttpSendResult(conn.getResponseCode(), responseText);
    }
}
