/*
 * Stand-in for the list server, which can't be had here: a small working replacement written from
 * AIntentService's requests alone, on the JDK's com.sun.net.httpserver.
 *
 * GET <base>refresh_220126?a=<marker>&b=<cursor>&c=<reports>
 *   a other than the server's version: 426. b = how many changes the app has applied; none after it:
 *   204, else 200 with {"a":[{"a":0,"b":"<number>"},...],"b":<new cursor>}, at most a batch of them.
 *   c (blocked-call reports) is kept and printed.
 * Changes come from a text file, one a line: "0 <number>" adds it, "1 <number>" removes it.
 *
 * Start by hand: java stubs/BlacklistServer.java <port> <changes file> [batch size]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistServer {
    /** The marker the app must send; any other gets 426. */
    public String version = "21";
    /** Every distinct blocked-call report received, in order. */
    public final List<String> reports = new ArrayList<>();
    private final List<String[]> changes = new ArrayList<>();
    private final int batch;
    private final HttpServer server;

    public BlacklistServer(int port, Path changesFile, int batch) throws IOException {
        for (String line : Files.readAllLines(changesFile)) {
            if (!line.isBlank()) changes.add(line.trim().split("\\s+"));
        }
        this.batch = batch;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/refresh_220126")) {
            send(exchange, 404, null);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String report = query.getOrDefault("c", "");
        // a report sent again after a failed sync is kept once
        if (!report.isEmpty() && !reports.contains(report)) {
            reports.add(report);
            System.out.println("Blocked-call report: " + report);
        }
        int cursor = Integer.parseInt(query.getOrDefault("b", "0"));
        if (!version.equals(query.get("a"))) {
            send(exchange, 426, null);
        } else if (cursor >= changes.size()) {
            send(exchange, 204, null);
        } else {
            int end = Math.min(cursor + batch, changes.size());
            StringBuilder body = new StringBuilder("{\"a\":[");
            for (int i = cursor; i < end; i++) {
                if (i > cursor) body.append(',');
                body.append("{\"a\":").append(changes.get(i)[0]).append(",\"b\":\"").append(changes.get(i)[1]).append("\"}");
            }
            send(exchange, 200, body.append("],\"b\":").append(end).append('}').toString());
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        BlacklistServer server = new BlacklistServer(Integer.parseInt(args[0]), Path.of(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 100);
        System.out.println("List server stand-in: " + server.changes.size() + " changes on http://127.0.0.1:" + server.port() + "/");
    }
}
