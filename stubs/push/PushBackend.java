/*
 * Stand-in for the push backend that the bundled push library registers devices at. The real
 * backend can't be had: it is a hosted service that accepts only devices of apps with a valid
 * licence, and no such licence exists here. This stand-in reads each registration request, checks
 * its licence and, as there is no valid one, always refuses it with 403 {"error":"invalid license"}.
 * GET /last returns the body of the last registration request it received (for tests).
 *
 * JDK only: java stubs/push/PushBackend.java [port]   (default port 8481)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushBackend {

    private static final Pattern LICENSE = Pattern.compile("\"license\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private static volatile String lastBody = "";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8481;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", PushBackend::handle);
        server.start();
        System.out.println("listening on " + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod()) && "/last".equals(exchange.getRequestURI().getPath())) {
                send(exchange, 200, lastBody);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastBody = body;
            Matcher license = LICENSE.matcher(body);
            // No licence has been issued for this app, so every licence, and a missing one, is invalid.
            System.out.println("registration refused, invalid license: " + (license.find() ? license.group(1) : "(none)"));
            send(exchange, 403, "{\"error\":\"invalid license\"}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
