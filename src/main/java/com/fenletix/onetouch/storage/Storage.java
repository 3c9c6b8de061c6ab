/*
 * Declares the storage operations for push, PKI and OATH profiles and for the data kept beside
 * them: OATH tokens, PKI data for authentication and for signing, profile passwords, fingerprint
 * passwords and themes. The getters that take a password declare InvalidPasswordException for a
 * wrong one. isPasswordCorrect and isPasswordProtected report the same check as a boolean instead.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

import java.util.ArrayList;

public interface Storage {
    ArrayList<ProfilePush> getProfilesPush();

    void putProfilePush(ProfilePush profile);

    void deleteProfilePush(ProfilePush profile);

    ArrayList<ProfilePKI> getProfilesPKI();

    void deleteProfilePKI(ProfilePKI profile);

    /**
     * Takes the base Profile type. StorageAndroid accepts PKI and OATH profiles here and throws
     * for any other type, while push profiles are stored through putProfilePush.
     */
    void putProfile(Profile profile);

    ArrayList<ProfileOATH> getProfilesOATH();

    void deleteProfileOATH(ProfileOATH profile);

    OATHToken getOATHToken(ProfileOATH profile, String password) throws InvalidPasswordException;

    void putOATHToken(ProfileOATH profile, OATHToken oathToken, String password);

    Profile reloadProfilePKI(Profile profile);

    boolean isPasswordProtected(Profile profile);

    void changePassword(Profile profile, String oldPassword, String newPassword) throws InvalidPasswordException;

    boolean isPasswordCorrect(Profile profile, String password);

    PKIData getPKIDataForAuthentication(ProfilePKI profilePKI);

    void putPKIDataForAuthentication(ProfilePKI profilePKI, PKIData pkiData);

    PKIData getPKIDataForSigning(ProfilePKI profilePKI, String password) throws InvalidPasswordException;

    void putPKIDataForSigning(ProfilePKI profilePKI, PKIData pkiData, String password);

    boolean hasFingerprintPassword(Profile profile);

    /**
     * The only method here that declares StorageException, which is raised when a stored
     * fingerprint password cannot be read.
     */
    String getFingerprintPassword(Profile profile) throws StorageException;

    void putFingerprintPassword(Profile profile, String password);

    void deleteFingerprintPassword(Profile profile);

    void clear();

    void putTheme(Profile profile, Theme theme);

    Theme getTheme(Profile profile);
}
