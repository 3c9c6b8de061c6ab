/*
 * Removes profiles from local storage and, for PKI profiles, also from the server. For each PKI
 * profile, the server deletion runs first, then any linked OATH profile is removed locally, and
 * finally the PKI profile itself is removed from storage. OATH profiles are only removed locally;
 * profiles of any other type are skipped.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.ChallengeStorage;
import com.fenletix.onetouch.storage.Storage;

import java.util.List;

public class DeleteProfilesLocalAndFromServer {

    private final ConnectionFactory connectionFactory;

    private final Storage storage;

    private final List<Profile> profiles;

    private final ChallengeStorage challengeStorage;

    public DeleteProfilesLocalAndFromServer(ConnectionFactory connectionFactory,
                                            Storage storage,
                                            List<Profile> profiles,
                                            ChallengeStorage challengeStorage){
        this.connectionFactory = connectionFactory;
        this.storage = storage;
        this.profiles = profiles;
        this.challengeStorage = challengeStorage;
    }

    public void start(){
        for(Profile profile : profiles){
            if(profile instanceof ProfilePKI){
                deleteProfile((ProfilePKI)profile);
            }
            else if(profile instanceof ProfileOATH){
                deleteProfile((ProfileOATH)profile);
            }
        }
    }

    private void deleteProfile(ProfilePKI profile){

        // Runs while the profile is still in storage, since its authentication data is read from
        // storage inside; server errors are ignored so local deletion always follows.
        deleteProfileFromServer(profile);

        try {
            // Errors from the lookup or deletion are ignored so the PKI profile is still removed
            // below.
            ProfileOATH linkedOATH = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
            if(linkedOATH != null) deleteProfile(linkedOATH);
        } catch(Exception e){}

        // Not guarded: an exception here leaves start and skips the remaining profiles.
        storage.deleteProfilePKI(profile);
    }

    private void deleteProfileFromServer(ProfilePKI profile){

        try {
            PKIData data = storage.getPKIDataForAuthentication(profile);

            new DeleteProfilePKI(connectionFactory, profile, data, challengeStorage).start();
        } catch (Exception e){
        }
    }

    private void deleteProfile(ProfileOATH profile){

        storage.deleteProfileOATH(profile);
    }
}
