/*
 * Collects the push, PKI and OATH results of one enrollment run and converts them to and from
 * JSON. Its JsonIgnore-annotated helpers derive several views: flat profile lists, authentication
 * key data, a single shared profile lock, and whether any PKI profile is issuer-exclusive. PKI
 * profiles are always handled before OATH profiles, both in the combined list and in the lock
 * lookup.
 */
package com.fenletix.onetouch.enrollment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.oath.EnrollmentOATHResult;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileLock;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.util.TrueFalse;
import com.fenletix.util.TrueFalseOptional;

import java.util.ArrayList;
import java.util.List;

public class EnrollmentResult {
    /**
     * These lists start empty and are public so the JSON parser can fill them; each add overload
     * appends to the list for its type.
     */
    public List<EnrollmentPushResult> enrollmentPushResults = new ArrayList<>();
    public List<EnrollmentPKIResult> enrollmentPkiResults = new ArrayList<>();
    public List<EnrollmentOATHResult> enrollmentOATHResults = new ArrayList<>();

    public void add(EnrollmentPushResult enrollmentPushResult) {
        enrollmentPushResults.add(enrollmentPushResult);
    }
    public void add(EnrollmentPKIResult enrollmentPKIResult) {
        enrollmentPkiResults.add(enrollmentPKIResult);
    }
    public void add(EnrollmentOATHResult enrollmentOATHResult) {
        enrollmentOATHResults.add(enrollmentOATHResult);
    }

    public static EnrollmentResult parseJson(byte[] bytes) throws JsonParserException {
        return new JsonParser().parse(bytes, EnrollmentResult.class);
    }

    public String toJson() throws JsonParserException {
        return new JsonParser().toJson(this);
    }

    @JsonIgnore
    public ProfileLock toProfileLock() {
        ProfileLock profileLock = new ProfileLock();

        try {
            for (EnrollmentPKIResult enrollmentPKIResult : enrollmentPkiResults) {
                profileLock = enrollmentPKIResult.profile.lock;
                if (enrollmentPKIResult.profile.lock.lock_required != TrueFalseOptional.FALSE)
                    return enrollmentPKIResult.profile.lock;
            }

            for (EnrollmentOATHResult enrollmentOATHResult : enrollmentOATHResults) {
                profileLock = enrollmentOATHResult.profile.lock;
                if (enrollmentOATHResult.profile.lock.lock_required != TrueFalseOptional.FALSE)
                    return enrollmentOATHResult.profile.lock;
            }
        } catch (Exception ignore) {}

        return profileLock;
    }

    @JsonIgnore
    public void fromProfileLock(ProfileLock profileLock) {
        for (EnrollmentPKIResult enrollmentPKIResult : enrollmentPkiResults) {
            if (enrollmentPKIResult.profile.lock.lock_required != TrueFalseOptional.FALSE)
                enrollmentPKIResult.profile.lock = profileLock;
        }

        for (EnrollmentOATHResult enrollmentOATHResult : enrollmentOATHResults) {
            if (enrollmentOATHResult.profile.lock.lock_required != TrueFalseOptional.FALSE)
                enrollmentOATHResult.profile.lock = profileLock;
        }
    }

    @JsonIgnore
    public ArrayList<Profile> getProfiles() {
        ArrayList<Profile> profiles = new ArrayList<>(getProfilesPKI());
        profiles.addAll(getProfilesOATH());

        return profiles;
    }

    @JsonIgnore
    public ArrayList<ProfilePKI> getProfilesPKI() {
        ArrayList<ProfilePKI> profiles = new ArrayList<>();
        for (EnrollmentPKIResult enrollmentPKIResult : enrollmentPkiResults)
            profiles.add(enrollmentPKIResult.profile);

        return profiles;
    }

    @JsonIgnore
    public ArrayList<PKIData> getPKIDataForAuthentication() {
        ArrayList<PKIData> pkiDataForAuthentication = new ArrayList<>();
        for (EnrollmentPKIResult enrollmentPKIResult : enrollmentPkiResults) {
            pkiDataForAuthentication.add(enrollmentPKIResult.pkiDataForAuthentication);
        }

        return pkiDataForAuthentication;
    }

    @JsonIgnore
    public ArrayList<ProfileOATH> getProfilesOATH() {
        ArrayList<ProfileOATH> profiles = new ArrayList<>();
        for (EnrollmentOATHResult enrollmentOATHResult : enrollmentOATHResults)
            profiles.add(enrollmentOATHResult.profile);

        return profiles;
    }

    @JsonIgnore
    public boolean isIssuerExclusive() {
        for (EnrollmentPKIResult enrollmentPKIResult : enrollmentPkiResults) {
            if (enrollmentPKIResult.profile.issuer_exclusive == TrueFalse.TRUE)
                return true;
        }

        return false;
    }
}
