/*
 * Runs DeleteProfilesLocalAndFromServer on a new thread and then notifies a listener. Exceptions
 * from the batch are discarded and success is called regardless. A storage failure partway through
 * still reports success, with later profiles left untouched. stop clears the listener under the
 * same lock as success, so after stop returns the callback is skipped.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.Storage;

import java.util.List;

public class DeleteProfilesLocalAndFromServerASync implements Runnable {

    private final ConnectionFactory connectionFactory;

    private final Storage storage;

    private final List<Profile> profiles;

    private final ChallengeStorage challengeStorage;

    public interface Listener {
        void deleteProfilesLocalAndFromServerSuccess();
    }

    private Listener listener;

    public DeleteProfilesLocalAndFromServerASync(ConnectionFactory connectionFactory,
                                                 Storage storage,
                                                 List<Profile> profiles,
                                                 ChallengeStorage challengeStorage,
                                                 Listener listener){
        this.connectionFactory = connectionFactory;
        this.storage = storage;
        this.profiles = profiles;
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
            new DeleteProfilesLocalAndFromServer(connectionFactory,storage,profiles,challengeStorage).start();
        } catch (Exception e) {

        }
        // Reached after both normal completion and a caught exception.
        success();
    }

    public synchronized void success() {
        if(listener!=null) listener.deleteProfilesLocalAndFromServerSuccess();
    }
}
