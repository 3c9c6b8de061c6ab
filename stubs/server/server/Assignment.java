/*
 * Stand-in for the server the Security app talks to, for development and tests only: one assignment
 * (a form the user confirms or rejects), its confirm check and its recorded result.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Assignment {
    /** How far the form's ts (milliseconds) may be from the server's clock. */
    private static final long TS_WINDOW = 10 * 60 * 1000L;
    private static final String FORM = "form";
    private static final String DEFAULT_ALGORITHM = "SHA256WithRSA";

    final String id = Crypto.randomId();
    private final Server server;
    String profileId;
    final String user;
    final String issuer;
    private final ObjectNode form;
    private final ArrayNode attributes = Server.JSON.createArrayNode();
    private final ArrayNode signatures = Server.JSON.createArrayNode();
    private final JsonNode completed;

    String status = "pending";
    String launchMode;
    /** Order of connect-to-assignment calls, 0 when never connected. */
    long connected;
    private String button;
    private Long ts;
    private String formString;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, String> attributeValues = new LinkedHashMap<>();
    private String error;

    Assignment(Server server, String profileId, String user, String issuer, JsonNode spec) {
        this.server = server;
        this.profileId = profileId;
        this.user = user;
        this.issuer = issuer;
        this.form = spec.has("form") ? (ObjectNode) spec.get("form").deepCopy() : defaultForm(spec);
        for (JsonNode a : spec.path("attributes")) {
            attributes.add(a.isTextual() ? Server.JSON.createObjectNode().put("type", a.asText()).put("critical", "false") : a);
        }
        for (JsonNode s : spec.path("signatures")) {
            if (s.path("id").asText().isEmpty() || (!FORM.equals(s.path("id").asText()) && !s.hasNonNull("data"))) {
                throw new IllegalArgumentException("a signature needs an id, and data unless it is the form");
            }
            signatures.add(s);
        }
        this.completed = spec.get("completed");
    }

    String link() {
        return "phxidpush://assignment?id=" + Server.encode(id) + "&issuer=" + Server.encode(issuer);
    }

    ObjectNode toJson() {
        ObjectNode a = Server.JSON.createObjectNode();
        a.put("id", id);
        a.put("confirm_url", server.base() + "/assignments/" + id + "/confirm");
        a.put("reject_url", server.base() + "/assignments/" + id + "/reject");
        a.put("assigned_to", user);
        a.put("status", status);
        if (completed != null) {
            a.set("completed", completed);
        }
        a.set("form", form);
        a.set("attributes", attributes);
        a.set("signatures", signatures);
        return a;
    }

    /** Made for this profile's issuer and (when given) user. */
    boolean fits(Profile profile) {
        return issuer.equals(profile.issuer) && (user == null || user.equals(profile.user));
    }

    /** One made for an issuer only (a link or QR code) is pending once a profile connected to it. */
    boolean isPendingFor(Profile profile) {
        return status.equals("pending") && fits(profile) && (profileId == null ? user != null : profileId.equals(profile.id));
    }

    Server.Reply confirm(Profile profile, JsonNode body) {
        expectPending();
        try {
            checkConfirm(profile, body);
        } catch (Server.Refused e) {
            error = e.getMessage();
            throw e;
        }
        error = null;
        status = "confirmed";
        profileId = profile.id;
        return Server.Reply.ok();
    }

    /** The body is the whole assignment as the app holds it, with attribute values filled in. */
    Server.Reply reject(Profile profile, JsonNode body) {
        expectPending();
        if (!id.equals(body.path("id").asText())) {
            throw new Server.Refused(400, "the body is not this assignment");
        }
        for (JsonNode a : body.path("attributes")) {
            attributeValues.put(a.path("type").asText(), a.path("value").asText(null));
        }
        status = "rejected";
        profileId = profile.id;
        return Server.Reply.ok();
    }

    Map<String, Object> state() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("profile_id", profileId);
        m.put("user", user);
        m.put("issuer", issuer);
        m.put("status", status);
        m.put("launch_mode", launchMode);
        m.put("button", button);
        m.put("values", new LinkedHashMap<>(values));
        m.put("attributes", new LinkedHashMap<>(attributeValues));
        m.put("ts", ts);
        m.put("form", formString);
        m.put("error", error);
        return m;
    }

    private void expectPending() {
        if (!status.equals("pending")) {
            throw new Server.Refused(409, "assignment is " + status);
        }
    }

    private void checkConfirm(Profile profile, JsonNode body) {
        // Every signature the server sent comes back unchanged and signed, plus the form signature.
        Map<String, JsonNode> sent = new LinkedHashMap<>();
        for (JsonNode s : body.path("signatures")) {
            if (sent.put(s.path("id").asText(), s) != null) {
                refuse("signature " + s.path("id").asText() + " is sent twice");
            }
        }
        JsonNode serverForm = null;
        for (JsonNode s : signatures) {
            String sid = s.path("id").asText();
            if (sid.equals(FORM)) {
                serverForm = s;
                continue;
            }
            JsonNode got = sent.get(sid);
            if (got == null || !s.path("data").asText().equals(got.path("data").asText())) {
                refuse("signature " + sid + " is missing or its data changed");
            }
            expectSame(sid + " algorithm", orDefault(s, "algorithm", DEFAULT_ALGORITHM), got.path("algorithm").asText());
            expectSame(sid + " content_encoding", orDefault(s, "content_encoding", "none"), got.path("content_encoding").asText());
        }
        JsonNode formSignature = sent.get(FORM);
        if (formSignature == null) {
            refuse("the form signature is missing");
        }
        expectSame("form algorithm", serverForm == null ? DEFAULT_ALGORITHM : orDefault(serverForm, "algorithm", DEFAULT_ALGORITHM),
            formSignature.path("algorithm").asText());
        expectSame("form content_encoding", "none", formSignature.path("content_encoding").asText());
        int expected = signatures.size() + (serverForm == null ? 1 : 0);
        if (sent.size() != expected) {
            refuse("expected " + expected + " signatures, got " + sent.size());
        }
        for (JsonNode s : sent.values()) {
            if (!Crypto.verify(s.path("algorithm").asText(), profile.signKey, bytes(s), s.path("value").asText())) {
                refuse("signature " + s.path("id").asText() + " does not verify with the sign key");
            }
        }
        checkFormString(profile, formSignature.path("data").asText());
    }

    /**
     * pid, aid, ts, then the controls in order (the pressed button, checked radios and checks, every
     * other control), then attribute type=value, then id=Base64(SHA-256(data)) of the server's other
     * signatures; keys and values URL-encoded.
     */
    private void checkFormString(Profile profile, String data) {
        List<String[]> pairs = new ArrayList<>();
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                refuse("form pair without '=': " + pair);
            }
            pairs.add(new String[] {decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))});
        }
        Cursor c = new Cursor(pairs);
        c.expect("pid", profile.id);
        c.expect("aid", id);
        long time;
        try {
            time = Long.parseLong(c.take("ts"));
        } catch (NumberFormatException e) {
            throw new Server.Refused(400, "ts is not a number");
        }
        long now = System.currentTimeMillis();
        if (Math.abs(now - time) > TS_WINDOW) {
            refuse("ts " + time + " is not within " + TS_WINDOW + " ms of the server's time " + now);
        }

        String pressed = null;
        Map<String, String> filled = new LinkedHashMap<>();
        for (JsonNode control : form.path("controls")) {
            String cid = control.path("id").asText();
            String value = control.path("value").asText("");
            switch (control.path("type").asText()) {
                case "button":
                    if (pressed == null && c.next(cid, value)) {
                        if (!"CONFIRM".equals(control.path("action").asText())) {
                            refuse("button " + cid + " is not a CONFIRM button");
                        }
                        pressed = cid;
                    }
                    break;
                case "radio":
                case "check":
                    if (c.next(cid, value)) {
                        filled.put(cid, value);
                    }
                    break;
                case "text":
                case "password":
                    filled.put(cid, c.take(cid));
                    break;
                case "image":
                    c.expect(cid, Crypto.sha256Base64(Crypto.decode(value)));
                    break;
                case "html":
                    c.expect(cid, Crypto.sha256Base64(value.getBytes(StandardCharsets.UTF_8)));
                    break;
                default:
                    // label, and any type the app does not draw, go in as id=value
                    c.expect(cid, value);
            }
        }
        if (pressed == null) {
            refuse("no CONFIRM button in the form string");
        }
        Map<String, String> attributesSent = new LinkedHashMap<>();
        for (JsonNode a : attributes) {
            String type = a.path("type").asText();
            attributesSent.put(type, c.take(type));
        }
        for (JsonNode s : signatures) {
            if (!s.path("id").asText().equals(FORM)) {
                c.expect(s.path("id").asText(), Crypto.sha256Base64(bytes(s)));
            }
        }
        if (c.i < pairs.size()) {
            refuse("unexpected form entry " + pairs.get(c.i)[0]);
        }
        button = pressed;
        ts = time;
        formString = data;
        values.putAll(filled);
        attributeValues.putAll(attributesSent);
    }

    /** Walks the form pairs in order. */
    private static class Cursor {
        final List<String[]> pairs;
        int i;

        Cursor(List<String[]> pairs) {
            this.pairs = pairs;
        }

        String take(String key) {
            if (i >= pairs.size() || !pairs.get(i)[0].equals(key)) {
                refuse("expected form entry " + key + (i < pairs.size() ? ", got " + pairs.get(i)[0] : ", got the end"));
            }
            return pairs.get(i++)[1];
        }

        void expect(String key, String value) {
            if (!take(key).equals(value)) {
                refuse("form entry " + key + " has another value than the server sent");
            }
        }

        /** Takes the next pair when it is key=value. */
        boolean next(String key, String value) {
            if (i < pairs.size() && pairs.get(i)[0].equals(key) && pairs.get(i)[1].equals(value)) {
                i++;
                return true;
            }
            return false;
        }
    }

    private ObjectNode defaultForm(JsonNode spec) {
        ObjectNode f = Server.JSON.createObjectNode();
        f.put("style", "page");
        ArrayNode styles = f.putArray("styles");
        styles.addObject().put("id", "page").put("vertical_alignment", "top");
        styles.addObject().put("id", "title").put("text_alignment", "center").put("text_bold", "true").put("text_size", "large");
        styles.addObject().put("id", "approve").put("text_color", "#FFFFFF").put("background_color", "#2E7D32");
        ArrayNode controls = f.putArray("controls");
        controls.addObject().put("id", "title").put("type", "label").put("style", "title").put("value", spec.path("title").asText(issuer));
        controls.addObject().put("id", "message").put("type", "label").put("value", spec.path("message").asText("Request " + id + (user == null ? "" : " for " + user)));
        controls.addObject().put("id", "logo").put("type", "image").put("value", Crypto.base64(Theme.png(96, 96)));
        controls.addObject().put("id", "choice").put("type", "radio").put("value", "Option A");
        controls.addObject().put("id", "choice").put("type", "radio").put("value", "Option B");
        controls.addObject().put("id", "remember").put("type", "check").put("value", "Remember this device");
        controls.addObject().put("id", "comment").put("type", "text").put("value", "");
        controls.addObject().put("id", "code").put("type", "password").put("value", "");
        controls.addObject().put("id", "details").put("type", "html").put("value", Server.encode("<p>Request <b>" + id + "</b></p>"));
        controls.addObject().put("id", "approve").put("type", "button").put("style", "approve").put("value", "Approve").put("action", "CONFIRM");
        controls.addObject().put("id", "deny").put("type", "button").put("value", "Deny").put("action", "REJECT");
        return f;
    }

    /** The signed bytes: data Base64-decoded when content_encoding is base64, else its UTF-8 bytes. */
    private static byte[] bytes(JsonNode signature) {
        String data = signature.path("data").asText();
        return "base64".equalsIgnoreCase(signature.path("content_encoding").asText())
            ? Crypto.decode(data) : data.getBytes(StandardCharsets.UTF_8);
    }

    private static String orDefault(JsonNode node, String field, String other) {
        String value = node.path(field).asText("");
        return value.isEmpty() ? other : value;
    }

    private static void expectSame(String what, String expected, String got) {
        if (!expected.equalsIgnoreCase(got)) {
            refuse(what + " is " + got + ", expected " + expected);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Server.Refused(400, "form string is not URL-encoded: " + s);
        }
    }

    private static void refuse(String why) {
        throw new Server.Refused(400, why);
    }
}
