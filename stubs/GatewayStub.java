/*
 * Stand-in for two outside servers that can't be had here: the back office's login service
 * (/crmas/pms/login) and the payment gateway's cashier (/hipos/cashier). Neither is rebuilt;
 * this plain server on 127.0.0.1 answers from the fields it receives so the programs can run.
 * Start: java stubs/GatewayStub.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class GatewayStub {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/crmas/pms/login", exchange -> {
            Map<String, String> fields = fields(exchange);
            String username = fields.getOrDefault("username", "");
            if (username.isEmpty() || fields.getOrDefault("password", "").isEmpty()) {
                reply(exchange, 400, "login failed: username and password are required");
            } else {
                reply(exchange, 200, "login ok: " + username);
            }
        });
        server.createContext("/hipos/cashier", exchange -> {
            Map<String, String> fields = fields(exchange);
            String sign = fields.remove("merchantSign");
            String cert = fields.remove("merchantCert");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append("=").append(field.getValue());
            }
            reply(exchange, 200, "{\"service\":\"" + fields.get("service") + "\",\"requestId\":\"" + fields.get("requestId")
                    + "\",\"signValid\":" + verify(text.toString(), sign, cert, fields.get("merchantId")) + "}");
        });
        server.start();
        return server;
    }

    /**
     * Checks a Base64 SHA256withRSA signature of the UTF-8 text against a Base64 X.509 certificate
     * whose subject is CN=merchantId.
     */
    public static boolean verify(String text, String sign, String cert, String merchantId) {
        if (sign == null || cert == null) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
            if (!certificate.getSubjectX500Principal().getName().equals("CN=" + merchantId)) {
                return false;
            }
            signature.initVerify(certificate);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("GatewayStub listening on 127.0.0.1:" + args[0]);
    }
}
