/*
 * Contract for keeping one challenge string per PKI profile.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.profile.ProfilePKI;

public interface ChallengeStorage {
    public String getChallenge(ProfilePKI profile);

    public void putChallenge(ProfilePKI profile, String challenge);
}
