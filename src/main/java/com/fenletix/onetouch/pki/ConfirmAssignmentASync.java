/*
 * Runs a single assignment confirmation on a new background thread and reports the outcome to a
 * listener. start spawns the thread. run makes the blocking ConfirmAssignment call with both
 * PKIData objects, the assignment and the form data, then passes shortestTime to a TimeDelay
 * created before the request, and then calls success. Any exception goes to failed with its
 * message. The listener is the only state shared between the worker thread and callers. stop,
 * success and failed all lock this instance, so once stop returns no further callback is
 * delivered.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.TimeDelay;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConfirmAssignmentASync implements Runnable {

    public interface Listener {

        void confirmAssignmentSuccess();

        void confirmAssignmentFailed(String message);
    }

    private final ConnectionFactory connectionFactory;

    private ProfilePKI profile;

    private final PKIData pkiDataAuth;

    private final PKIData pkiDataSign;

    private final ChallengeStorage challengeStorage;

    private Assignment assignment;

    private String formData;

    private Listener listener;

    /**
     * Passed to TimeDelay.delay after the confirmation returns; the shorter constructor sets it to
     * 0.
     */
    private long shortestTime;

    public ConfirmAssignmentASync(ConnectionFactory connectionFactory,
                                  ProfilePKI profile,
                                  PKIData pkiDataAuth,
                                  PKIData pkiDataSign,
                                  ChallengeStorage challengeStorage,
                                  Assignment assignment,
                                  String formData,
                                  Listener listener){
        this(connectionFactory,profile,pkiDataAuth,pkiDataSign,challengeStorage,assignment,formData,listener,0);
    }

    public ConfirmAssignmentASync(ConnectionFactory connectionFactory,
                                  ProfilePKI profile,
                                  PKIData pkiDataAuth,
                                  PKIData pkiDataSign,
                                  ChallengeStorage challengeStorage,
                                  Assignment assignment,
                                  String formData,
                                  Listener listener,
                                  long shortestTime){
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.pkiDataAuth = pkiDataAuth;
        this.pkiDataSign = pkiDataSign;
        this.challengeStorage = challengeStorage;
        this.assignment = assignment;
        this.formData = formData;
        this.listener = listener;
        this.shortestTime = shortestTime;
    }

    public void start(){
        new Thread(this).start();
    }

    public synchronized void stop(){
        listener = null;
    }

    /**
     * Runs on the thread from start. A failure in either the confirmation or the delay skips
     * success and reports e.getMessage(), which may be null for exceptions built without a
     * message.
     */
    public void run() {
        try {
            TimeDelay delay = new TimeDelay();
            new ConfirmAssignment(connectionFactory,profile,pkiDataAuth,pkiDataSign,challengeStorage,assignment,formData).start();
            // Reached only when the confirmation returned without throwing; the TimeDelay it uses
            // was created before the request began.
            delay.delay(shortestTime);
            success();
        } catch (Exception e) {
            failed(e.getMessage());
        }
    }

    /**
     * Runs on the worker thread; the null check lets stop silence the callback.
     */
    public synchronized void success() {
        if(listener!=null) listener.confirmAssignmentSuccess();
    }

    public synchronized void failed(String message) {
        if(listener!=null) listener.confirmAssignmentFailed(message);
    }
}
