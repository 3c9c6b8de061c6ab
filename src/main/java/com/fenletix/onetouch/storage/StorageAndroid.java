/*
 * Persists profiles and their secrets in the app's private files directory, one file per item.
 * Push and PKI profile files are handled here, while OATH profiles, themes, fingerprint passwords
 * and PKI key data go to helper classes. Every method that reads or writes push or PKI files locks
 * one static object, so all instances share a single lock. The constructor migrates version 1 PKI
 * data files before the object is used. Password checks work by trying to read the stored secret
 * with a password and catching InvalidPasswordException.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class StorageAndroid implements Storage {

    /**
     * Static, so every StorageAndroid instance serializes on the same lock, whatever its Context.
     * Java monitors are reentrant, so a locked method can call other locked methods here while
     * still holding the lock.
     */
    private static final Object syncObject = new Object();
    private Context context;

    public StorageAndroid(Context context) {
        this.context = context;

        // Runs on every construction, before the object is returned to the caller.
        upgradePKIDataFromVersion1();
    }

    /**
     * Lists each kind of profile and deletes the profiles one at a time, so each profile's own
     * delete path also removes its associated files. Holding the lock keeps other locked calls
     * here from interleaving between the listing and the deletes.
     */
    public void clear() {
        synchronized (syncObject) {
            ArrayList<ProfilePush> profilePushs = getProfilesPush();
            for (ProfilePush profilePush : profilePushs) {
                deleteProfilePush(profilePush);
            }
            ArrayList<ProfilePKI> profilePKIs = getProfilesPKI();
            for (ProfilePKI profilePKI : profilePKIs) {
                deleteProfilePKI(profilePKI);
            }
            ArrayList<ProfileOATH> profilesOATH = getProfilesOATH();
            for (ProfileOATH profileOATH : profilesOATH) {
                deleteProfileOATH(profileOATH);
            }
        }
    }

    /**
     * Scans the files directory for names ending in the push suffix and parses each one. Files
     * that fail to open or parse are skipped, so the list can be shorter than the number of
     * matching files, and it is empty when none match.
     */
    public ArrayList<ProfilePush> getProfilesPush() {
        synchronized (syncObject) {
            ArrayList<ProfilePush> profiles = new ArrayList<ProfilePush>();
            String[] filenames = context.getFilesDir().list();
            for (String filename : filenames) {
                if (filename.endsWith(FileNames.PROFILE_PUSH_SUFFIX)) {
                    ProfilePush pushProfile = getProfilePush(filename);
                    if (pushProfile != null) {
                        profiles.add(pushProfile);
                    }
                }
            }
            return profiles;
        }
    }

    /**
     * Each file holds one writeUTF string of JSON. Any exception while reading or parsing yields
     * null rather than propagating, and closeFile runs in every case.
     */
    private ProfilePush getProfilePush(String filename) {
        synchronized (syncObject) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = StorageAndroidUtil.openFileForReading(context, filename);
                // readUTF reads a length-prefixed modified UTF-8 string, matching the writeUTF in
                // putProfilePush.
                String profileJson = dataInputStream.readUTF();
                return ProfilePush.parseJson(profileJson.getBytes());
            } catch (Exception e) {
                return null;
            } finally {
                StorageAndroidUtil.closeFile(dataInputStream);
            }
        }
    }

    /**
     * Writes to the file name that FileNames derives from the profile. Any failure is rethrown as
     * an unchecked RuntimeException.
     */
    public void putProfilePush(ProfilePush profile) {
        synchronized (syncObject) {
            String fullFilename = FileNames.getProfilePushFileName(profile);
            DataOutputStream dataOutputStream = null;
            try {
                dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fullFilename);
                String profileJson = profile.toJson();
                // writeUTF allows at most 65535 encoded bytes. Longer JSON throws
                // UTFDataFormatException, which the catch below wraps.
                dataOutputStream.writeUTF(profileJson);
            } catch (Exception e) {
                throw new RuntimeException("Unable to put profile", e);
            } finally {
                StorageAndroidUtil.closeFile(dataOutputStream);
            }
        }
    }

    public void deleteProfilePush(ProfilePush profile) {
        synchronized (syncObject) {
            String fullFilename = FileNames.getProfilePushFileName(profile);
            StorageAndroidUtil.deleteFile(context, fullFilename);
        }
    }

    /**
     * Uses the same scan-and-parse approach as getProfilesPush, with the PKI suffix and the PKI
     * parser.
     */
    public ArrayList<ProfilePKI> getProfilesPKI() {
        synchronized (syncObject) {
            ArrayList<ProfilePKI> profiles = new ArrayList<ProfilePKI>();
            String[] filenames = context.getFilesDir().list();
            for (String filename : filenames) {
                if (filename.endsWith(FileNames.PROFILE_PKI_SUFFIX)) {
                    ProfilePKI pkiProfile = getProfilePKI(filename);
                    if (pkiProfile != null) {
                        profiles.add(pkiProfile);
                    }
                }
            }
            return profiles;
        }
    }

    private ProfilePKI getProfilePKI(String filename) {
        synchronized (syncObject) {
            DataInputStream dataInputStream = null;
            try {
                dataInputStream = StorageAndroidUtil.openFileForReading(context, filename);
                String profileJson = dataInputStream.readUTF();
                return ProfilePKI.parseJson(profileJson.getBytes());
            } catch (Exception e) {
                return null;
            } finally {
                StorageAndroidUtil.closeFile(dataInputStream);
            }
        }
    }

    /**
     * Dispatches on runtime type. PKI profiles go to the private overload and OATH profiles to a
     * new StorageOATH. Any other type, including null, fails both instanceof tests and throws.
     */
    public void putProfile(Profile profile) {
        if (profile instanceof ProfilePKI) {
            // The cast selects the private ProfilePKI overload; without it, this call would
            // resolve to this same method and recurse.
            putProfile((ProfilePKI) profile);
        } else if (profile instanceof ProfileOATH) {
            new StorageOATH(context).putProfile((ProfileOATH) profile);
        } else {
            throw new RuntimeException("Unknown type");
        }
    }

    /**
     * Takes the lock here because the public putProfile does not.
     */
    private void putProfile(ProfilePKI profile) {
        synchronized (syncObject) {
            String fullFilename = FileNames.getProfilePKIFileName(profile);
            DataOutputStream dataOutputStream = null;
            try {
                dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fullFilename);
                String profileJson = profile.toJson();
                dataOutputStream.writeUTF(profileJson);
            } catch (Exception e) {
                throw new RuntimeException("Unable to put profile", e);
            } finally {
                StorageAndroidUtil.closeFile(dataOutputStream);
            }
        }
    }

    /**
     * Rereads the stored copy of a profile. For PKI, the result is null when the file is missing
     * or unreadable, because getProfilePKI returns null on any failure. OATH profiles are reloaded
     * through StorageOATH.
     */
    public Profile reloadProfilePKI(Profile profile) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                ProfilePKI profilePKI = (ProfilePKI) profile;
                return getProfilePKI(FileNames.getProfilePKIFileName(profilePKI));
            } else if (profile instanceof ProfileOATH) {
                return new StorageOATH(context).reloadProfile((ProfileOATH) profile);
            } else {
                throw new RuntimeException("Unknown profile type");
            }
        }
    }

    /**
     * Deletes the profile file and every file keyed to that profile: version 1 data,
     * authentication and signing data, password attempts, the fingerprint password, cached actions
     * and the theme.
     */
    public void deleteProfilePKI(ProfilePKI profile) {
        synchronized (syncObject) {
            StorageAndroidUtil.deleteFile(context, FileNames.getProfilePKIFileName(profile));

            // Also removes the version 1 file in case the constructor's migration never completed
            // for this profile.
            StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataVersion1FileName(profile));
            StorageAndroidUtil.deleteFile(context,
                    FileNames.getPKIDataAuthenticationFileName(profile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPKIDataSigningFileName(profile));
            StorageAndroidUtil.deleteFile(context, FileNames.getPasswordAttemptsFileName(profile));

            StorageAndroidFingerprint.deleteFingerprintPassword(context, profile);

            new ActionsCacheAndroid(context).deleteProfileActions(profile);

            new StorageTheme(context).deleteTheme(profile);
        }
    }

    /**
     * Handles PKI and OATH profiles through their private overloads. Other types, including null,
     * throw RuntimeException.
     */
    public boolean isPasswordProtected(Profile profile) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                return isPasswordProtected((ProfilePKI) profile);
            } else if (profile instanceof ProfileOATH) {
                return isPasswordProtected((ProfileOATH) profile);
            } else {
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    /**
     * The profile counts as unprotected when its signing data opens with DefaultPin.DEFAULT_PIN.
     * Only InvalidPasswordException means protected; any unchecked exception from the read
     * propagates to the caller.
     */
    private boolean isPasswordProtected(ProfilePKI profile) {
        try {
            getPKIDataForSigning(profile, DefaultPin.DEFAULT_PIN);
            return false;
        } catch (InvalidPasswordException e) {
            return true;
        }
    }

    /**
     * Applies the same probe as the PKI overload, using the OATH token instead of the signing
     * data.
     */
    private boolean isPasswordProtected(ProfileOATH profile) {
        try {
            getOATHToken(profile, DefaultPin.DEFAULT_PIN);
            return false;
        } catch (InvalidPasswordException e) {
            return true;
        }
    }

    /**
     * For PKI, reads the signing data with the old password and writes the same data back under
     * the new one. A wrong old password throws InvalidPasswordException before anything is
     * written. putPKIDataForSigning also refreshes or removes the fingerprint password.
     */
    public void changePassword(Profile profile, String oldPassword, String newPassword) throws
            InvalidPasswordException {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                PKIData pkiData =
                        getPKIDataForSigning((ProfilePKI) profile, oldPassword);
                putPKIDataForSigning((ProfilePKI) profile, pkiData, newPassword);
            } else if (profile instanceof ProfileOATH) {
                new StorageOATH(context).changePassword((ProfileOATH) profile, oldPassword,
                        newPassword);
            } else {
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    /**
     * Returns true when the stored secret opens with the given password. Only
     * InvalidPasswordException maps to false.
     */
    public boolean isPasswordCorrect(Profile profile, String password) {
        synchronized (syncObject) {
            if (profile instanceof ProfilePKI) {
                return verifyPassword((ProfilePKI) profile, password);
            } else if (profile instanceof ProfileOATH) {
                return verifyPassword((ProfileOATH) profile, password);
            } else {
                throw new RuntimeException("Unknown profile type: " + profile);
            }
        }
    }

    private boolean verifyPassword(ProfilePKI profile, String password) {
        try {
            getPKIDataForSigning(profile, password);
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        }
    }

    private boolean verifyPassword(ProfileOATH profile, String password) {
        try {
            getOATHToken(profile, password);
            return true;
        } catch (InvalidPasswordException e) {
            return false;
        }
    }

    public PKIData getPKIDataForAuthentication(ProfilePKI profilePKI) {
        synchronized (syncObject) {
            return StorageAndroidPKIData.getPKIDataForAuthentication(context, profilePKI);
        }
    }

    public void putPKIDataForAuthentication(ProfilePKI profilePKI, PKIData pkiData) {
        synchronized (syncObject) {
            StorageAndroidPKIData.putPKIDataForAuthentication(context, profilePKI, pkiData);
        }
    }

    /**
     * Only the signing data is guarded by a password; the authentication data is read and written
     * without one.
     */
    public PKIData getPKIDataForSigning(ProfilePKI profilePKI,
                                        String password) throws InvalidPasswordException {
        synchronized (syncObject) {
            return StorageAndroidPKIData.getPKIDataForSigning(context, profilePKI, password);
        }
    }

    /**
     * Keeps the fingerprint copy in step after writing. Example: a profile that has a fingerprint
     * password and switches to DEFAULT_PIN first has its fingerprint file rewritten with
     * DEFAULT_PIN by the first check, then deleted by the second, so it ends up with none.
     * Switching to any other password leaves the fingerprint file holding the new password.
     */
    public void putPKIDataForSigning(ProfilePKI profilePKI, PKIData pkiData, String password) {
        synchronized (syncObject) {
            StorageAndroidPKIData.putPKIDataForSigning(context, profilePKI, pkiData, password);

            if (hasFingerprintPassword(profilePKI)) {
                // then update the fingerprint password if we have one
                putFingerprintPassword(profilePKI, password);
            }

            if (StringUtils.equals(password, DefaultPin.DEFAULT_PIN)) {
                // need to make sure to remove any fingerprint password too
                deleteFingerprintPassword(profilePKI);
            }
        }
    }

    /**
     * Moves each profile's version 1 PKI file into separate authentication and signing files. The
     * old files are deleted only after the new ones are written, so a failed write leaves them for
     * the next upgrade. Failures are ignored per profile.
     */
    private void upgradePKIDataFromVersion1() {
        // Profiles come from their JSON files, so only PKI profiles whose profile file parses are
        // migrated.
        ArrayList<ProfilePKI> profiles = getProfilesPKI();

        for (ProfilePKI profilePKI : profiles) {
            try {
                PKIData pkiDataVersion1 = StorageAndroidPKIData.getPKIDataVersion1(context, profilePKI);

                String pkiDataVersion1Password =
                        StorageAndroidPKIData.getPKIDataVersion1Password(context, profilePKI);

                // Both new stores receive the same version 1 data. The signing copy is stored
                // under the version 1 password, so the user's password is unchanged by the
                // upgrade.
                putPKIDataForAuthentication(profilePKI, pkiDataVersion1);
                putPKIDataForSigning(profilePKI, pkiDataVersion1, pkiDataVersion1Password);

                // Reached only when both writes returned without throwing.
                StorageAndroidUtil.deleteFile(context,
                        FileNames.getPKIDataVersion1FileName(profilePKI));

                StorageAndroidUtil.deleteFile(context,
                        FileNames.getPKIDataVersion1PasswordFileName(profilePKI));
            } catch (Exception e) {
                // carry on
            }
        }
    }

    /**
     * Delegates to StorageAndroidFingerprint, which reports false for any read failure or an empty
     * password.
     */
    public boolean hasFingerprintPassword(Profile profile) {
        synchronized (syncObject) {
            return StorageAndroidFingerprint.hasFingerprintPassword(context, profile);
        }
    }

    public void putFingerprintPassword(Profile profile, String password) {
        synchronized (syncObject) {
            StorageAndroidFingerprint.putFingerprintPassword(context, profile, password);
        }
    }

    public String getFingerprintPassword(Profile profile) throws StorageException {
        synchronized (syncObject) {
            return StorageAndroidFingerprint.getFingerprintPassword(context, profile);
        }
    }

    public void deleteFingerprintPassword(Profile profile) {
        synchronized (syncObject) {
            StorageAndroidFingerprint.deleteFingerprintPassword(context, profile);
        }
    }

    /**
     * OATH operations are delegated to a new StorageOATH on each call and are not wrapped in
     * syncObject here.
     */
    public ArrayList<ProfileOATH> getProfilesOATH() {
        return new StorageOATH(context).getProfiles();
    }

    @Override
    public void deleteProfileOATH(ProfileOATH profile) {
        // The fingerprint password file is removed here, in addition to whatever
        // StorageOATH.deleteProfile removes.
        new StorageOATH(context).deleteProfile(profile);

        deleteFingerprintPassword(profile);
    }

    @Override
    public void putOATHToken(ProfileOATH profile, OATHToken oathToken, String password) {
        new StorageOATH(context).putOATHToken(profile, oathToken, password);
    }

    @Override
    public OATHToken getOATHToken(ProfileOATH profile, String password) throws
            InvalidPasswordException {
        return new StorageOATH(context).getOATHToken(profile, password);
    }

    @Override
    public void putTheme(Profile profile, Theme theme) {
        // Themes are delegated to a new StorageTheme on each call, outside syncObject.
        new StorageTheme(context).putTheme(profile, theme);
    }

    @Override
    public Theme getTheme(Profile profile) {
        return new StorageTheme(context).getTheme(profile);
    }

}
