/*
 * Stub backend: a small working replacement of the app's HTTP API (the paths declared in
 * pt.iol.likeme.api.*), for tests and for running the app on this machine. It is not the
 * product's server. JDK HTTP server + Gson; state in memory, starting content read from
 * stubs/backend/data.json; files under /media/ served from stubs/backend/media/.
 * Billing (Google Play receipts, Multibanco, PayPal, carrier page) is a stand-in that answers
 * unpaid until a test calls markPaid(key). Facebook sign-in is a stand-in that accepts any
 * non-empty token.
 *
 * Start: mvn -q -B test-compile exec:java@backend   (port 8480; -Dstub.port=N or an argument)
 * Tests: StubServer server = StubServer.start(0); server.baseUrl(); ... server.stop();
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** The date form the app parses (show dates); also the paging cursor of every list. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path dir;
    private final JsonObject cfg;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), contestants = new LinkedHashMap<>(),
            communities = new LinkedHashMap<>(), posts = new LinkedHashMap<>(), comments = new LinkedHashMap<>(),
            polls = new LinkedHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>(), friendMessages = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();          // access token -> session
    private final Map<String, String> refreshTokens = new HashMap<>();      // refresh token -> access token
    private final Map<String, String> resetTokens = new HashMap<>();        // reset token -> user id
    private final Map<String, String> lastRead = new HashMap<>();           // "user/community" -> date
    private final Map<String, JsonObject> mbReferences = new HashMap<>();   // pending Multibanco references
    private final Set<String> paid = new HashSet<>(), redeemed = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();            // uploaded photos, served under /media/
    private final List<String> pushRegistrations = new ArrayList<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private int seq = 1000;
    private String lastDate = "";

    private record Session(String user, String refresh, long expires) { }

    private StubServer(Path dataFile, int port) throws IOException {
        dir = dataFile.toAbsolutePath().getParent();
        cfg = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        index("users", users);
        index("contestants", contestants);
        index("communities", communities);
        index("posts", posts);
        index("polls", polls);
        for (JsonObject p : posts.values()) {
            for (JsonElement c : arr(p, "comments")) {
                c.getAsJsonObject().addProperty("post", id(p));
                comments.put(id(c), c.getAsJsonObject());
            }
            p.remove("comments");
        }
        arr(cfg, "messages").forEach(m -> messages.add(m.getAsJsonObject()));
        arr(cfg, "friend_messages").forEach(m -> friendMessages.add(m.getAsJsonObject()));

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the loopback port (0 = any free one) with stubs/backend/data.json or -Dstub.data. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(Paths.get(System.getProperty("stub.data", "stubs/backend/data.json")), port);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8480));
        System.out.println("Stub backend listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Lets the requests being handled finish (up to a second): a client whose request was cut
     *  short would send it again, to whatever listens on the port next. */
    public void stop() {
        http.stop(1);
        pool.shutdownNow();
    }

    // ---- calls for tests only (never reachable over HTTP) ----

    /** Marks a purchase paid: a Google Play receipt (signedData), a PayPal nonce, a Multibanco
     *  reference (credited at once) or "carrier:<userId>:<product>" for the carrier page. */
    public synchronized void markPaid(String key) {
        paid.add(key);
        JsonObject ref = mbReferences.remove(key);
        if (ref != null && users.containsKey(str(ref, "user")) && redeemed.add(key)) {
            grant(users.get(str(ref, "user")), str(ref, "product"));
        }
    }

    /** The last password-reset token issued for this e-mail, or null (the "e-mail" a user would get). */
    public synchronized String resetToken(String email) {
        return resetTokens.entrySet().stream()
                .filter(e -> users.containsKey(e.getValue()) && str(users.get(e.getValue()), "email").equalsIgnoreCase(email))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** Someone writes in a community (from another phone); returns the message as the app reads it, as a push carries it. */
    public synchronized String say(String communityId, String userId, String text) {
        return gson.toJson(message(addMessage(communityId, userId, text), userId));
    }

    /** The next show goes on air: it started a minute ago and is live. */
    public synchronized void goLive() {
        JsonObject s = nextShow();
        s.addProperty("date", DATE.format(Instant.now().minusSeconds(60)));
        s.addProperty("live", true);
    }

    /** Makes every access token issued so far expired (the refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        sessions.replaceAll((token, s) -> new Session(s.user(), s.refresh(), 0));
    }

    public synchronized void setLocked(String userId, boolean locked) {
        users.get(userId).addProperty("locked", locked);
    }

    /** Changes one of the app settings the server hands out (e.g. "android-version"). */
    public synchronized void setSetting(String key, String value) {
        cfg.getAsJsonObject("settings").addProperty(key, value);
    }

    /** Opens or closes a poll, as the show's producers do ("open" or "closed"). */
    public synchronized void setPollStatus(String pollId, String status) {
        polls.get(pollId).addProperty("status", status);
    }

    /** Every push registration received, in order, as "<user id> <platform> <token>". */
    public synchronized List<String> pushRegistrations() {
        return new ArrayList<>(pushRegistrations);
    }

    /** Publishes a post by a contestant, dated after every date handed out so far; returns its id. */
    public synchronized String publish(String contestantId, String title, boolean created) {
        JsonObject p = new JsonObject();
        p.addProperty("id", newId("p"));
        p.addProperty("date", nextDate());
        p.addProperty("contestant", contestantId);
        p.addProperty("created", created);
        p.addProperty("title", title);
        p.addProperty("text", title);
        p.addProperty("link", "");
        p.add("media", new JsonArray());
        p.add("likes", new JsonArray());
        posts.put(id(p), p);
        return id(p);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8", body;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
                return;
            }
            Req r = new Req(ex);
            Object out;
            synchronized (this) {
                out = route(r);
            }
            if (out instanceof String) {
                type = "text/html; charset=utf-8";
                body = (String) out;
            } else {
                body = gson.toJson((JsonElement) out);
            }
        } catch (Fail f) {
            status = f.status;
            body = gson.toJson(f.body);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(new Fail(500, "server_error", String.valueOf(e)).body);
        }
        // Media paths in the data are relative to this server; the client gets absolute URLs.
        String host = ex.getRequestHeaders().getFirst("Host");
        body = body.replace("\"/media/", "\"http://" + (host != null ? host : "127.0.0.1:" + port()) + "/media/");
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void media(HttpExchange ex, String name) throws IOException {
        byte[] upload;
        synchronized (this) {
            upload = uploads.get(name);
        }
        if (upload != null) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, upload.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(upload);
            }
            return;
        }
        Path file = dir.resolve("media").resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String type = Files.probeContentType(file);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream os = ex.getResponseBody()) {
            Files.copy(file, os);
        }
    }

    private Object route(Req r) {
        if (r.is("GET", "carrier")) return carrierPage(r, false);
        if (r.is("GET", "carrier/unsubscribe")) return carrierPage(r, true);
        if (r.method.equals("POST") && r.seg.length > 3 && r.seg[2].equals("auth")) return auth(r);
        // Settings and texts are read before anyone logs in.
        if (r.is("GET", "api/v1/general/settings")) return cfg.getAsJsonObject("settings").deepCopy();
        if (r.is("GET", "api/v1/general/tokens/{system}/version/{version}")) {
            JsonObject tokens = cfg.getAsJsonObject("tokens");
            if (!tokens.has(r.var("system"))) throw notFound();
            return tokens.get(r.var("system")).deepCopy();
        }

        String token = bearer(r);
        JsonObject u = users.get(sessions.get(token).user());
        String me = id(u);

        if (r.is("GET", "api/v1/auth/logout")) {
            refreshTokens.remove(sessions.remove(token).refresh());
            return message("Sessão terminada.");
        }
        if (r.is("GET", "api/v1/user/profile")) return profile(u);
        if (r.is("PUT", "api/v1/user/profile")) return updateProfile(u, r);
        if (r.is("PUT", "api/v1/user/link/{service}")) {
            if (!r.var("service").equals("facebook")) throw new Fail(404, "unsupported_service", "Serviço desconhecido.");
            String fbToken = required(r, "token");
            if (users.values().stream().anyMatch(o -> o != u && fbToken.equals(str(o, "facebook_token")))) {
                throw new Fail(422, "already_linked", "Essa conta do Facebook já está associada a outro utilizador.");
            }
            u.addProperty("facebook_token", fbToken);
            return profile(u);
        }
        if (r.is("DELETE", "api/v1/user/delete")) {
            users.remove(me);
            refreshTokens.values().removeIf(access -> sessions.get(access).user().equals(me));
            sessions.values().removeIf(s -> s.user().equals(me));
            resetTokens.values().removeIf(me::equals);
            return message("Conta apagada.");
        }
        if (r.is("PUT", "api/v1/push/register/{platform}")) {
            String pushToken = required(r, "token");
            obj(u, "push").addProperty(r.var("platform"), pushToken);
            pushRegistrations.add(me + " " + r.var("platform") + " " + pushToken);
            JsonObject o = new JsonObject();
            o.addProperty("platform", r.var("platform"));
            o.addProperty("token", pushToken);
            return o;
        }
        if (r.is("GET", "api/v1/stream/stream")) {
            if (!bool(u, "subscriber")) throw new Fail(402, "subscription_required", "A emissão em direto é exclusiva para assinantes.");
            JsonObject o = new JsonObject();
            o.addProperty("url", str(nextShow(), "stream"));
            return o;
        }
        if (r.is("GET", "api/v1/stream/country")) {
            JsonObject o = new JsonObject();
            o.addProperty("country", str(cfg, "country"));
            return o;
        }
        if (r.is("GET", "api/v1/show/next")) return show(nextShow(), me);
        if (r.is("GET", "api/v1/home/home")) {
            JsonObject o = new JsonObject();
            o.add("contestants", all(contestants.values(), k -> contestant(k, me)));
            o.add("featured", arr(cfg, "featured").deepCopy());
            o.add("polls", all(polls.values(), q -> poll(q, me)));
            o.add("feed_popular", page(popular(r), null, "5", p -> post(p, me)));
            o.add("feed_last", page(feed(r), null, "5", p -> post(p, me)));
            try {
                o.add("show", show(nextShow(), me));
            } catch (Fail noShow) {
                // the home simply has no show section
            }
            return o;
        }

        // timeline
        if (r.is("GET", "api/v1/timeline/timeline")) return page(feed(r), r.q("date"), r.q("size"), p -> post(p, me));
        if (r.is("GET", "api/v1/timeline/popular")) return page(popular(r), r.q("date"), r.q("size"), p -> post(p, me));
        if (r.is("GET", "api/v1/timeline/{post}")) return post(need(posts, r.var("post")), me);
        if (r.is("GET", "api/v1/timeline/{post}/comments")) {
            JsonObject p = need(posts, r.var("post"));
            JsonObject o = new JsonObject();
            o.add("post", post(p, me));
            o.add("comments", page(comments.values().stream().filter(c -> str(c, "post").equals(id(p))),
                    r.q("date"), r.q("size"), c -> comment(c, me)));
            return o;
        }
        if (r.is("POST", "api/v1/timeline/{post}/comment")) {
            JsonObject p = need(posts, r.var("post"));
            JsonObject c = new JsonObject();
            c.addProperty("id", newId("m"));
            c.addProperty("post", id(p));
            c.addProperty("user", me);
            c.addProperty("comment", text(r, "comment"));
            c.addProperty("date", nextDate());
            comments.put(id(c), c);
            return comment(c, me);
        }
        if (r.is("POST", "api/v1/timeline/{post}/like") || r.is("DELETE", "api/v1/timeline/{post}/like")) {
            JsonObject p = need(posts, r.var("post"));
            toggle(arr(p, "likes"), me, r.method.equals("POST"));
            return post(p, me);
        }
        if (r.is("POST", "api/v1/timeline/comment/{comment}/like") || r.is("DELETE", "api/v1/timeline/comment/{comment}/like")) {
            JsonObject c = need(comments, r.var("comment"));
            toggle(arr(c, "likes"), me, r.method.equals("POST"));
            return comment(c, me);
        }

        // contestants
        if (r.is("GET", "api/v1/contestant/list")) return all(contestants.values(), k -> contestant(k, me));
        if (r.is("POST", "api/v1/contestant/{contestant}/like") || r.is("DELETE", "api/v1/contestant/{contestant}/like")) {
            JsonObject k = need(contestants, r.var("contestant"));
            toggle(arr(k, "followers"), me, r.method.equals("POST"));
            return contestant(k, me);
        }
        if (r.is("GET", "api/v1/contestant/{contestant}/timeline")) {
            String k = id(need(contestants, r.var("contestant")));
            return page(feed(r).filter(p -> str(p, "contestant").equals(k)), r.q("timestamp"), r.q("size"), p -> post(p, me));
        }

        // chat
        if (r.is("GET", "api/v1/chat/chat")) return all(communities.values(), c -> community(c, me));
        if (r.is("POST", "api/v1/chat/friends")) {
            // The Facebook friends ({id, name}) as the app's Gson writes org.json's JSONArray:
            // {"values": [{"nameValuePairs": {"id": ...}}]}; a plain array of ids or objects works too.
            JsonElement b = r.json;
            JsonArray ids = b == null ? null : b.isJsonArray() ? b.getAsJsonArray() : b.getAsJsonObject().getAsJsonArray("values");
            if (ids == null) throw new Fail(400, "invalid_request", "Esperada uma lista de ids do Facebook.");
            Set<String> wanted = new HashSet<>();
            for (JsonElement e : ids) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
                if (o != null && o.has("nameValuePairs")) o = o.getAsJsonObject("nameValuePairs");
                wanted.add(o == null ? e.getAsString() : str(o, "id"));
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : users.values()) {
                if (!id(o).equals(me) && wanted.contains(str(o, "facebook_id"))) {
                    JsonObject friend = person(id(o));
                    friend.addProperty("unread", friendMessages.stream().anyMatch(m -> unreadFor(m, me) && str(m, "user").equals(id(o))));
                    out.add(friend);
                }
            }
            return out;
        }
        if (r.is("POST", "api/v1/chat/friends/read")) {
            // The id of a private message the user has seen.
            String seen = r.f("id");
            int n = 0;
            for (JsonObject m : friendMessages) {
                if (unreadFor(m, me) && id(m).equals(seen)) {
                    m.addProperty("read", true);
                    n++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("read", n);
            return o;
        }
        if (r.is("GET", "api/v1/chat/friends/message/{friend}")) {
            String f = id(need(users, r.var("friend")));
            JsonObject o = new JsonObject();
            o.add("messages", page(friendMessages.stream().filter(m -> str(m, "user").equals(me) && str(m, "to").equals(f)
                            || str(m, "user").equals(f) && str(m, "to").equals(me)),
                    r.q("timestamp"), r.q("size"), m -> message(m, me)));
            return o;
        }
        if (r.is("POST", "api/v1/chat/friends/message/{friend}")) {
            String f = id(need(users, r.var("friend")));
            if (f.equals(me)) throw new Fail(422, "invalid_friend", "Não pode enviar mensagens a si próprio.");
            JsonObject m = new JsonObject();
            m.addProperty("id", newId("d"));
            m.addProperty("user", me);
            m.addProperty("to", f);
            m.addProperty("message", text(r, "message"));
            m.addProperty("date", nextDate());
            m.addProperty("read", false);
            friendMessages.add(m);
            return message(m, me);
        }
        if (r.is("GET", "api/v1/chat/message/{community}")) {
            JsonObject c = need(communities, r.var("community"));
            String cursor = r.q("timestamp");
            JsonArray page = page(messagesOf(c), cursor, r.q("size"), m -> message(m, me));
            if (cursor == null || cursor.isEmpty() || cursor.equals("null")) {
                lastRead.put(me + "/" + id(c), messagesOf(c).map(m -> str(m, "date")).max(String::compareTo).orElse(""));
            }
            JsonObject o = new JsonObject();
            o.add("community", community(c, me));
            o.add("messages", page);
            if (posts.containsKey(str(c, "highlight"))) o.add("highlight", post(posts.get(str(c, "highlight")), me));
            return o;
        }
        if (r.is("POST", "api/v1/chat/message/{community}")) {
            return message(addMessage(id(need(communities, r.var("community"))), me, text(r, "message")), me);
        }
        if (r.is("POST", "api/v1/chat/{community}/like") || r.is("DELETE", "api/v1/chat/{community}/like")) {
            JsonObject c = need(communities, r.var("community"));
            toggle(arr(c, "fans"), me, r.method.equals("POST"));
            return community(c, me);
        }

        // polls
        if (r.is("GET", "api/v1/poll/list")) return all(polls.values(), q -> poll(q, me));
        if (r.is("GET", "api/v1/poll/{poll}")) return poll(need(polls, r.var("poll")), me);
        if (r.is("POST", "api/v1/poll/{poll}")) return vote(u, need(polls, r.var("poll")), r);

        // store
        if (r.is("GET", "api/v1/store/purchase/paypal/token")) {
            // A Braintree client token: Base64 JSON naming where the SDK reads its configuration.
            // Braintree's gateway is not stood in for: that address (this server) answers 401, as the
            // SDK's call carries no bearer token of this server.
            JsonObject client = new JsonObject();
            client.addProperty("configUrl", baseUrl() + "braintree/configuration");
            client.addProperty("authorizationFingerprint", "stub-" + newToken());
            JsonObject o = new JsonObject();
            o.addProperty("token", Base64.getEncoder().encodeToString(client.toString().getBytes(UTF_8)));
            return o;
        }
        if (r.is("POST", "api/v1/store/purchase/{service}")) {
            switch (r.var("service")) {
                case "android": {
                    String receipt = r.f("receipt"), product;
                    try {
                        product = str(JsonParser.parseString(receipt).getAsJsonObject(), "productId");
                    } catch (RuntimeException notJson) {
                        throw new Fail(422, "invalid_receipt", "Recibo inválido.");
                    }
                    return settle(u, receipt, product(product));
                }
                case "paypal":
                    return settle(u, r.f("nonce"), product(r.f("product")));
                case "mb": {
                    String product = product(r.f("product"));
                    String reference = String.valueOf(100_000_000 + ++seq);
                    JsonObject pending = new JsonObject();
                    pending.addProperty("user", me);
                    pending.addProperty("product", product);
                    mbReferences.put(reference, pending);
                    JsonObject o = balance(u);
                    o.addProperty("entity", str(cfg, "multibanco_entity"));
                    o.addProperty("reference", reference);
                    o.addProperty("amount", str(cfg.getAsJsonObject("products").getAsJsonObject(product), "price"));
                    o.addProperty("product", product);
                    return o;
                }
                default:
                    throw new Fail(404, "unsupported_service", "Meio de pagamento desconhecido.");
            }
        }
        throw notFound();
    }

    // ---- auth (AuthManager's own client: HTTP Basic client credentials) ----

    private JsonObject auth(Req r) {
        JsonObject client = cfg.getAsJsonObject("client");
        String expected = "Basic " + Base64.getEncoder().encodeToString((str(client, "id") + ":" + str(client, "secret")).getBytes(UTF_8));
        List<String> given = r.headers.get("Authorization");
        if (given == null || !given.contains(expected)) throw new Fail(401, "invalid_client", "Cliente não autorizado.");
        String grant = r.f("grant_type");

        if (r.is("POST", "api/v1/auth/login") && grant.equals("refresh_token")) {
            String access = refreshTokens.remove(r.f("refresh_token"));
            if (access == null) throw new Fail(400, "invalid_grant", "A sessão expirou.");
            JsonObject u = users.get(sessions.remove(access).user());
            if (u == null) throw new Fail(400, "invalid_grant", "A sessão expirou.");
            return issue(unlocked(u));
        }
        if (r.is("POST", "api/v1/auth/request")) {
            String email = r.f("email").trim();
            JsonObject u = users.values().stream().filter(o -> !email.isEmpty() && email.equalsIgnoreCase(str(o, "email"))).findFirst()
                    .orElseThrow(() -> new Fail(404, "invalid_email", "Não existe nenhuma conta com esse email.").field("email"));
            resetTokens.values().removeIf(id(u)::equals);
            resetTokens.put(newToken().substring(0, 8).toUpperCase(), id(u));
            return message("Enviámos um email com o código para redefinir a palavra-passe.");
        }
        if (!grant.equals("password")) throw new Fail(400, "unsupported_grant_type", "Tipo de autenticação não suportado.");

        if (r.is("POST", "api/v1/auth/login")) {
            String name = r.f("username").trim(), password = r.f("password");
            JsonObject u = users.values().stream()
                    .filter(o -> !name.isEmpty() && (name.equalsIgnoreCase(str(o, "email")) || name.equalsIgnoreCase(str(o, "user_name"))))
                    .findFirst().orElse(null);
            if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(password)) {
                throw new Fail(400, "invalid_credentials", "O utilizador ou a palavra-passe estão errados.");
            }
            return issue(unlocked(u));
        }
        if (r.is("POST", "api/v1/auth/login/{service}")) {
            if (!r.var("service").equals("facebook")) throw new Fail(400, "unsupported_service", "Serviço de autenticação desconhecido.");
            String fbId = r.f("id").trim(), fbToken = r.f("token").trim();
            if (fbId.isEmpty() || fbToken.isEmpty()) throw new Fail(400, "invalid_credentials", "Faltam as credenciais do Facebook.");
            JsonObject u = users.values().stream()
                    .filter(o -> fbId.equals(str(o, "facebook_id")) || fbToken.equals(str(o, "facebook_token")))
                    .findFirst().orElse(null);
            if (u == null) {
                // First login: the account has no e-mail or user name yet, so the app asks for them.
                u = newUser("", "", "", false);
            }
            u.addProperty("facebook_id", fbId);
            u.addProperty("facebook_token", fbToken);
            return issue(unlocked(u));
        }
        if (r.is("POST", "api/v1/auth/register")) {
            String email = r.f("email").trim(), userName = r.f("user_name").trim(), password = r.f("password");
            checkIdentity(null, email, userName);
            checkPassword(password);
            if (!r.f("terms").equals("true")) throw new Fail(422, "terms_required", "Tem de aceitar os termos de utilização.").field("terms");
            JsonObject u = newUser(email, userName, r.f("name").trim(), r.f("optin").equals("true"));
            u.addProperty("password", password);
            u.addProperty("terms", true);
            return issue(u);
        }
        if (r.is("POST", "api/v1/auth/reset")) {
            String userId = resetTokens.get(r.f("token").trim().toUpperCase());
            if (userId == null || !users.containsKey(userId)) throw new Fail(400, "invalid_token", "O código não é válido.");
            checkPassword(r.f("password"));
            resetTokens.values().removeIf(userId::equals);
            JsonObject u = users.get(userId);
            u.addProperty("password", r.f("password"));
            return issue(unlocked(u));
        }
        throw notFound();
    }

    private JsonObject newUser(String email, String userName, String name, boolean optin) {
        JsonObject u = new JsonObject();
        u.addProperty("id", newId("u"));
        u.addProperty("email", email);
        u.addProperty("user_name", userName);
        u.addProperty("name", name);
        u.addProperty("first_name", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name);
        u.addProperty("last_name", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
        u.addProperty("user_credits", "0");
        u.addProperty("optin", optin);
        obj(u, "notifications").addProperty("generic", true);
        users.put(id(u), u);
        return u;
    }

    private JsonObject issue(JsonObject u) {
        String access = newToken(), refresh = newToken();
        long seconds = cfg.get("access_token_seconds").getAsLong();
        sessions.put(access, new Session(id(u), refresh, System.currentTimeMillis() + seconds * 1000));
        refreshTokens.put(refresh, access);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", seconds);
        o.add("user", profile(u));
        return o;
    }

    private static JsonObject unlocked(JsonObject u) {
        if (bool(u, "locked")) throw new Fail(403, "access_locked", "Esta conta está bloqueada.");
        return u;
    }

    /** Checks the Bearer token of a main-stack call and returns it. */
    private String bearer(Req r) {
        String auth = r.headers.getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        Session s = sessions.get(token);
        if (s == null || !users.containsKey(s.user())) throw new Fail(401, "access_denied", "Acesso negado.");
        if (s.expires() < System.currentTimeMillis()) throw new Fail(401, "invalid_token", "A sessão expirou.");
        unlocked(users.get(s.user()));
        return token;
    }

    // ---- profile ----

    private JsonObject updateProfile(JsonObject u, Req r) {
        if (r.json == null || !r.json.isJsonObject()) throw new Fail(400, "invalid_request", "Pedido inválido.");
        JsonObject b = r.json.getAsJsonObject();
        // Empty e-mail, user name or password keep the current ones; credits and flags stay server-side.
        String email = str(b, "email").trim(), userName = str(b, "user_name").trim(), password = str(b, "password");
        checkIdentity(id(u), email.isEmpty() ? null : email, userName.isEmpty() ? null : userName);
        if (!password.isEmpty()) checkPassword(password);
        if (!email.isEmpty()) u.addProperty("email", email);
        if (!userName.isEmpty()) u.addProperty("user_name", userName);
        if (!password.isEmpty()) u.addProperty("password", password);
        // A new photo comes as the picture's Base64 bytes: it is kept and its address given back,
        // as the app loads the profile's photo from an address.
        String photo = str(b, "photo");
        if (!photo.isEmpty() && !photo.startsWith("/media/") && !photo.startsWith("http")) {
            String name = newId("photo") + ".png";
            uploads.put(name, Base64.getMimeDecoder().decode(photo));
            b.addProperty("photo", "/media/" + name);
        }
        for (String k : new String[] {"first_name", "last_name", "name", "photo"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) u.addProperty(k, str(b, k));
        }
        // The profile screen sends the name as its two parts.
        if (!b.has("name") && (b.has("first_name") || b.has("last_name"))) {
            u.addProperty("name", (str(u, "first_name") + " " + str(u, "last_name")).trim());
        }
        for (String k : new String[] {"terms", "optin"}) {
            if (b.has(k)) u.addProperty(k, bool(b, k));
        }
        if (b.has("notifications") && b.get("notifications").isJsonObject()) u.add("notifications", b.get("notifications").deepCopy());
        return profile(u);
    }

    private void checkIdentity(String self, String email, String userName) {
        if (email != null) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "invalid_email", "O email não é válido.").field("email");
            if (users.values().stream().anyMatch(o -> !id(o).equals(self) && str(o, "email").equalsIgnoreCase(email))) {
                throw new Fail(422, "email_taken", "Esse email já está registado.").field("email");
            }
        }
        if (userName != null) {
            if (!userName.matches("[A-Za-z0-9._]{3,15}")) {
                throw new Fail(422, "invalid_user_name", "Esse nome possui caracteres inválidos (use 3 a 15 letras, números, '.' ou '_').").field("user_name");
            }
            if (users.values().stream().anyMatch(o -> !id(o).equals(self) && str(o, "user_name").equalsIgnoreCase(userName))) {
                throw new Fail(422, "user_name_taken", "Esse nome de utilizador já está a ser utilizado.").field("user_name");
            }
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw new Fail(422, "invalid_password", "A palavra-passe deve ter pelo menos 6 caracteres.").field("password");
    }

    // ---- polls and store ----

    private JsonObject vote(JsonObject u, JsonObject q, Req r) {
        String me = id(u), answer = r.f("response");
        if (!str(q, "status").equals("open")) throw new Fail(422, "poll_closed", "Esta votação já terminou.");
        if (arr(q, "answers").asList().stream().noneMatch(a -> id(a).equals(answer))) throw new Fail(422, "invalid_response", "Resposta inválida.");
        int votes;
        try {
            votes = Integer.parseInt(r.f("votes"));
        } catch (NumberFormatException e) {
            votes = 0;
        }
        boolean votedBefore = obj(q, "voters").has(me);
        if (votes < 1 || !bool(q, "multiple") && votes != 1) throw new Fail(422, "invalid_votes", "Número de votos inválido.");
        if (!bool(q, "multiple") && votedBefore) throw new Fail(422, "already_voted", "Já votou nesta votação.");
        if (bool(q, "multiple")) {
            // Coin polls: every vote costs cost_per_vote, except the user's first one.
            int cost = Integer.parseInt(str(cfg.getAsJsonObject("settings"), "cost_per_vote")) * (votedBefore ? votes : votes - 1);
            if (cost > credits(u)) throw new Fail(402, "insufficient_credits", "Não tem moedas suficientes.");
            u.addProperty("user_credits", String.valueOf(credits(u) - cost));
        }
        JsonObject counts = obj(q, "votes");
        counts.addProperty(answer, (counts.has(answer) ? counts.get(answer).getAsInt() : 0) + votes);
        obj(q, "voters").addProperty(me, answer);
        JsonObject o = poll(q, me);
        o.addProperty("user_credits", String.valueOf(credits(u)));
        return o;
    }

    private String product(String id) {
        if (!cfg.getAsJsonObject("products").has(id)) throw new Fail(422, "invalid_product", "Produto desconhecido.");
        return id;
    }

    /** Grants a purchase once its key was marked paid; a key already redeemed grants nothing more. */
    private JsonObject settle(JsonObject u, String key, String product) {
        if (key.isEmpty() || !paid.contains(key)) throw new Fail(402, "payment_pending", "O pagamento não foi confirmado.");
        if (redeemed.add(key)) grant(u, product);
        return balance(u);
    }

    private void grant(JsonObject u, String product) {
        JsonObject p = cfg.getAsJsonObject("products").getAsJsonObject(product);
        u.addProperty("user_credits", String.valueOf(credits(u) + p.get("credits").getAsInt()));
        if (bool(p, "subscription")) u.addProperty("subscriber", true);
    }

    private JsonObject balance(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_credits", String.valueOf(credits(u)));
        o.addProperty("subscriber", bool(u, "subscriber"));
        return o;
    }

    private static int credits(JsonObject u) {
        return str(u, "user_credits").isEmpty() ? 0 : Integer.parseInt(str(u, "user_credits"));
    }

    /** The carrier billing page the store's web view loads; it calls the "Android" bridge. */
    private String carrierPage(Req r, boolean unsubscribe) {
        JsonObject u = users.get(String.valueOf(r.q("user")));
        if (u == null) throw notFound();
        String text, script = "";
        if (unsubscribe) {
            u.addProperty("subscriber", false);
            text = "A assinatura foi cancelada.";
            script = "Android.updateProfile('" + credits(u) + "', false);";
        } else {
            String product = product(String.valueOf(r.q("product")));
            String key = "carrier:" + id(u) + ":" + product;
            if (paid.contains(key)) {
                if (redeemed.add(key)) grant(u, product);
                text = "Compra concluída. Saldo: " + credits(u) + " moedas.";
                script = "Android.updateProfile('" + credits(u) + "', " + bool(u, "subscriber") + ");";
            } else {
                text = "Pagamento por confirmar: confirme a compra na mensagem do seu operador.";
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Pagamento</title></head><body><p>" + text + "</p>"
                + "<button onclick=\"Android.openTerms()\">Termos</button> "
                + (bool(u, "subscriber") ? "<button onclick=\"Android.cancelSubscription()\">Cancelar assinatura</button> " : "")
                + "<button onclick=\"Android.closePurchase()\">Fechar</button>"
                + "<script>if (window.Android) { " + script + " Android.pageLoaded(); }</script></body></html>";
    }

    // ---- views: the JSON shapes the app reads ----

    private JsonObject profile(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "email", "user_name", "first_name", "last_name", "name", "photo"}) o.addProperty(k, str(u, k));
        o.addProperty("user_credits", String.valueOf(credits(u)));
        o.addProperty("subscriber", bool(u, "subscriber"));
        o.add("notifications", obj(u, "notifications").deepCopy());
        o.addProperty("terms", bool(u, "terms"));
        o.addProperty("optin", bool(u, "optin"));
        o.addProperty("unread", friendMessages.stream().anyMatch(m -> unreadFor(m, id(u))));
        o.addProperty("completed", !str(u, "email").isEmpty() && !str(u, "user_name").isEmpty());
        return o;
    }

    private JsonObject person(String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", userId);
        JsonObject u = users.get(userId);
        if (u != null) {
            for (String k : new String[] {"name", "user_name", "first_name", "last_name", "photo"}) o.addProperty(k, str(u, k));
        }
        return o;
    }

    private JsonObject contestant(JsonObject k, String me) {
        JsonObject o = new JsonObject();
        for (String key : new String[] {"id", "name", "photo", "description"}) o.addProperty(key, str(k, key));
        o.addProperty("active", bool(k, "active"));
        o.addProperty("leader", bool(k, "leader"));
        o.addProperty("likes_count", arr(k, "followers").size());
        o.addProperty("user_likes", has(arr(k, "followers"), me));
        o.addProperty("publications", posts.values().stream().filter(p -> str(p, "contestant").equals(id(k))).count());
        if (communities.containsKey(str(k, "community"))) o.add("community", community(communities.get(str(k, "community")), me));
        return o;
    }

    private JsonObject community(JsonObject c, String me) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "image"}) o.addProperty(k, str(c, k));
        o.addProperty("likes_count", arr(c, "fans").size());
        o.addProperty("user_likes", has(arr(c, "fans"), me));
        o.addProperty("highlight", posts.containsKey(str(c, "highlight")));
        String seen = lastRead.getOrDefault(me + "/" + id(c), "");
        o.addProperty("unread", messagesOf(c).filter(m -> !str(m, "user").equals(me) && str(m, "date").compareTo(seen) > 0).count());
        return o;
    }

    private JsonObject post(JsonObject p, String me) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "date", "title", "text", "link"}) o.addProperty(k, str(p, k));
        if (contestants.containsKey(str(p, "contestant"))) o.add("contestant", contestant(contestants.get(str(p, "contestant")), me));
        o.add("media", arr(p, "media").deepCopy());
        o.addProperty("user_likes", has(arr(p, "likes"), me));
        o.addProperty("likes_count", arr(p, "likes").size());
        o.addProperty("comments_count", comments.values().stream().filter(c -> str(c, "post").equals(id(p))).count());
        return o;
    }

    private JsonObject comment(JsonObject c, String me) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "date", "comment"}) o.addProperty(k, str(c, k));
        o.addProperty("user_likes", has(arr(c, "likes"), me));
        o.addProperty("likes_count", arr(c, "likes").size());
        o.add("user", person(str(c, "user")));
        return o;
    }

    private JsonObject message(JsonObject m, String me) {
        JsonObject o = new JsonObject();
        JsonObject p = posts.get(str(m, "post"));
        o.addProperty("id", str(m, "id"));
        o.addProperty("type", p != null ? "post" : "text");
        o.addProperty("date", str(m, "date"));
        o.addProperty("timestamp", str(m, "date"));
        o.add("user", person(str(m, "user")));
        if (m.has("community")) o.addProperty("community", str(m, "community"));
        o.addProperty("message", str(m, "message"));
        if (p != null) o.add("post", post(p, me));
        return o;
    }

    private JsonObject addMessage(String communityId, String userId, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", newId("s"));
        m.addProperty("community", communityId);
        m.addProperty("user", userId);
        m.addProperty("message", text);
        m.addProperty("date", nextDate());
        messages.add(m);
        return m;
    }

    private JsonObject poll(JsonObject q, String me) {
        JsonObject o = new JsonObject(), counts = obj(q, "votes"), responses = new JsonObject();
        for (String k : new String[] {"id", "text", "status", "icon"}) o.addProperty(k, str(q, k));
        o.addProperty("multiple", bool(q, "multiple"));
        if (obj(q, "voters").has(me)) o.addProperty("voted", str(obj(q, "voters"), me));
        o.add("media", arr(q, "media").deepCopy());
        int total = counts.entrySet().stream().mapToInt(e -> e.getValue().getAsInt()).sum();
        JsonArray answers = new JsonArray();
        for (JsonElement a : arr(q, "answers")) {
            int n = counts.has(id(a)) ? counts.get(id(a)).getAsInt() : 0;
            double percentage = total == 0 ? 0 : Math.round(n * 1000.0 / total) / 10.0;
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id(a));
            answer.addProperty("text", str(a.getAsJsonObject(), "text"));
            answer.addProperty("percentagem", percentage);
            answers.add(answer);
            // The app reads the responses as shares of one (0.75 shows as 75%).
            responses.addProperty(id(a), percentage / 100);
        }
        o.add("answers", answers);
        o.add("responses", responses);
        return o;
    }

    private JsonObject show(JsonObject s, String me) {
        JsonObject o = new JsonObject();
        o.addProperty("date", str(s, "date"));
        JsonArray list = new JsonArray();
        arr(s, "contestants").forEach(k -> {
            if (contestants.containsKey(k.getAsString())) list.add(contestant(contestants.get(k.getAsString()), me));
        });
        o.add("contestants", list);
        if (communities.containsKey(str(s, "community"))) o.add("community", community(communities.get(str(s, "community")), me));
        o.addProperty("stream", str(s, "stream"));
        o.addProperty("altStream", str(s, "altStream"));
        o.addProperty("live", bool(s, "live"));
        return o;
    }

    /** The live show, else the earliest one still to come. */
    private JsonObject nextShow() {
        String now = DATE.format(Instant.now());
        JsonObject next = null;
        for (JsonElement e : arr(cfg, "shows")) {
            JsonObject s = e.getAsJsonObject();
            if (bool(s, "live")) return s;
            if (str(s, "date").compareTo(now) >= 0 && (next == null || str(s, "date").compareTo(str(next, "date")) < 0)) next = s;
        }
        if (next == null) throw new Fail(404, "not_found", "Não há nenhum programa agendado.");
        return next;
    }

    // ---- lists ----

    /** Posts filtered by the optional category and created (the contestants' own, "exclusive") query. */
    private Stream<JsonObject> feed(Req r) {
        String category = r.q("category");
        boolean created = "true".equals(r.q("created"));
        return posts.values().stream()
                .filter(p -> category == null || category.isEmpty() || category.equals(str(p, "category")))
                .filter(p -> !created || bool(p, "created"));
    }

    private Stream<JsonObject> popular(Req r) {
        int min = cfg.get("popular_min_likes").getAsInt();
        return feed(r).filter(p -> arr(p, "likes").size() >= min);
    }

    private Stream<JsonObject> messagesOf(JsonObject c) {
        return messages.stream().filter(m -> str(m, "community").equals(id(c)));
    }

    /** One page, newest first: the items strictly older than the cursor date, at most size of them. */
    private static JsonArray page(Stream<JsonObject> items, String cursor, String size, Function<JsonObject, JsonObject> view) {
        int n;
        try {
            n = size == null || size.isEmpty() ? 25 : Math.max(1, Math.min(100, Integer.parseInt(size)));
        } catch (NumberFormatException e) {
            throw new Fail(422, "invalid_size", "Tamanho de página inválido.");
        }
        boolean all = cursor == null || cursor.isEmpty() || cursor.equals("null");
        JsonArray out = new JsonArray();
        items.filter(i -> all || str(i, "date").compareTo(cursor) < 0)
                .sorted(Comparator.comparing((JsonObject i) -> str(i, "date")).reversed())
                .limit(n).forEach(i -> out.add(view.apply(i)));
        return out;
    }

    private static JsonArray all(Collection<JsonObject> items, Function<JsonObject, JsonObject> view) {
        JsonArray out = new JsonArray();
        items.forEach(i -> out.add(view.apply(i)));
        return out;
    }

    // ---- small helpers ----

    private static boolean unreadFor(JsonObject m, String me) {
        return str(m, "to").equals(me) && !bool(m, "read");
    }

    private String text(Req r, String field) {
        String t = r.f(field).trim();
        int limit = Integer.parseInt(str(cfg.getAsJsonObject("settings"), "limit_message_chat"));
        if (t.isEmpty()) throw new Fail(422, "empty_" + field, "A mensagem está vazia.").field(field);
        if (t.length() > limit) throw new Fail(422, "too_long", "A mensagem tem mais de " + limit + " caracteres.").field(field);
        return t;
    }

    private static String required(Req r, String field) {
        String v = r.f(field).trim();
        if (v.isEmpty()) throw new Fail(422, "missing_" + field, "Falta o campo " + field + ".").field(field);
        return v;
    }

    /** A date after every date handed out before, so cursors never skip or repeat new items. */
    private String nextDate() {
        String d = DATE.format(Instant.now());
        if (d.compareTo(lastDate) <= 0) d = DATE.format(LocalDateTime.parse(lastDate).plusSeconds(1).toInstant(ZoneOffset.UTC));
        return lastDate = d;
    }

    private String newId(String prefix) {
        return prefix + ++seq;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void index(String key, Map<String, JsonObject> into) {
        arr(cfg, key).forEach(e -> into.put(id(e), e.getAsJsonObject()));
    }

    private static JsonObject need(Map<String, JsonObject> map, String id) {
        JsonObject o = map.get(id);
        if (o == null) throw notFound();
        return o;
    }

    private static Fail notFound() {
        return new Fail(404, "not_found", "Não encontrado.");
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    private static String id(JsonElement e) {
        return str(e.getAsJsonObject(), "id");
    }

    private static boolean has(JsonArray a, String v) {
        return a.contains(new JsonPrimitive(v));
    }

    private static void toggle(JsonArray a, String v, boolean on) {
        a.remove(new JsonPrimitive(v));
        if (on) a.add(v);
    }

    /** An error answer: {"error": ..., "message": ...} and, for a field, "errors": {field: message}. */
    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Fail(int status, String error, String message) {
            super(message, null, false, false);
            this.status = status;
            body.addProperty("error", error);
            body.addProperty("message", message);
        }

        Fail field(String name) {
            JsonObject errors = new JsonObject();
            errors.addProperty(name, getMessage());
            body.add("errors", errors);
            return this;
        }
    }

    /** One request: path segments, query, form or JSON body, and the path variables of the matched route. */
    private static final class Req {
        final String method;
        final String[] seg;
        final Headers headers;
        final Map<String, String> query, form;
        final JsonElement json;
        private final Map<String, String> vars = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            seg = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            query = decode(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            boolean isJson = body.startsWith("{") || body.startsWith("[");
            try {
                json = isJson ? JsonParser.parseString(body) : null;
            } catch (JsonParseException e) {
                throw new Fail(400, "invalid_request", "JSON inválido.");
            }
            form = isJson ? Map.of() : decode(body);
        }

        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) return false;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].startsWith("{")) found.put(p[i].substring(1, p[i].length() - 1), seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            vars.clear();
            vars.putAll(found);
            return true;
        }

        String var(String name) {
            return vars.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        String f(String name) {
            return form.getOrDefault(name, "");
        }

        private static Map<String, String> decode(String s) {
            Map<String, String> m = new HashMap<>();
            if (s == null || s.isEmpty()) return m;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
            return m;
        }
    }
}
