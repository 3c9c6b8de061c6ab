/*
 * Runs DeleteProfilePush on a new thread and reports the outcome to a listener on that thread.
 * stop() clears the listener under the object's lock, and both callbacks check it under the same
 * lock, so once stop() returns no further callback is delivered.
 */
package com.fenletix.onetouch.push;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePush;

public class DeleteProfilePushASync implements Runnable {
    private ConnectionFactory connectionFactory;
    private ProfilePush profile;
    private Listener listener;

    public DeleteProfilePushASync(ConnectionFactory connectionFactory, ProfilePush profile, Listener listener) {
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.listener = listener;
    }

    public void start() {
        // Each call starts another thread, so calling start twice sends two DELETE requests.
        new Thread(this).start();
    }

    public synchronized void stop() {
        listener = null;
    }

    @Override
    public void run() {
        try {
            new DeleteProfilePush(connectionFactory, profile).start();
            success();
        } catch (Exception e) {
            // Every exception ends here, and only its message text, which can be null, is passed
            // to the listener.
            failed(e.getMessage());
        }
    }

    private synchronized void success() {
        if (listener != null)
            listener.deleteProfilePushSuccess();
    }

    private synchronized void failed(String error) {
        if (listener != null)
            listener.deleteProfilePushFailed(error);
    }

    public interface Listener {
        public void deleteProfilePushSuccess();

        public void deleteProfilePushFailed(String error);
    }
}
