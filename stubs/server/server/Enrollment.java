/*
 * Stand-in for the server the Security app talks to, for development and tests only: one enrollment
 * session. It serves the chain the app's MessageParser reads and takes the app's PUT callbacks.
 * The session advances when a PUT callback succeeds, and when a step without callback (oath, busy,
 * continue, next) is served.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;

class Enrollment {
    private static final List<String> STEPS =
        Arrays.asList("device", "pki", "pki-multi", "oath", "push", "busy", "continue", "next", "error");
    /** The challenge the app signs in pki-register (EnrollmentPKI). */
    private static final String PKI_CHALLENGE = "12345678";

    final String id = Crypto.randomId();
    private final Server server;
    private final String user;
    private final String issuer;
    private final EnrollOptions options;
    private int position;

    private final String pkiId = Crypto.randomId();
    private final String actionsKey = Crypto.randomId();
    private final String oathId = Crypto.randomId();
    private final String pushId = Crypto.randomId();
    private JsonNode device;

    Enrollment(Server server, String user, String issuer, EnrollOptions options) {
        if (user == null || user.isEmpty() || issuer == null || issuer.isEmpty()) {
            throw new IllegalArgumentException("user and issuer are required");
        }
        for (String step : options.steps) {
            if (!STEPS.contains(step)) {
                throw new IllegalArgumentException("unknown step " + step + ", expected one of " + STEPS);
            }
        }
        this.server = server;
        this.user = user;
        this.issuer = issuer;
        this.options = options;
    }

    Server.Reply chain() {
        ObjectNode m = message("chained-enroll");
        object(m, "data").put("callback_url", url("/next"));
        return Server.Reply.json(m);
    }

    Server.Reply next() {
        String step = step();
        ObjectNode m;
        switch (step) {
            case "device":
                m = message("device-enroll");
                object(m, "data").put("callback_url", url("/device"));
                break;
            case "pki":
                m = message("pki-enroll");
                profile(m, null).set("pki", keySpec());
                object(m, "data").put("callback_url", url("/pki"));
                break;
            case "pki-multi":
                m = message("pki-multi-enroll");
                ObjectNode multi = profile(m, options.issuerExclusive);
                multi.set("pki_auth", keySpec());
                multi.set("pki_sign", keySpec());
                object(m, "data").put("callback_url", url("/pki"));
                break;
            case "oath":
                m = message("oath-enroll");
                ObjectNode oath = object(object(m, "data"), "profile");
                oath.put("id", oathId);
                if (hasPki()) {
                    oath.put("parent_id", pkiId);
                }
                putCommon(oath, options.issuerExclusive);
                String spec = "TOTP:1:" + Crypto.hex(Crypto.randomBytes(20)) + ":0:30:6";
                object(oath, "oath").put("spec", spec);
                Profile p = new Profile(oathId, "oath", user, issuer);
                p.parentId = hasPki() ? pkiId : null;
                p.spec = spec;
                server.profiles.put(p.id, p);
                position++;
                break;
            case "push":
                m = message("push-enroll");
                object(m, "data").put("url", server.base() + "/push/" + pushId).put("callback_url", url("/push"));
                break;
            case "busy":
                m = message("busy");
                object(m, "data").put("wait_ms", options.waitMs);
                position++;
                break;
            case "next":
                m = message("next");
                object(m, "data").put("callback_url", url("/next"));
                position++;
                break;
            case "error":
                m = message("error");
                object(m, "data").put("code", "refused").put("message", options.errorMessage).put("key", step);
                break;
            default:
                // continue and done have no data; continue is served once, done stays.
                m = message(step);
                if (step.equals("continue")) {
                    position++;
                }
        }
        return Server.Reply.json(m);
    }

    Server.Reply callback(String kind, JsonNode body) {
        String step = step();
        String expected = step.equals("pki-multi") ? "pki" : step;
        if (!kind.equals(expected) || !Arrays.asList("device", "pki", "push").contains(kind)) {
            throw new Server.Refused(409, "not expecting " + kind + " now, the session is at " + step);
        }
        Server.Reply reply;
        if (step.equals("device")) {
            expectType(body, "device-register");
            device = body.path("data");
            reply = Server.Reply.ok();
        } else if (step.equals("pki")) {
            reply = registerPki(body);
        } else if (step.equals("pki-multi")) {
            reply = registerPkiMulti(body);
        } else {
            expectType(body, "push-register");
            Server.Push push = new Server.Push();
            push.id = pushId;
            push.token = body.path("token").asText();
            push.senderId = body.path("id").asText();
            push.user = user;
            push.issuer = issuer;
            push.profileId = hasPki() ? pkiId : null;
            server.addPush(push);
            reply = Server.Reply.ok();
        }
        position++;
        return reply;
    }

    private Server.Reply registerPki(JsonNode body) {
        expectType(body, "pki-register");
        if (!PKI_CHALLENGE.equals(body.path("challenge").asText())) {
            throw new Server.Refused(400, "challenge is not " + PKI_CHALLENGE);
        }
        PublicKey key = provenKey(body, "SHA1withRSA", "");
        String certificate = Crypto.certify(body.path("csr").asText(), key, user, issuer, options.validSeconds);

        addPkiProfile("pki", key, key, certificate, certificate);

        ObjectNode m = message("pki-result");
        object(m, "data").put("certificate", certificate);
        return Server.Reply.json(m);
    }

    private Server.Reply registerPkiMulti(JsonNode body) {
        expectType(body, "pki-multi-register");
        String profileUrl = server.base() + "/pki/" + pkiId;
        JsonNode auth = body.path("data_auth");
        JsonNode sign = body.path("data_sign");
        for (JsonNode part : Arrays.asList(auth, sign)) {
            if (!profileUrl.equals(part.path("challenge").asText())) {
                throw new Server.Refused(400, "challenge is not the profile url");
            }
        }
        PublicKey authKey = provenKey(auth, "SHA256withRSA", "data_auth ");
        PublicKey signKey = provenKey(sign, "SHA256withRSA", "data_sign ");
        String authCertificate = Crypto.certify(auth.path("csr").asText(), authKey, user, issuer, options.validSeconds);
        String signCertificate = Crypto.certify(sign.path("csr").asText(), signKey, user, issuer, options.validSeconds);

        addPkiProfile("pki-multi", authKey, signKey, authCertificate, signCertificate);

        ObjectNode m = message("pki-multi-result");
        object(m, "data_auth").put("certificate", authCertificate);
        object(m, "data_sign").put("certificate", signCertificate);
        return Server.Reply.json(m);
    }

    /** The public_key, after checking that it made signature over challenge. */
    private static PublicKey provenKey(JsonNode part, String algorithm, String which) {
        PublicKey key = Crypto.publicKey(part.path("public_key").asText());
        byte[] challenge = part.path("challenge").asText().getBytes(StandardCharsets.UTF_8);
        if (!Crypto.verify(algorithm, key, challenge, part.path("signature").asText())) {
            throw new Server.Refused(400, which + "signature does not verify with public_key");
        }
        return key;
    }

    private void addPkiProfile(String type, PublicKey authKey, PublicKey signKey, String authCertificate, String signCertificate) {
        Profile p = new Profile(pkiId, type, user, issuer);
        p.url = server.base() + "/pki/" + pkiId;
        p.actionsKey = actionsKey;
        p.sessionId = id;
        p.device = device;
        p.authKey = authKey;
        p.signKey = signKey;
        p.authCertificate = authCertificate;
        p.signCertificate = signCertificate;
        server.profiles.put(p.id, p);
    }

    private ObjectNode profile(ObjectNode message, String issuerExclusive) {
        ObjectNode p = object(object(message, "data"), "profile");
        p.put("id", pkiId);
        p.put("url", server.base() + "/pki/" + pkiId);
        p.put("actions_url", server.base() + "/pki/" + pkiId + "/actions/" + actionsKey);
        putCommon(p, issuerExclusive);
        return p;
    }

    private void putCommon(ObjectNode profile, String issuerExclusive) {
        // pki-enroll has no settings_url and no issuer_exclusive.
        boolean single = step().equals("pki");
        if (options.theme && !single) {
            profile.put("settings_url", server.base() + "/theme/settings.json");
        }
        profile.put("username", user);
        profile.put("issuer", issuer);
        if (issuerExclusive != null && !single) {
            profile.put("issuer_exclusive", issuerExclusive);
        }
        ObjectNode lock = object(profile, "lock");
        putIfSet(lock, "lock_type", options.lockType);
        putIfSet(lock, "lock_required", options.lockRequired);
        putIfSet(lock, "allow_fingerprint_scanner", options.allowFingerprintScanner);
        putIfSet(lock, "incorrect_attempts", options.incorrectAttempts);
    }

    private ObjectNode keySpec() {
        return Server.JSON.createObjectNode().put("key_size", options.keySize).put("key_algorithm", "RSA");
    }

    private boolean hasPki() {
        return options.steps.contains("pki") || options.steps.contains("pki-multi");
    }

    private String step() {
        return position < options.steps.size() ? options.steps.get(position) : "done";
    }

    private String url(String suffix) {
        return server.base() + "/enroll/" + id + suffix;
    }

    private static ObjectNode message(String type) {
        return Server.JSON.createObjectNode().put("type", type);
    }

    /** The object member name of node, made when absent. */
    static ObjectNode object(ObjectNode node, String name) {
        return node.has(name) ? (ObjectNode) node.get(name) : node.putObject(name);
    }

    private static void expectType(JsonNode body, String type) {
        if (!type.equals(body.path("type").asText())) {
            throw new Server.Refused(400, "expected type " + type);
        }
    }

    private static void putIfSet(ObjectNode node, String name, String value) {
        if (value != null) {
            node.put(name, value);
        }
    }
}
