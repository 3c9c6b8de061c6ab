/*
 * Tells the server at a push profile's url that the push token changed. It builds a push-update
 * message holding the old and new tokens and the profile's sender_id, then sends it as a JSON PUT.
 * Any failure is reported as the unchecked UpdateProfilePushException.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.enrollment.messages.PushUpdateMessage;
import com.fenletix.onetouch.profile.ProfilePush;

public class UpdateProfilePush {
    private final ConnectionFactory connectionFactory;
    private final ProfilePush profile;
    private final String existingToken;
    private final String token;

    public UpdateProfilePush(ConnectionFactory connectionFactory, ProfilePush profile, String existingToken, String token) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.existingToken = existingToken;
        this.token = token;
    }

    public void start() {
        try {
            PushUpdateMessage message = new PushUpdateMessage();
            message.type = "push-update";
            message.protocol = PushProtocol.getGCM();
            message.existing_token = existingToken;
            message.token = token;
            // The message's id field carries the profile's sender_id, not a profile id.
            message.id = profile.sender_id;

            String json = message.toJson();

            // json.getBytes() encodes with the platform default charset, and the third argument is
            // passed as null.
            ConnectionResult response = connectionFactory.getConnection().put(profile.url, "application/json", null, json.getBytes());

            if (response.getStatusCode() != StatusCode.OK)
                throw new UpdateProfilePushException("Unable to update push, status was " + response.getStatusCode());
        } catch (UpdateProfilePushException e) {
            // Rethrown as is, so the status message isn't wrapped inside the generic message of
            // the catch-all below.
            throw e;
        } catch (Exception e) {
            throw new UpdateProfilePushException("Unable to update push", e);
        }
    }
}
