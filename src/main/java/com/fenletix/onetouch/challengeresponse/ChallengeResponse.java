/*
 * A JSON-mapped record of id, algorithm name and base64 signature used in challenge-response
 * headers. signChallenge signs the challenge bytes with the key pair using SHA1WithRSA and fills
 * in algorithm and signature. verifyChallenge checks the stored signature against given data with
 * the same fixed algorithm.
 */
package com.fenletix.onetouch.challengeresponse;

import com.fenletix.commons.crypto.RSA;
import com.fenletix.commons.crypto.RSAAlgorithm;
import com.fenletix.commons.crypto.RSAException;
import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.Base64;

public class ChallengeResponse {

    /**
     * Verification always uses this algorithm and ignores the algorithm field read from JSON.
     */
    private final RSAAlgorithm SIGN_ALGORITHM = RSAAlgorithm.SHA1WithRSA;

    public String id;
    public String algorithm;
    public String signature;

    public static ChallengeResponse parseJson(byte[] json) throws JsonParserException {
        return new JsonParser().parse(json, ChallengeResponse.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    public void signChallenge(String data, RSAKeyPair rsaKeyPair) throws RSAException {
        algorithm = SIGN_ALGORITHM.toString();
        // getBytes uses the platform default charset, so the signer and the verifier must share it
        // for a signature to match.
        signature = Base64.encode(RSA.sign(SIGN_ALGORITHM, rsaKeyPair, data.getBytes()));
    }

    public boolean verifyChallenge(String data, RSAKeyPair rsaKeyPair) {
        try {
            return RSA.verify(SIGN_ALGORITHM, rsaKeyPair, data.getBytes(), Base64.decode(signature));
        } catch (Exception e) {
            // Any failure, such as a missing or badly encoded signature, counts as not verified.
            return false;
        }
    }
}
