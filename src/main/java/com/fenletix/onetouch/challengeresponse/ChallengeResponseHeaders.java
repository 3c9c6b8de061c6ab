/*
 * Builds and reads the challenge-response header as a name and value pair in a flat String array.
 * Creating a header fills a ChallengeResponse with the id, signs the challenge when one is given,
 * and base64-encodes its JSON. Verifying finds that header, decodes and parses it, and checks the
 * signature against the challenge. Every failure on either side is turned into an empty array or
 * false, so neither method throws.
 */
package com.fenletix.onetouch.challengeresponse;

import com.fenletix.commons.crypto.RSAKeyPair;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;

public class ChallengeResponseHeaders {

    public static final String CHALLENGE = "X-PhxID-Challenge";
    public static final String CHALLENGE_RESPONSE = "X-PhxID-Challenge-Response";

    public static String[] createChallengeResponseHeader(String challenge, String id, RSAKeyPair rsaKeyPair) {
        try {
            ChallengeResponse challengeResponse = new ChallengeResponse();
            challengeResponse.id = id;
            // With a null challenge the header is still sent, but it carries only the id and has
            // no algorithm or signature.
            if (challenge != null) {
                challengeResponse.signChallenge(challenge, rsaKeyPair);
            }
            return new String[] {
                CHALLENGE_RESPONSE,
                Base64.encode(challengeResponse.toJson().getBytes())
            };
        } catch (Exception e) {
            // An empty array lets callers that concatenate headers add nothing at all.
            return new String[] {};
        }
    }

    public static boolean verifyChallengeResponseHeader(String challenge, String[] headers, RSAKeyPair rsaKeyPair) {
        try {
            String challengeResponse = getChallengeResponse(headers);
            if (challengeResponse == null) {
                return false;
            }

            return ChallengeResponse.parseJson(Base64.decode(challengeResponse))
                .verifyChallenge(challenge,rsaKeyPair);
        } catch (Exception e) {
            return false;
        }
    }

    private static String getChallengeResponse(String[] headers) {
        // Headers are laid out as name, value, name, value, so i steps by 2 over the names; an
        // odd-length array ending in a matching name throws, and verify turns that into false.
        for (int i = 0; i < headers.length; i += 2) {
            if (StringUtils.equals(CHALLENGE_RESPONSE, headers[i])) {
                return headers[i + 1];
            }
        }
        return null;
    }
}
