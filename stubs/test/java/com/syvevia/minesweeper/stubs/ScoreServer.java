/*
 * Stand-in for the game's online score server, which can't be had here: a small HTTP server on
 * loopback that keeps best times per field (w, h, d) in memory. GET /scores?w=&h=&d= answers that
 * field's entries, fastest first, at most ten; POST /scores with w, h, d, t and n (form-encoded)
 * stores one and answers like a read. The answer is JSON: {"scores":[{"name":..,"time":..}]}.
 */
package com.syvevia.minesweeper.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    public static final int DEFAULT_PORT = 8080;

    private final HttpServer server;
    private final Map<String, List<Object[]>> fields = new HashMap<>();

    /** Starts on the given loopback port; 0 takes a free one. */
    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/scores", this::handle);
        server.start();
    }

    /** The address to put in the app's "server" setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String field = params.get("w") + "_" + params.get("h") + "_" + params.get("d");
        StringBuilder json = new StringBuilder("{\"scores\":[");
        synchronized (fields) {
            List<Object[]> entries = fields.computeIfAbsent(field, k -> new ArrayList<>());
            if (params.containsKey("t") && params.containsKey("n")) {
                entries.add(new Object[] {params.get("n"), Integer.parseInt(params.get("t"))});
                entries.sort((a, b) -> Integer.compare((Integer) a[1], (Integer) b[1]));
            }
            for (int i = 0; i < entries.size() && i < 10; i++) {
                String name = ((String) entries.get(i)[0]).replace("\\", "\\\\").replace("\"", "\\\"");
                json.append(i > 0 ? "," : "").append("{\"name\":\"").append(name)
                        .append("\",\"time\":").append(entries.get(i)[1]).append('}');
            }
        }
        byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
