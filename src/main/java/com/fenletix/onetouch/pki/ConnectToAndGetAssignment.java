/*
 * Connects a PKI profile to an assignment given by id, then polls the server until an assignment
 * comes back. start first sends the connect request through ConnectToAssignment. It then
 * repeatedly fetches a PKIMessage with GetPKIMessage until one is a non-empty AssignmentList or
 * timeout milliseconds pass. Any failure leaves start as a ConnectToAssignmentException.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.util.Time;
import com.fenletix.onetouch.pki.messages.PKIMessage;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

public class ConnectToAndGetAssignment {

    /**
     * Polling window in milliseconds, 15000 by default; setTimeout must be called before start to
     * take effect.
     */
    private long timeout = 1000 * 15;//15 seconds

    private final ConnectionFactory connectionFactory;

    private final ProfilePKI profile;

    private final PKIData pkiData;

    private final String id;

    private final LaunchMode launchMode;

    private final ChallengeStorage challengeStorage;

    public ConnectToAndGetAssignment(ConnectionFactory connectionFactory,
                                     ProfilePKI profile,
                                     PKIData pkiAuthData,
                                     String id,
                                     LaunchMode launchMode,
                                     ChallengeStorage challengeStorage){
        this.connectionFactory = connectionFactory;
        this.profile = profile;
        this.pkiData = pkiAuthData;
        this.id = id;
        this.launchMode = launchMode;
        this.challengeStorage = challengeStorage;
    }

    public void setTimeout(long timeout){
        this.timeout = timeout;
    }

    public Assignment start() throws ConnectToAssignmentException {
        try {
            connectToAssignment();
            return pollForAssignment();
        } catch(ConnectToAssignmentException e){
            // The exception is unchecked and rethrown as is, keeping its message instead of the
            // generic one below.
            throw e;
        } catch (Exception e){
            throw new ConnectToAssignmentException("PKIAssign failed", e);
        }

    }

    private void connectToAssignment(){
        new ConnectToAssignment(connectionFactory,profile,pkiData,id,launchMode,challengeStorage).start();
    }

    private Assignment pollForAssignment(){

        // The deadline is fixed once: with the default, a start at time T polls until T + 15000.
        long endTime = Time.currentTimeMillis() + timeout;
        // The deadline is only checked before each request, so a slow last request can end after
        // it; requests follow one another without a pause.
        while(Time.currentTimeMillis() < endTime){

            PKIMessage pkiMessage = new GetPKIMessage(connectionFactory,profile,pkiData,challengeStorage).start();

            if(pkiMessage instanceof AssignmentList){
                AssignmentList assignments = (AssignmentList) pkiMessage;
                if(assignments.assignments.size() > 0){
                    // Only the first entry is returned; an empty list counts as no answer yet.
                    return assignments.assignments.get(0);
                }
            }
        }
        // Reached when no non-empty list arrived in time, including a zero or negative timeout
        // where no request is made.
        throw new ConnectToAssignmentException("ConnectToAndGetAssignment failed, timeout");
    }
}
