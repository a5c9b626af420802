// Stands in for the app's quiz server (https://www.braintest.example/api/), which cannot be had here:
// a small working replacement on the JDK's HTTP server, listening on 127.0.0.1 only.
package quizserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP and routing. Every call is POST /api/&lt;path&gt; with a JSON object body and the header
 * "Authorization: Bearer &lt;token&gt;"; every reply is HTTP 200 with a JSON object.
 */
public final class QuizServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private volatile boolean verbose;

    private QuizServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "quiz-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/api/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at this port (0 = any free port) with a fresh, empty state. */
    public static QuizServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            QuizServer s = new QuizServer(http, new Store(Bank.load()));
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Test hook: gives an account another package ("1" free, "2", "3"); nothing else ever sells one. */
    public void setPackage(String username, String pro) { store.setPackage(username, pro); }

    /** Test hook: sets an account's unlocked level (1 to 10). */
    public void setLevel(String username, int level) { store.setLevel(username, level); }

    /** Runs on its own: port from args[0] (default 8080); prints the base URL and keeps running. */
    public static void main(String[] args) {
        QuizServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("Quiz server (stand-in for https://www.braintest.example/api/) at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        String path = ex.getRequestURI().getPath().substring("/api/".length()).replaceAll("/+$", "");
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement body = raw.isEmpty() ? new JsonObject() : JsonParser.parseString(raw);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            if (!"POST".equals(ex.getRequestMethod())) reply = Store.err(0, "Every call is a POST.");
            else if (!body.isJsonObject()) reply = Store.err(0, "The request body must be a JSON object.");
            else reply = store.call(path, bearer, body.getAsJsonObject());
        } catch (RuntimeException e) {
            reply = Store.err(0, "Bad request: " + e.getMessage());
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            String text = new String(out, StandardCharsets.UTF_8);
            System.out.println(ex.getRequestMethod() + " /api/" + path + " -> " + (text.length() > 300 ? text.substring(0, 300) + "..." : text));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
