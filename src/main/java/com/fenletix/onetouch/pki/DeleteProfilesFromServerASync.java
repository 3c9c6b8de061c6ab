/*
 * Runs DeleteProfilesFromServer on a new thread and then notifies a listener. Any exception from
 * the batch is discarded and success is called in every case. The callback therefore marks that
 * the attempt finished, not that each profile was removed on the server. stop clears the listener
 * under the same lock as success.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.ArrayList;

public class DeleteProfilesFromServerASync implements Runnable {

    private final ConnectionFactory connectionFactory;

    private final ArrayList<ProfilePKI> profiles;

    private final ArrayList<PKIData> dataForAuthentication;

    private final ChallengeStorage challengeStorage;

    public interface Listener {
        void deleteProfilesFromServerSuccess();
    }

    private Listener listener;

    public DeleteProfilesFromServerASync(ConnectionFactory connectionFactory,
                                         ArrayList<ProfilePKI> profiles,
                                         ArrayList<PKIData> dataForAuthentication,
                                         ChallengeStorage challengeStorage,
                                         Listener listener){
        this.connectionFactory = connectionFactory;
        this.profiles = profiles;
        this.dataForAuthentication = dataForAuthentication;
        this.challengeStorage = challengeStorage;
        this.listener = listener;
    }

    public void start(){
        new Thread(this).start();
    }

    public synchronized void stop(){
        listener = null;
    }

    public void run() {
        try {
            new DeleteProfilesFromServer(connectionFactory,profiles,dataForAuthentication,challengeStorage).start();
        } catch (Exception e) {

        }
        // Outside the try, so it runs after both normal completion and a caught exception.
        success();
    }

    public synchronized void success() {
        if(listener!=null) listener.deleteProfilesFromServerSuccess();
    }
}
