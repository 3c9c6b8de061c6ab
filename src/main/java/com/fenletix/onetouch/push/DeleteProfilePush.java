/*
 * Sends an HTTP DELETE to a push profile's url through the injected ConnectionFactory and turns
 * every failure into a checked DeleteProfilePushException.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.profile.ProfilePush;

public class DeleteProfilePush {
    private ProfilePush profile;
    private ConnectionFactory connectionFactory;

    public DeleteProfilePush(ConnectionFactory connectionFactory, ProfilePush profile) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
    }

    public void start() throws DeleteProfilePushException {
        // Checked before the try, so this message reaches the caller without being wrapped.
        if (profile.url == null)
            throw new DeleteProfilePushException("Profile url is null");

        try {
            ConnectionResult connectionResult = connectionFactory.getConnection().delete(profile.url, new String[0]);

            // A non-OK status throws inside the try, so the catch below wraps it again. The caller
            // gets the same message, with this exception as the cause.
            if (connectionResult.getStatusCode() != StatusCode.OK)
                throw new DeleteProfilePushException("Response code was " + connectionResult.getStatusCode() + ", expected 200");
        } catch (Exception e) {
            throw new DeleteProfilePushException(e.getMessage(), e);
        }
    }
}
