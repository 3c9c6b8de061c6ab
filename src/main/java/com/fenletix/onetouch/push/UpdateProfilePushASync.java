/*
 * Runs UpdateProfilePush on a new thread and calls the listener on that thread. On success it
 * passes the profile and the new token, and on failure the profile and an error text. Unlike the
 * delete variant, this class has no way to detach the listener once it is constructed.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePush;

public class UpdateProfilePushASync implements Runnable {
    private final ConnectionFactory connectionFactory;
    private final ProfilePush profile;
    private final String existingToken;
    private final String token;
    private final Listener listener;

    public UpdateProfilePushASync(ConnectionFactory connectionFactory, ProfilePush profile, String existingToken, String token, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.existingToken = existingToken;
        this.token = token;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            new UpdateProfilePush(connectionFactory, profile, existingToken, token).start();
            // The new token, not the existing one, is reported back along with the profile.
            listener.updateProfilePushSuccess(profile, token);
        } catch (Exception e) {
            // "" + e uses the exception's toString, so the text includes the class name as well as
            // the message.
            listener.updateProfilePushFailed(profile, "" + e);
        }
    }

    public interface Listener {
        public void updateProfilePushSuccess(ProfilePush profile, String token);

        public void updateProfilePushFailed(ProfilePush profile, String error);
    }
}
