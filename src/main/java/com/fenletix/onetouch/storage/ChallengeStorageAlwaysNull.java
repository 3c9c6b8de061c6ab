package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.profile.ProfilePKI;

/***
 * A helper class that always returns null when you request a Challenge, and ignores requests to store a challenge.
 */
public class ChallengeStorageAlwaysNull implements ChallengeStorage {
    /**
     * Stands in where challenges must not be kept between calls.
     */
    @Override
    public String getChallenge(ProfilePKI profile) {
        return null;
    }

    @Override
    public void putChallenge(ProfilePKI profile, String challenge) {

    }
}
