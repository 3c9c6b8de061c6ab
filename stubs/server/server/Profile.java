/*
 * Stand-in for the server the Security app talks to, for development and tests only: a profile it
 * enrolled (PKI with one or two keys, or OATH) and, for PKI, the challenges it has handed out.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class Profile {
    /** Outstanding challenges kept per profile; polling and user actions may use several at once. */
    private static final int CHALLENGES = 16;

    final String id;
    final String type;
    final String user;
    final String issuer;
    String url;
    String actionsKey;
    String sessionId;
    JsonNode device;
    PublicKey authKey;
    PublicKey signKey;
    String authCertificate;
    String signCertificate;
    JsonNode actions = Server.JSON.createArrayNode();
    String parentId;
    String spec;
    private final ArrayDeque<String> challenges = new ArrayDeque<>();

    Profile(String id, String type, String user, String issuer) {
        this.id = id;
        this.type = type;
        this.user = user;
        this.issuer = issuer;
    }

    boolean isPki() {
        return type.startsWith("pki");
    }

    String newChallenge() {
        String challenge = Crypto.randomId();
        challenges.addLast(challenge);
        if (challenges.size() > CHALLENGES) {
            challenges.removeFirst();
        }
        return challenge;
    }

    /**
     * True when header is Base64 of {"id","algorithm":"SHA1WithRSA","signature"} with this profile's id
     * and a signature by the auth key over an outstanding challenge, which is then used up.
     */
    boolean authenticate(String header) {
        if (header == null) {
            return false;
        }
        try {
            JsonNode response = Server.JSON.readTree(Crypto.decode(header));
            if (!id.equals(response.path("id").asText())
                || !"SHA1WithRSA".equalsIgnoreCase(response.path("algorithm").asText())) {
                return false;
            }
            String signature = response.path("signature").asText();
            for (Iterator<String> it = challenges.iterator(); it.hasNext(); ) {
                if (Crypto.verify("SHA1withRSA", authKey, it.next().getBytes(StandardCharsets.UTF_8), signature)) {
                    it.remove();
                    return true;
                }
            }
        } catch (Exception e) {
            // not Base64 or not JSON
        }
        return false;
    }

    Map<String, Object> describe() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("type", type);
        m.put("user", user);
        m.put("issuer", issuer);
        if (isPki()) {
            m.put("url", url);
            m.put("session", sessionId);
            m.put("device", Server.JSON.convertValue(device, Object.class));
            m.put("actions", Server.JSON.convertValue(actions, Object.class));
            m.put("auth_certificate", authCertificate);
            m.put("sign_certificate", signCertificate);
        } else {
            m.put("parent_id", parentId);
            m.put("spec", spec);
        }
        return m;
    }
}
