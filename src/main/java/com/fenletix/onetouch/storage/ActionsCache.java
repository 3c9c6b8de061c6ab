/*
 * Contract for storing, reading and removing the Actions kept for each PKI profile, keyed by the
 * profile passed in.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.ProfilePKI;

public interface ActionsCache {
    public void putProfileActions(ProfilePKI profilePKI, Actions actions);
    public void deleteProfileActions(ProfilePKI profilePKI);
    public Actions getProfileActions(ProfilePKI profilePKI);
}
