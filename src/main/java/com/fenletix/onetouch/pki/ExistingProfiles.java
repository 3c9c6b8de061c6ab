/*
 * Decides whether profiles from an enrollment result are already stored, and whether any matching
 * PKI profile has expired. getExistingProfiles matches stored PKI and OATH profiles against the
 * enrollment's profiles and returns the matches as one list. It matches by issuer alone when the
 * result is issuer exclusive and by issuer plus username otherwise. check uses that list for both
 * the existence test and the expiry test.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.List;

public class ExistingProfiles {

    public enum Result {DONT_EXIST, EXISTS, EXISTS_EXPIRED};

    public static Result check(final Storage storage, final EnrollmentResult enrollmentResult){

        // When profiles exist, getExistingProfiles runs a second time inside
        // hasExistingProfilesExpired, so storage is read twice.
        if(ExistingProfiles.hasExistingProfiles(storage,enrollmentResult)){

            // Expiry wins: one expired match gives EXISTS_EXPIRED even if other matches are valid.
            if(ExistingProfiles.hasExistingProfilesExpired(storage,enrollmentResult)) return Result.EXISTS_EXPIRED;

            return Result.EXISTS;
        }
        else return Result.DONT_EXIST;
    }

    private static boolean hasExistingProfiles(final Storage storage, final EnrollmentResult enrollmentResult){
        return getExistingProfiles(storage,enrollmentResult).size() > 0;
    }

    private static boolean hasExistingProfilesExpired(final Storage storage, final EnrollmentResult enrollmentResult){
        final List<Profile> existingProfiles = getExistingProfiles(storage,enrollmentResult);
        return hasExpired(storage,existingProfiles);
    }

    public static List<Profile> getExistingProfiles(final Storage storage, final EnrollmentResult enrollmentResult) {

        final List<Profile> pkiProfiles;
        final List<Profile> oathProfiles;

        if (enrollmentResult.isIssuerExclusive()) {

            pkiProfiles = ProfileUtil.getProfilesThatHasSameIssuer(ProfileUtil.toProfiles(storage.getProfilesPKI()), ProfileUtil.toProfiles(enrollmentResult.getProfilesPKI()));
            oathProfiles = ProfileUtil.getProfilesThatHasSameIssuer(ProfileUtil.toProfilesFromOATH(storage.getProfilesOATH()), ProfileUtil.toProfilesFromOATH(enrollmentResult.getProfilesOATH()));
        } else {

            pkiProfiles = ProfileUtil.getProfilesThatHasSameIssuerAndUsername(ProfileUtil.toProfiles(storage.getProfilesPKI()), ProfileUtil.toProfiles(enrollmentResult.getProfilesPKI()));
            oathProfiles = ProfileUtil.getProfilesThatHasSameIssuerAndUsername(ProfileUtil.toProfilesFromOATH(storage.getProfilesOATH()), ProfileUtil.toProfilesFromOATH(enrollmentResult.getProfilesOATH()));
        }

        final List<Profile> existingProfiles = new ArrayList<Profile>(pkiProfiles);
        existingProfiles.addAll(oathProfiles);

        return existingProfiles;
    }

    private static boolean hasExpired(final Storage storage, List<Profile> profiles){
        // One timestamp is taken and used for every profile, so all are judged at the same
        // instant.
        final long currentTime = System.currentTimeMillis();

        // Only PKI profiles are checked; matched OATH profiles never make the result expired.
        for(ProfilePKI profile : ProfileUtil.toPKI(profiles)){
            PKIData data = storage.getPKIDataForAuthentication(profile);
            if(data.hasExpired(currentTime)) return true;
        }

        return false;
    }
}
