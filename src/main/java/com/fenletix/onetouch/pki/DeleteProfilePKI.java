/*
 * Deletes a PKI profile on the server by sending DELETE to its url through a challenge-response
 * connection built from the profile, PKIData and challenge storage. A null url fails before any
 * request. Any status other than OK, or any exception during the request, ends as
 * DeleteProfilePKIException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.challengeresponse.ChallengeResponseHttpConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class DeleteProfilePKI {

    private ChallengeResponseHttpConnectionFactory challengeResponseHttpConnectionFactory;

    private ProfilePKI profile;

    public DeleteProfilePKI(ConnectionFactory connectionFactory,
                            ProfilePKI profile,
                            PKIData data,
                            ChallengeStorage challengeStorage){
        this.challengeResponseHttpConnectionFactory = new ChallengeResponseHttpConnectionFactory(connectionFactory,challengeStorage,profile,data);
        this.profile = profile;
    }

    public void start() throws DeleteProfilePKIException {
        // Checked outside the try, so this exception is thrown directly rather than rewrapped.
        if(profile.url == null) throw new DeleteProfilePKIException("Profile url is null");
        try {
            final ConnectionResult connectionResult = challengeResponseHttpConnectionFactory.getConnection().delete(profile.url,null);
            if(connectionResult.getStatusCode() != StatusCode.OK) throw new DeleteProfilePKIException("Response code was " + connectionResult.getStatusCode() + ", expected 200");
        } catch(Exception e){
            // Also catches the non-OK exception thrown just above, rewrapping it with the same
            // message and the original as cause.
            throw new DeleteProfilePKIException(e.getMessage(),e);
        }
    }
}
