/*
 * Deletes a list of PKI profiles on the server, running one DeleteProfilePKI per profile and
 * pairing each profile with the PKIData at the same index. If the deletion of one profile fails,
 * that failure is ignored and the loop continues.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.List;

public class DeleteProfilesFromServer {

    private final ConnectionFactory connectionFactory;

    private final List<ProfilePKI> profiles;

    private final List<PKIData> dataForAuthentication;

    private final ChallengeStorage challengeStorage;

    public DeleteProfilesFromServer(ConnectionFactory connectionFactory,
                                    List<ProfilePKI> profiles,
                                    List<PKIData> dataForAuthentication,
                                    ChallengeStorage challengeStorage){
        this.connectionFactory = connectionFactory;
        this.profiles = profiles;
        this.dataForAuthentication = dataForAuthentication;
        this.challengeStorage = challengeStorage;
    }

    public void start(){
        try {
            // Anything else, such as an IndexOutOfBoundsException when dataForAuthentication is
            // shorter than profiles, stops the loop and is rethrown as
            // DeleteProfileFromServerException; earlier profiles are already processed.
            deleteProfilesFromServer();
        } catch(Exception e){
            throw new DeleteProfileFromServerException("Failed",e);
        }
    }

    private void deleteProfilesFromServer(){

        for(int i=0;i<profiles.size();i++){
            deleteProfileFromServer(profiles.get(i),dataForAuthentication.get(i));
        }
    }

    private void deleteProfileFromServer(ProfilePKI profile, PKIData data){

        try {
            // DeleteProfilePKIException is swallowed so one rejected or unreachable profile does
            // not stop the rest.
            new DeleteProfilePKI(connectionFactory, profile, data, challengeStorage).start();
        } catch (DeleteProfilePKIException e){
        }
    }
}
