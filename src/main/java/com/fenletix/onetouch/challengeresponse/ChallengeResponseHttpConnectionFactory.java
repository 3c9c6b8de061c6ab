/*
 * Decorates a ConnectionFactory so that each get, put and delete carries a challenge-response
 * header signed with the profile's key for the latest known challenge. Requests are sent again
 * until the server replies OK or MAX_COUNT attempts have been made. Any challenge header in a
 * reply is saved in ChallengeStorage for the profile, so the next attempt and later connections
 * sign that newer challenge. Each attempt uses a fresh connection from the base factory.
 */
package com.fenletix.onetouch.challengeresponse;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ChallengeResponseHttpConnectionFactory implements ConnectionFactory {

    /**
     * Counts all attempts including the first, so a request goes out at most four times.
     */
    public static final int MAX_COUNT = 4;

    private final ConnectionFactory baseConnectionFactory;
    private final ChallengeStorage challengeStorage;
    private final ProfilePKI profile;
    private final PKIData pkiData;

    public ChallengeResponseHttpConnectionFactory(
        ConnectionFactory baseConnectionFactory,
        ChallengeStorage challengeStorage,
        ProfilePKI profile,
        PKIData pkiData
    ) {
        this.baseConnectionFactory = baseConnectionFactory;
        this.challengeStorage = challengeStorage;
        this.profile = profile;
        this.pkiData = pkiData;
    }

    @Override
    public Connection getConnection() {
        return new ChallengeResponseHttpConnection();
    }

    /**
     * A non-static inner class, so every connection shares the outer factory's storage, profile
     * and key data.
     */
    public class ChallengeResponseHttpConnection implements Connection {

        @Override
        public ConnectionResult get(String url, String accept, String[] headers) throws ConnectionException {
            ConnectionResult connectionResult = null;

            // Retry with the latest challenge from the server until success or MAX_COUNT attempts
            String challenge = challengeStorage.getChallenge(profile);
            // Tracing with MAX_COUNT 4: attempts i=0, 1 and 2 loop on a non-OK reply because i+1
            // is below 4, and at i=3 the fourth non-OK reply is returned rather than thrown.
            for (int i = 0; ; i++) {
                // The header is rebuilt on every attempt because the challenge may have changed
                // after the last reply.
                connectionResult = baseConnectionFactory.getConnection().get(
                    url, accept, addChallengeHeader(headers, challenge)
                );

                // Without a new challenge in the answer, the next attempt keeps the last one.
                String newChallenge = connectionResult.getHeader(ChallengeResponseHeaders.CHALLENGE);
                if(newChallenge != null) {
                    challenge = newChallenge;
                    challengeStorage.putChallenge(profile, challenge);
                }

                // Any status other than OK causes another attempt, not only a rejected challenge.
                if(connectionResult.getStatusCode() == StatusCode.OK) {
                    return connectionResult;
                } else if(i + 1 >= MAX_COUNT) {
                    return connectionResult;
                }
            }
        }

        @Override
        public ConnectionResult head(String url, String accept, String[] headers) {
            return null;
        }

        @Override
        public ConnectionResult post(String url, String contentType, String[] headers, byte[] data) {
            return null;
        }

        @Override
        public ConnectionResult put(String url, String contentType, String[] headers, byte[] data) throws ConnectionException {
            ConnectionResult connectionResult = null;

            // Same loop as get, and the same body data is sent again on each attempt.
            String challenge = challengeStorage.getChallenge(profile);
            for (int i = 0; ; i++) {
                connectionResult = baseConnectionFactory.getConnection().put(
                    url, contentType, addChallengeHeader(headers, challenge), data
                );

                // Without a new challenge in the answer, the next attempt keeps the last one.
                String newChallenge = connectionResult.getHeader(ChallengeResponseHeaders.CHALLENGE);
                if(newChallenge != null) {
                    challenge = newChallenge;
                    challengeStorage.putChallenge(profile, challenge);
                }

                if(connectionResult.getStatusCode() == StatusCode.OK) {
                    return connectionResult;
                } else if(i + 1 >= MAX_COUNT) {
                    return connectionResult;
                }
            }
        }

        @Override
        public ConnectionResult delete(String url, String[] headers) throws ConnectionException {
            ConnectionResult connectionResult = null;

            // Same retry rules as get, and there is no accept parameter.
            String challenge = challengeStorage.getChallenge(profile);
            for (int i = 0; ; i++) {
                connectionResult = baseConnectionFactory.getConnection().delete(
                    url, addChallengeHeader(headers, challenge)
                );

                // Without a new challenge in the answer, the next attempt keeps the last one.
                String newChallenge = connectionResult.getHeader(ChallengeResponseHeaders.CHALLENGE);
                if(newChallenge != null) {
                    challenge = newChallenge;
                    challengeStorage.putChallenge(profile, challenge);
                }

                if(connectionResult.getStatusCode() == StatusCode.OK) {
                    return connectionResult;
                } else if(i + 1 >= MAX_COUNT) {
                    return connectionResult;
                }
            }
        }

        private String[] addChallengeHeader(String[] originalHeaders, String challenge) {
            // The signed header pair is added after the caller's headers, and the key pair is
            // rebuilt from pkiData on each call; if signing fails the request is sent with no
            // challenge header.
            return ArrayUtil.concat(
                originalHeaders,
                ChallengeResponseHeaders.createChallengeResponseHeader(
                    challenge, profile.id, pkiData.toRSAKeyPair()
                )
            );
        }
    }
}
