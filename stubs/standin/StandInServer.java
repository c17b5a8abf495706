// Stand-in for the app's sign-in service and the forum server, which can't be had here: serves /auth and /forum on 127.0.0.1:8765 from data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int PORT = 8765;
    private static final Path DATA = Path.of("stubs/standin/data.json");
    private static final Path AVATAR = Path.of("stubs/standin/avatar.png");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static HttpServer server;
    private static JsonObject data;
    private static final Set<String> authUsers = new HashSet<>();
    // session token -> member profile, or JsonNull for a guest
    private static final Map<String, JsonElement> sessions = new HashMap<>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", StandInServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (BindException e) {
            // Another process already serves the port: it is up.
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized void reset() {
        try {
            data = JsonParser.parseString(Files.readString(DATA)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        authUsers.clear();
        data.getAsJsonArray("authUsers").forEach(e -> authUsers.add(e.getAsString()));
        sessions.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/forum/avatar.png") && Files.exists(AVATAR)) {
                send(ex, 200, "image/png", Files.readAllBytes(AVATAR));
                return;
            }
            JsonObject body;
            try {
                JsonElement b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
            } catch (JsonParseException e) {
                sendJson(ex, 400, error("Malformed JSON body."));
                return;
            }
            JsonElement out;
            synchronized (StandInServer.class) {
                out = route(method + " " + path, body, query(ex.getRequestURI().getRawQuery()));
            }
            sendJson(ex, out == null ? 404 : 200, out == null ? error("Not found: " + path) : out);
        } finally {
            ex.close();
        }
    }

    private static JsonElement route(String key, JsonObject body, Map<String, String> query) {
        switch (key) {
            case "POST /auth/login": return authLogin(body);
            case "POST /auth/help": return status(authUsers.contains(str(body, "email")) ? "SUCCESS" : "UNKNOWN_EMAIL");
            case "GET /forum/config": return data.get("forumInfo").deepCopy();
            case "POST /forum/login": return forumLogin(body);
            case "GET /forum/statistics": return statistics(query.get("token"));
            case "POST /forum/logout": return success(sessions.remove(str(body, "sessionToken")) != null);
            default: return null;
        }
    }

    private static JsonObject authLogin(JsonObject body) {
        String provider = str(body, "provider");
        String token = str(body, "token");
        String email = str(body, "email");
        if (!"GOOGLE".equals(provider)) {
            return withToken(status("UNSUPPORTED_PROVIDER"), null);
        }
        // A token counts as valid when it begins with google:, then the email, then a colon;
        // nothing after that prefix is checked.
        if (email == null || email.isEmpty() || token == null || !token.startsWith("google:" + email + ":")) {
            return withToken(status("INVALID_TOKEN"), null);
        }
        authUsers.add(email);
        return withToken(status("SUCCESS"), UUID.randomUUID().toString());
    }

    private static JsonObject forumLogin(JsonObject body) {
        String userName = str(body, "userName");
        JsonElement profile = JsonNull.INSTANCE;
        // A blank or missing user name signs in as a guest, stored with a JsonNull profile that
        // statistics counts in guestOnline.
        if (userName != null && !userName.isEmpty()) {
            JsonObject user = member(userName);
            if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
                return error("Incorrect user name or password.");
            }
            JsonObject p = new JsonObject();
            for (String k : new String[] {"userName", "userId", "avatarUrl"}) {
                p.add(k, user.get(k));
            }
            profile = p;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, profile);
        JsonObject r = success(true);
        r.addProperty("sessionToken", token);
        r.add("profile", profile);
        return r;
    }

    private static JsonObject statistics(String token) {
        if (token == null || !sessions.containsKey(token)) {
            return error("Your session has expired. Please sign in again.");
        }
        int posts = 0;
        Set<String> authors = new HashSet<>();
        for (JsonElement t : data.getAsJsonArray("threads")) {
            for (JsonElement p : t.getAsJsonObject().getAsJsonArray("posts")) {
                posts++;
                String author = str(p.getAsJsonObject(), "author");
                if (member(author) != null) {
                    authors.add(author);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalThreads", data.getAsJsonArray("threads").size());
        d.addProperty("totalPosts", posts);
        d.addProperty("totalMembers", data.getAsJsonArray("users").size());
        d.addProperty("activeMembers", authors.size());
        d.addProperty("totalOnline", sessions.size());
        d.addProperty("guestOnline", sessions.values().stream().filter(JsonElement::isJsonNull).count());
        JsonObject r = success(true);
        r.add("data", d);
        return r;
    }

    private static JsonObject member(String userName) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject status(String status) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        return r;
    }

    private static JsonObject withToken(JsonObject r, String token) {
        r.addProperty("token", token);
        return r;
    }

    private static JsonObject success(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("success", ok);
        return r;
    }

    private static JsonObject error(String message) {
        JsonObject r = success(false);
        r.addProperty("message", message);
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
