/*
 * Stand-in of the badge API server: a small working replacement written for
 * the mod's tests, not the real server. It knows a set of accounts that have
 * the mod and answers who-requests by matching the 5-character prefixes it is
 * sent against those accounts. Loopback only.
 */
package standin.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class BadgeServer {
    private final HttpServer http;
    private final int every;
    private final List<String> accounts = new ArrayList<>();
    private final AtomicInteger requests = new AtomicInteger();
    private volatile List<String> lastPrefixes = List.of();

    private BadgeServer(HttpServer http, int every, Collection<String> accounts) {
        this.http = http;
        this.every = every;
        Set<String> ids = new LinkedHashSet<>();
        for (String account : accounts) {
            String id = account.trim().replace("-", "").toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        this.accounts.addAll(ids);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BadgeServer start(int port, int every, Collection<String> accounts) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BadgeServer server = new BadgeServer(http, every, accounts);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** How many who-requests were answered with 200. */
    public int requests() {
        return requests.get();
    }

    /** Prefixes of the last answered who-request. */
    public List<String> lastPrefixes() {
        return lastPrefixes;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!hasWho(exchange.getRequestURI().getRawQuery())) {
                reply(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                reply(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            List<String> prefixes;
            try (InputStream in = exchange.getRequestBody()) {
                prefixes = readPrefixes(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"error\":\"bad request\"}");
                return;
            }
            List<String> players = new ArrayList<>();
            for (String id : accounts) {
                if (id.length() >= 5 && prefixes.contains(id.substring(0, 5))) {
                    players.add(id);
                }
            }
            JsonObject answer = new JsonObject();
            JsonArray array = new JsonArray();
            players.forEach(array::add);
            answer.add("players", array);
            answer.addProperty("every", every);
            lastPrefixes = List.copyOf(prefixes);
            requests.incrementAndGet();
            System.out.println("who " + prefixes + " -> " + players);
            reply(exchange, 200, answer.toString());
        }
    }

    private static boolean hasWho(String query) {
        if (query == null) {
            return false;
        }
        for (String part : query.split("&")) {
            if (part.equals("a=who")) {
                return true;
            }
        }
        return false;
    }

    private static List<String> readPrefixes(String body) {
        JsonObject object = JsonParser.parseString(body).getAsJsonObject();
        List<String> prefixes = new ArrayList<>();
        for (JsonElement element : object.getAsJsonArray("prefixes")) {
            prefixes.add(element.getAsString().toLowerCase(Locale.ROOT));
        }
        return prefixes;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: BadgeServer PORT EVERY ACCOUNT... (an ACCOUNT "@file" reads one account per line). */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: BadgeServer PORT EVERY ACCOUNT... (@file = accounts, one per line)");
            System.exit(2);
        }
        List<String> accounts = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            if (args[i].startsWith("@")) {
                accounts.addAll(Files.readAllLines(Path.of(args[i].substring(1)), StandardCharsets.UTF_8));
            } else {
                accounts.add(args[i]);
            }
        }
        BadgeServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), accounts);
        System.out.println("badge API stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
