/*
 * Runs ConnectToAndGetAssignment on a new thread and hands the assignment or the failure to a
 * listener. start spawns the thread, and run blocks through the connect and polling steps before
 * calling success or failed. stop clears the listener under the same lock as both callbacks, so
 * after stop returns neither callback is invoked.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConnectToAndGetAssignmentASync implements Runnable {

    public interface Listener {

        void pkiAssignSuccess(Assignment assignment);

        void pkiAssignFailed(ConnectToAssignmentException e);
    }

    private final ConnectionFactory connectionFactory;

    private final ProfilePKI profile;

    private final PKIData data;

    private final String id;

    private final LaunchMode launchMode;

    private final ChallengeStorage challengeStorage;

    private Listener listener;

    public ConnectToAndGetAssignmentASync(ConnectionFactory connectionFactory,
                                          ProfilePKI profile,
                                          PKIData data,
                                          String id,
                                          LaunchMode launchMode,
                                          ChallengeStorage challengeStorage,
                                          Listener listener){
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.data = data;
        this.id = id;
        this.launchMode = launchMode;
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
     * Only ConnectToAssignmentException is caught; ConnectToAndGetAssignment.start converts every
     * other Exception into one, so any Exception-based failure reaches failed.
     */
    public void run() {
        try {
            Assignment assignment = new ConnectToAndGetAssignment(connectionFactory,profile,data,id,launchMode,challengeStorage).start();
            success(assignment);
        } catch (ConnectToAssignmentException e) {
            failed(e);
        }
    }

    /**
     * Called on the worker thread, not the caller's, so the listener must handle any thread
     * switching itself.
     */
    public synchronized void success(Assignment assignment) {
        if (listener != null)
            listener.pkiAssignSuccess(assignment);
    }

    public synchronized void failed(ConnectToAssignmentException e) {
        if (listener != null)
            listener.pkiAssignFailed(e);
    }
}
