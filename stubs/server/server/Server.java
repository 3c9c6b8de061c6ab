/*
 * Stand-in for the server the Security app talks to, for development and tests only. It is not the
 * real server: plain Java on the JDK's HTTP server, bound to 127.0.0.1, state in memory. Every
 * answer is computed from what the app sends and what the operator set.
 *
 * Start alone: java -cp <classes>:<jackson>:<spongycastle> server.Server [port]   (0 = any free port)
 * It prints its base URL, e.g. http://127.0.0.1:8080.
 *
 * Operator calls (JSON bodies; every success answers 200):
 *   POST /admin/enrollments        {"user","issuer", options of EnrollOptions in snake_case, e.g.
 *                                   "steps":["device","pki-multi","oath","push"], "lock_required":"true",
 *                                   "lock_type":"pin", "allow_fingerprint_scanner":"true", "incorrect_attempts":"5",
 *                                   "issuer_exclusive":"true", "theme":true, "key_size":"2048", "valid_seconds":31536000,
 *                                   "wait_ms":"1000", "error_message":"..."}
 *                                  -> {"id","link":"phxidpush://fetch?url=..."}
 *                                  steps: device, pki, pki-multi, oath, push, busy, continue, next, error; done follows.
 *   POST /admin/assignments        {"profile_id"} or {"user","issuer"}, polled at once; or {"issuer"}, pending for the
 *                                  profile that connects to it by its link; optional "title", "message", "form"
 *                                  {"style","styles","controls"}, "attributes" ["root","location"], "signatures"
 *                                  [{"id","data","content_encoding":"none|base64","algorithm"}], "completed"
 *                                  {"type":"open","url","android_application_id","authentication":"JWT"}
 *                                  -> {"id","link":"phxidpush://assignment?id=...&issuer=..."}
 *   GET  /admin/assignments/{id}   -> {"status":"pending|confirmed|rejected","button","values","attributes",...}
 *   GET  /admin/profiles           -> [{"id","type":"pki|pki-multi|oath|push","user","issuer",...}]
 *   POST /admin/profiles/{id}/actions  [{"type":"open","url","title","text","icon","authentication"}]
 *   POST /admin/push/drain         {"token"} -> [{"title","message","url"}] (the queue is emptied)
 *   POST /admin/jwt                {"token": "<jwt or url with access_token=>"} -> {"result":"ok" or why not}
 *   POST /admin/verify             {"user","issuer"} (both optional; with both, a push is queued)
 *                                  -> {"id","link":"phxidpush://verify?url=..."}
 *   GET  /admin/verify/{id}        -> {"called":true|false}
 *   POST /admin/otp                {"type":"totp|hotp","issuer","account","secret" (base32, made if absent),
 *                                   "settings":"true", any other otpauth parameter, "redirect":true|false}
 *                                  -> {"url": http link answering 302 (redirect) or 200 with the body, "otpauth"}
 */
package server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    static final String CHALLENGE = "X-PhxID-Challenge";
    static final String CHALLENGE_RESPONSE = "X-PhxID-Challenge-Response";

    static final ObjectMapper JSON = new ObjectMapper();
    private static final ObjectMapper OPTIONS = new ObjectMapper()
        .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private volatile boolean log;

    final Map<String, Enrollment> enrollments = new LinkedHashMap<>();
    final Map<String, Profile> profiles = new LinkedHashMap<>();
    final Map<String, Assignment> assignments = new LinkedHashMap<>();
    private final Map<String, Push> pushes = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> pushQueues = new LinkedHashMap<>();
    private final Map<String, Boolean> verifies = new LinkedHashMap<>();
    private final Map<String, String> otpauths = new LinkedHashMap<>();
    private long connections;

    /** A push registration made by push-register, changed by push-update. */
    static class Push {
        String id, token, senderId, user, issuer, profileId;
    }

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.log = true;
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- Java API (the same operator calls as /admin/) ----

    /** Returns phxidpush://fetch?url=... for a new enrollment session; options may be null. */
    public synchronized String createEnrollment(String user, String issuer, EnrollOptions options) {
        Enrollment e = new Enrollment(this, user, issuer, options == null ? new EnrollOptions() : options);
        enrollments.put(e.id, e);
        return "phxidpush://fetch?url=" + encode(base + "/enroll/" + e.id);
    }

    /** Takes the body of POST /admin/assignments; returns phxidpush://assignment?id=...&issuer=... */
    public synchronized String createAssignment(String json) {
        return newAssignment(read(json)).link();
    }

    /** The recorded state of an assignment, by id or by its link. */
    public synchronized Map<String, Object> assignment(String idOrLink) {
        Assignment a = assignments.get(idOf(idOrLink));
        return a == null ? null : a.state();
    }

    /** Sets the list actions_url answers, e.g. [{"type":"open","url":"...","authentication":"JWT"}]. */
    public synchronized void setActions(String profileId, String json) {
        Profile p = pkiProfile(profileId);
        JsonNode actions = read(json);
        if (p == null || !actions.isArray()) {
            throw new IllegalArgumentException("unknown profile or not a list");
        }
        p.actions = actions;
    }

    /** Returns and forgets the push messages queued for a token. */
    public synchronized List<Map<String, String>> drainPush(String token) {
        List<Map<String, String>> queue = pushQueues.remove(token);
        return queue == null ? new ArrayList<>() : queue;
    }

    /** "ok", or why the JWT (or a URL carrying access_token=) is not accepted. */
    public synchronized String checkJwt(String tokenOrUrl) {
        return Crypto.checkJwt(tokenOrUrl, profiles.values());
    }

    /** Returns phxidpush://verify?url=...; with user and issuer, also queues it as a push message. */
    public synchronized String createVerify(String user, String issuer) {
        String id = Crypto.randomId();
        verifies.put(id, false);
        String link = "phxidpush://verify?url=" + encode(base + "/verify/" + id);
        if (user != null && issuer != null) {
            queuePush(user, issuer, issuer, "Verification", link);
        }
        return link;
    }

    /** Whether the verify URL (by id or by its link) was called. */
    public synchronized boolean verifyCalled(String idOrLink) {
        return Boolean.TRUE.equals(verifies.get(idOf(idOrLink)));
    }

    /** Every profile the server enrolled and has not deleted, and the push registrations. */
    public synchronized List<Map<String, Object>> profiles() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Profile p : profiles.values()) {
            list.add(p.describe());
        }
        for (Push p : pushes.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("type", "push");
            m.put("user", p.user);
            m.put("issuer", p.issuer);
            m.put("token", p.token);
            m.put("sender_id", p.senderId);
            m.put("profile_id", p.profileId);
            list.add(m);
        }
        return list;
    }

    /**
     * An http link for an otpauth URI made from params (type, issuer, account, secret, and any other
     * otpauth parameter; "settings":"true" adds this server's theme). It answers 302 with Location
     * when redirect is true, otherwise 200 with the URI as its body.
     */
    public synchronized String createOtpLink(Map<String, String> params, boolean redirect) {
        String id = Crypto.randomId();
        otpauths.put(id, otpauth(params));
        return base + "/otp/" + id + (redirect ? "" : "/text");
    }

    // ---- state used by Enrollment and Assignment ----

    Profile pkiProfile(String id) {
        Profile p = profiles.get(id);
        return p != null && p.isPki() ? p : null;
    }

    void addPush(Push push) {
        pushes.put(push.id, push);
    }

    private void queuePush(String user, String issuer, String title, String message, String url) {
        for (Push p : pushes.values()) {
            if (p.token != null && !p.token.isEmpty() && p.issuer.equals(issuer) && p.user.equals(user)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("title", title);
                m.put("message", message);
                m.put("url", url);
                pushQueues.computeIfAbsent(p.token, k -> new ArrayList<>()).add(m);
            }
        }
    }

    private Assignment newAssignment(JsonNode spec) {
        String user = spec.path("user").asText(null);
        String issuer = spec.path("issuer").asText(null);
        String profileId = spec.path("profile_id").asText(null);
        if (profileId != null) {
            Profile p = pkiProfile(profileId);
            if (p == null) {
                throw new IllegalArgumentException("unknown profile " + profileId);
            }
            user = p.user;
            issuer = p.issuer;
        }
        if (issuer == null || issuer.isEmpty()) {
            throw new IllegalArgumentException("profile_id or issuer is required");
        }
        Assignment a = new Assignment(this, profileId, user, issuer, spec);
        assignments.put(a.id, a);
        queuePush(a.user == null ? "" : a.user, issuer, spec.path("title").asText(issuer),
            spec.path("message").asText("New request"), a.link());
        return a;
    }

    private String otpauth(Map<String, String> params) {
        Map<String, String> rest = new LinkedHashMap<>(params);
        String type = orDefault(rest.remove("type"), "totp");
        String issuer = rest.get("issuer");
        String account = orDefault(rest.remove("account"), "user");
        String secret = rest.remove("secret");
        if (secret == null) {
            secret = Crypto.base32(Crypto.randomBytes(20));
        }
        if ("true".equals(rest.remove("settings"))) {
            rest.put("settingsurl", base + "/theme/settings.json");
        }
        rest.remove("redirect");
        StringBuilder uri = new StringBuilder("otpauth://" + type + "/");
        if (issuer != null) {
            uri.append(encode(issuer)).append(':');
        }
        uri.append(encode(account)).append("?secret=").append(secret);
        for (Map.Entry<String, String> e : rest.entrySet()) {
            uri.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return uri.toString();
    }

    // ---- HTTP ----

    /** An answer: exactly 200 on success; error bodies are never read by the app. */
    static class Reply {
        int status = 200;
        String type = "application/json";
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object value) {
            Reply r = new Reply();
            try {
                r.body = JSON.writeValueAsBytes(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return r;
        }

        static Reply ok() {
            return json(JSON.createObjectNode());
        }

        static Reply error(int status, String why) {
            Reply r = json(JSON.createObjectNode().put("error", why));
            r.status = status;
            return r;
        }
    }

    /** A request the server refuses, with the status to answer. */
    static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] p = segments(path);
            synchronized (this) {
                r = route(method, p, body, ex.getRequestHeaders());
            }
        } catch (Refused e) {
            r = Reply.error(e.status, e.getMessage());
        } catch (IllegalArgumentException | IOException e) {
            r = Reply.error(400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            r = Reply.error(500, String.valueOf(e));
        }
        if (log || r.status >= 400) {
            System.err.println("stand-in server: " + method + " " + path + " -> " + r.status
                + (r.status >= 400 ? " " + new String(r.body, StandardCharsets.UTF_8) : ""));
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (r.body != null) {
            ex.getResponseHeaders().set("Content-Type", r.type);
        }
        ex.sendResponseHeaders(r.status, r.body == null ? -1 : r.body.length);
        if (r.body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        }
        ex.close();
    }

    private Reply route(String method, String[] p, byte[] body, Headers headers) throws IOException {
        String m = method + " " + p[0] + "/" + p.length;
        switch (m) {
            case "GET enroll/2":
                return enrollment(p[1]).chain();
            case "GET enroll/3":
                if (p[2].equals("next")) {
                    return enrollment(p[1]).next();
                }
                break;
            case "PUT enroll/3":
                return enrollment(p[1]).callback(p[2], JSON.readTree(body));
            case "GET theme/2":
                return Theme.serve(p[1]);
            case "GET verify/2":
                if (verifies.containsKey(p[1])) {
                    verifies.put(p[1], true);
                    return Reply.ok();
                }
                break;
            case "GET otp/2":
            case "GET otp/3":
                return otp(p);
            case "GET pki/2":
                Profile polled = pkiProfile(p[1]);
                if (polled == null) {
                    return Reply.json(JSON.createObjectNode().put("type", "profile-not-found"));
                }
                return withChallenge(polled, headers, () -> Reply.json(pending(polled)));
            case "PUT pki/2":
                Profile connecting = known(pkiProfile(p[1]));
                return withChallenge(connecting, headers, () -> connect(connecting, readTree(body)));
            case "DELETE pki/2":
                Profile deleted = known(pkiProfile(p[1]));
                return withChallenge(deleted, headers, () -> {
                    // The app deletes the OATH profiles linked by parent_id with it.
                    profiles.values().removeIf(other -> other == deleted || deleted.id.equals(other.parentId));
                    return Reply.ok();
                });
            case "GET pki/4":
                Profile withActions = known(pkiProfile(p[1]));
                if (p[2].equals("actions") && p[3].equals(withActions.actionsKey)) {
                    return Reply.json(JSON.createObjectNode().set("actions", withActions.actions));
                }
                break;
            case "PUT assignments/3":
                return answerAssignment(p[1], p[2], body, headers);
            case "PUT push/2":
                return pushUpdate(known(pushes.get(p[1])), JSON.readTree(body));
            case "DELETE push/2":
                pushes.remove(known(pushes.get(p[1])).id);
                return Reply.ok();
            default:
                if (p[0].equals("admin")) {
                    return admin(method, p, body);
                }
        }
        throw new Refused(404, "not found");
    }

    private Reply admin(String method, String[] p, byte[] body) throws IOException {
        String m = method + " " + String.join("/", p).replaceAll("^admin/(profiles|assignments|verify)/[^/]+", "admin/$1/*");
        switch (m) {
            case "POST admin/enrollments": {
                JsonNode spec = JSON.readTree(body);
                EnrollOptions options = OPTIONS.treeToValue(spec, EnrollOptions.class);
                String link = createEnrollment(spec.path("user").asText(), spec.path("issuer").asText(), options);
                return Reply.json(JSON.createObjectNode().put("id", idOf(link)).put("link", link));
            }
            case "POST admin/assignments": {
                Assignment a = newAssignment(JSON.readTree(body));
                return Reply.json(JSON.createObjectNode().put("id", a.id).put("link", a.link()));
            }
            case "GET admin/assignments/*":
                return Reply.json(known(assignment(p[2])));
            case "GET admin/profiles":
                return Reply.json(profiles());
            case "POST admin/profiles/*/actions":
                setActions(p[2], new String(body, StandardCharsets.UTF_8));
                return Reply.ok();
            case "POST admin/push/drain":
                return Reply.json(drainPush(JSON.readTree(body).path("token").asText()));
            case "POST admin/jwt":
                return Reply.json(JSON.createObjectNode().put("result", checkJwt(JSON.readTree(body).path("token").asText())));
            case "POST admin/verify": {
                JsonNode spec = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
                String link = createVerify(spec.path("user").asText(null), spec.path("issuer").asText(null));
                return Reply.json(JSON.createObjectNode().put("id", idOf(link)).put("link", link));
            }
            case "GET admin/verify/*":
                known(verifies.get(p[2]));
                return Reply.json(JSON.createObjectNode().put("called", verifyCalled(p[2])));
            case "POST admin/otp": {
                Map<String, String> params = new LinkedHashMap<>();
                for (Map.Entry<String, JsonNode> e : JSON.readTree(body).properties()) {
                    params.put(e.getKey(), e.getValue().asText());
                }
                String url = createOtpLink(params, !"false".equals(params.get("redirect")));
                return Reply.json(JSON.createObjectNode().put("url", url).put("otpauth", otpauths.get(url.split("/")[4])));
            }
            default:
                throw new Refused(404, "not found");
        }
    }

    /** Runs action when the challenge-response header is signed by the profile's auth key. */
    private Reply withChallenge(Profile profile, Headers headers, java.util.function.Supplier<Reply> action) {
        Reply r;
        if (!profile.authenticate(headers.getFirst(CHALLENGE_RESPONSE))) {
            r = Reply.error(401, "challenge-response refused");
        } else {
            try {
                r = action.get();
            } catch (Refused e) {
                r = Reply.error(e.status, e.getMessage());
            }
        }
        if (profiles.containsKey(profile.id)) {
            r.headers.put(CHALLENGE, profile.newChallenge());
        }
        return r;
    }

    /** The pending assignments, the last connected first: the app takes the first after a connect. */
    private ObjectNode pending(Profile profile) {
        List<Assignment> pending = new ArrayList<>();
        for (Assignment a : assignments.values()) {
            if (a.isPendingFor(profile)) {
                pending.add(a);
            }
        }
        pending.sort((a, b) -> Long.compare(b.connected, a.connected));
        ObjectNode list = JSON.createObjectNode();
        ArrayNode array = list.putArray("assignments");
        for (Assignment a : pending) {
            array.add(a.toJson());
        }
        return list;
    }

    private Reply connect(Profile profile, JsonNode message) {
        if (!"connect-to-assignment".equals(message.path("type").asText())) {
            throw new Refused(400, "expected connect-to-assignment");
        }
        Assignment a = known(assignments.get(message.path("data").path("id").asText()));
        if (!a.status.equals("pending")) {
            throw new Refused(409, "assignment is " + a.status);
        }
        if (!a.fits(profile)) {
            throw new Refused(404, "assignment is not for this profile");
        }
        a.profileId = profile.id;
        a.launchMode = message.path("data").path("launch_mode").asText(null);
        a.connected = ++connections;
        return Reply.ok();
    }

    private Reply answerAssignment(String id, String answer, byte[] body, Headers headers) {
        Assignment a = known(assignments.get(id));
        if (!answer.equals("confirm") && !answer.equals("reject")) {
            throw new Refused(404, "not found");
        }
        // The profile is the one the assignment is bound to, or else the one named in the header.
        String profileId = a.profileId != null ? a.profileId : challengeId(headers.getFirst(CHALLENGE_RESPONSE));
        Profile profile = known(pkiProfile(profileId));
        if (!a.fits(profile)) {
            throw new Refused(404, "assignment is not for this profile");
        }
        return withChallenge(profile, headers, () -> {
            JsonNode json = readTree(body);
            return answer.equals("confirm") ? a.confirm(profile, json) : a.reject(profile, json);
        });
    }

    /** Reads the profile id from a challenge-response header without checking it. */
    private static String challengeId(String header) {
        try {
            return JSON.readTree(Crypto.decode(header)).path("id").asText(null);
        } catch (Exception e) {
            return null;
        }
    }

    private Reply pushUpdate(Push push, JsonNode message) {
        if (!"push-update".equals(message.path("type").asText())) {
            throw new Refused(400, "expected push-update");
        }
        if (!message.path("existing_token").asText().equals(push.token)) {
            throw new Refused(409, "existing_token does not match");
        }
        push.token = message.path("token").asText();
        push.senderId = message.path("id").asText();
        return Reply.ok();
    }

    private Reply otp(String[] p) {
        String uri = otpauths.get(p[1]);
        if (uri == null || (p.length == 3 && !p[2].equals("text"))) {
            throw new Refused(404, "not found");
        }
        Reply r = new Reply();
        if (p.length == 3) {
            r.type = "text/plain";
            r.body = uri.getBytes(StandardCharsets.UTF_8);
        } else {
            r.status = 302;
            r.headers.put("Location", uri);
        }
        return r;
    }

    private Enrollment enrollment(String id) {
        return known(enrollments.get(id));
    }

    // ---- helpers ----

    static <T> T known(T value) {
        if (value == null) {
            throw new Refused(404, "not found");
        }
        return value;
    }

    static JsonNode readTree(byte[] body) {
        try {
            return JSON.readTree(body);
        } catch (IOException e) {
            throw new Refused(400, "invalid JSON");
        }
    }

    private static JsonNode read(String json) {
        try {
            return JSON.readTree(json);
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid JSON", e);
        }
    }

    String base() {
        return base;
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String orDefault(String value, String other) {
        return value == null ? other : value;
    }

    /** The id in a link's id= or url= parameter (its last path part), or the text itself. */
    private static String idOf(String idOrLink) {
        int q = idOrLink.indexOf('?');
        if (q < 0) {
            return idOrLink;
        }
        for (String pair : idOrLink.substring(q + 1).split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("id=")) {
                return value;
            }
            if (pair.startsWith("url=")) {
                return value.substring(value.lastIndexOf('/') + 1);
            }
        }
        return idOrLink;
    }

    private static String[] segments(String rawPath) {
        String[] p = rawPath.replaceAll("^/+|/+$", "").split("/");
        for (int i = 0; i < p.length; i++) {
            p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
        }
        return p;
    }
}
