/*
 * Derives storage file names from profiles as a hex-encoded SHA-256 of identifying fields followed
 * by a suffix for each kind of data. Every per-PKI-profile name uses one hash of id and url, so a
 * profile's files differ only in their suffix. Push profiles instead hash sender_id, token and
 * url.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.HEX;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

public class FileNames {
    public static final String PROFILE_PKI_SUFFIX = ".pkiprofile";
    public static final String PROFILE_PUSH_SUFFIX = ".pushprofile";
    private static final String PKIDATA_AUTHENTICATION_SUFFIX = ".pkidataauth";
    private static final String PKIDATA_SIGNING_SUFFIX = ".pkidatasign";
    private static final String PKIDATA_VERSION1_SUFFIX = ".pkidata";
    private static final String PKIDATA_VERSION1_PASSWORD_SUFFIX = ".pkipassword";
    private static final String PASSWORD_ATTEMPTS_SUFFIX = ".attempts";
    private static final String FINGERPRINT_PASSWORD_SUFFIX = ".fingerprint";
    private static final String PROFILE_ACTIONS_SUFFIX = ".actions";
    private static final String CHALLENGE_SUFFIX = ".challenge";

    public static String getProfilePushFileName(ProfilePush profile) {
        return hashForProfilePush(profile) + PROFILE_PUSH_SUFFIX;
    }

    private static String hashForProfilePush(ProfilePush profile) {
        // Null fields concatenate as the text "null", so sender_id "s", token null and url "u"
        // hash the string "s:null:u". Changing a field, their order or the separator renames every
        // existing file, and stored data would no longer be found.
        String unique = profile.sender_id + ":" + profile.token + ":" + profile.url;
        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
        // fields.
        return HEX.toHex(Hash.sha256(unique.getBytes()));
    }

    public static String getProfilePKIFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + PROFILE_PKI_SUFFIX;
    }

    public static String getPKIDataAuthenticationFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + FileNames.PKIDATA_AUTHENTICATION_SUFFIX;
    }

    public static String getPKIDataSigningFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + FileNames.PKIDATA_SIGNING_SUFFIX;
    }

    public static String getPKIDataVersion1FileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + PKIDATA_VERSION1_SUFFIX;
    }

    public static String getPKIDataVersion1PasswordFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + PKIDATA_VERSION1_PASSWORD_SUFFIX;
    }

    public static String getPasswordAttemptsFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + FileNames.PASSWORD_ATTEMPTS_SUFFIX;
    }

    /**
     * Unlike the other names, this accepts any Profile and uses the profile's own getFileNameHash,
     * so it need not match hashForProfilePKI.
     */
    public static String getFingerprintPasswordFileName(Profile profile) {
        return profile.getFileNameHash() + FileNames.FINGERPRINT_PASSWORD_SUFFIX;
    }

    public static String getProfileActionsFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + PROFILE_ACTIONS_SUFFIX;
    }

    public static String getChallengeFileName(ProfilePKI profile) {
        return hashForProfilePKI(profile) + CHALLENGE_SUFFIX;
    }

    public static String hashForProfilePKI(ProfilePKI profile) {
        // Two profiles with the same id and url map to the same files. For id "7" and url "x", it
        // hashes the bytes of "7:x".
        String unique = profile.id + ":" + profile.url;
        return HEX.toHex(Hash.sha256(unique.getBytes()));
    }
}
