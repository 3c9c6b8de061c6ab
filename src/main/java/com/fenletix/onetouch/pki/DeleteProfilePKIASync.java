/*
 * Runs one DeleteProfilePKI on a new thread and reports success or the failure message to a
 * listener. stop clears the listener under the same lock used by both callbacks, so no callback is
 * made after stop returns. Callbacks run on the worker thread.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class DeleteProfilePKIASync implements Runnable {

    private final ConnectionFactory connectionFactory;

    private final ProfilePKI profile;

    private final PKIData data;

    private final ChallengeStorage challengeStorage;

    public interface Listener {
        void deleteProfilePKISuccess();
        void deleteProfilePKIFailed(String message);
    }

    private Listener listener;

    public DeleteProfilePKIASync(ConnectionFactory connectionFactory,
                                 ProfilePKI profile,
                                 PKIData data,
                                 ChallengeStorage challengeStorage,
                                 Listener listener){
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.data = data;
        this.challengeStorage = challengeStorage;
        this.listener = listener;
    }

    public void start(){
        new Thread(this).start();
    }

    public synchronized void stop(){
        listener = null;
    }

    /**
     * Every exception, including the null-url and status failures from DeleteProfilePKI, goes to
     * failed with only its message; the cause is dropped.
     */
    public void run() {

        try {
            new DeleteProfilePKI(connectionFactory,profile,data,challengeStorage).start();
            success();
        } catch (Exception e) {
            failed(e.getMessage());
        }
    }

    public synchronized void success() {
        if(listener!=null) listener.deleteProfilePKISuccess();
    }

    public synchronized void failed(String message) {
        if(listener!=null) listener.deleteProfilePKIFailed(message);
    }
}
