/*
 * Stores and loads PKIData as encrypted files in the app's private storage, with separate files
 * for signing, authentication and version 1 data. Signing data has the user's password as its
 * outermost layer and comes in two layouts: a bare Base64 string of nested EncryptedBinaryData
 * layers (version 2), or a version3 marker followed by a StorageEncryptionAndroid ciphertext.
 * getPKIDataForSigning detects the layout from the file's first UTF string and moves version 2
 * files to version 3 when it reads them, while new writes still use version 2. Authentication and
 * version 1 data use only the Android ID and app password layers, and version 1 keeps its password
 * in a separate file.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.AndroidId;
import com.fenletix.commons.crypto.EncryptedBinaryData;
import com.fenletix.commons.util.Base64;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Every put opens its file with openFileForWriting, which replaces any previous content, so the
 * last write wins.
 */
class StorageAndroidPKIData {
    /**
     * New signing data is always written in the version 2 layout; conversion to version 3 happens
     * only on the next getPKIDataForSigning.
     */
    static void putPKIDataForSigning(Context context, ProfilePKI profile, PKIData data, String password) {
        putPKIDataForSigningVersion2(context, profile, data, password);
    }

    static PKIData getPKIDataForSigning(Context context, ProfilePKI profile, String password) throws InvalidPasswordException {
        // A version 2 file is decrypted, then rewritten as version 3 with the same password, so
        // later reads take the version 3 path. If that rewrite fails, the data is written back in
        // the version 2 layout and still returned.
        switch (getPKIDataForSigningVersionNumber(context, profile)) {
            case VERSION_2:
                // A wrong password throws InvalidPasswordException here, before any rewrite, so
                // the file stays untouched.
                PKIData data = getPKIDataForSigningVersion2(context, profile, password);
                try {
                    // putPKIDataForSigningVersion3 turns every failure into RuntimeException,
                    // which this catch relies on. Opening for writing truncates the file, so a
                    // failed rewrite can leave it partial; the version 2 rewrite then replaces it.
                    putPKIDataForSigningVersion3(context, profile, data, password);
                } catch (RuntimeException e) {
                    putPKIDataForSigningVersion2(context, profile, data, password);
                }
                return data;
            case VERSION_3:
                return getPKIDataForSigningVersion3(context, profile, password);
            default:
                return getPKIDataForSigningVersion2(context, profile, password);
        }
    }

    /**
     * Reads only the first UTF string. A version 2 file starts with its Base64 payload, which is
     * not "version3" and so maps to VERSION_2, while a version 3 file starts with the marker. A
     * missing or unreadable file is reported as InvalidPasswordException, not as an I/O error.
     */
    private static Version getPKIDataForSigningVersionNumber(Context context, ProfilePKI profile) throws InvalidPasswordException {
        String filename = FileNames.getPKIDataSigningFileName(profile);
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = StorageAndroidUtil.openFileForReading(context, filename);
            String ver = dataInputStream.readUTF();
            return Version.fromString(ver);
        } catch (Exception e) {
            throw new InvalidPasswordException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(dataInputStream);
        }
    }

    enum Version {
        VERSION_2,
        VERSION_3;

        /**
         * Only an exact match with the version3 marker yields VERSION_3; any other string,
         * including null, yields VERSION_2.
         */
        static Version fromString(String type) {
            if (VERSION_3.toString().equals(type)) {
                return VERSION_3;
            }
            return VERSION_2;
        }

        @Override
        public String toString() {
            switch (this) {
                case VERSION_3:
                    return "version3";
                case VERSION_2:
                default:
                    return "";
            }
        }
    }

    /**
     * Layers are applied as Android ID, then app password, then user password.
     * getPKIDataForSigningVersion2 must peel them in reverse order. Failures throw
     * RuntimeException.
     */
    static void putPKIDataForSigningVersion2(Context context, ProfilePKI profile, PKIData data, String password) {
        String filename = FileNames.getPKIDataSigningFileName(profile);
        DataOutputStream dataOutStr = null;
        try {
            byte[] encrypted = data.toJson().getBytes();

            String androidId = new AndroidId(context).get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, androidId.getBytes());
            String appPassword = StorageAndroidAppPassword.get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, appPassword.getBytes());
            encrypted = EncryptedBinaryData.encrypt(encrypted, password.getBytes());

            // Base64 turns the binary ciphertext into text for writeUTF, whose encoded form is
            // limited to 65535 bytes; a longer payload fails with UTFDataFormatException and
            // surfaces as the RuntimeException below.
            String b64Encrypted = Base64.encode(encrypted);

            dataOutStr = StorageAndroidUtil.openFileForWriting(context, filename);
            dataOutStr.writeUTF(b64Encrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put signing data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutStr);
        }
    }

    /**
     * Reads the single Base64 string written by putPKIDataForSigningVersion2. It removes the user
     * password layer first, then the app password, then the Android ID. Any failure while reading,
     * decrypting or parsing surfaces as the same InvalidPasswordException.
     */
    static PKIData getPKIDataForSigningVersion2(Context context, ProfilePKI profile, String password) throws InvalidPasswordException {
        String filename = FileNames.getPKIDataSigningFileName(profile);
        DataInputStream stream = null;
        try {
            stream = StorageAndroidUtil.openFileForReading(context, filename);
            String base64Data = stream.readUTF();
            byte[] encrypted = Base64.decode(base64Data);
            encrypted = EncryptedBinaryData.decrypt(encrypted, password.getBytes());
            String appPassword = StorageAndroidAppPassword.get();
            encrypted = EncryptedBinaryData.decrypt(encrypted, appPassword.getBytes());

            String androidId = new AndroidId(context).get();
            encrypted = EncryptedBinaryData.decrypt(encrypted, androidId.getBytes());

            return PKIData.parseJson(encrypted);
        } catch (Exception e) {
            throw new InvalidPasswordException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(stream);
        }
    }

    /**
     * Writes two UTF strings, the version3 marker and then the ciphertext, which
     * getPKIDataForSigningVersion3 reads back in that order. StorageEncryptionAndroid chooses the
     * layers and their order from the profile's lock encryption mode, with the user password
     * outermost. Every failure becomes RuntimeException.
     */
    static void putPKIDataForSigningVersion3(Context context, ProfilePKI profile, PKIData data, String password) {
        String filename = FileNames.getPKIDataSigningFileName(profile);
        DataOutputStream dataOutStr = null;
        try {
            String encrypted = StorageEncryptionAndroid.encrypt(data.toJson(), password, profile.lock.encryption_mode, new EncryptionFactors(context));
            dataOutStr = StorageAndroidUtil.openFileForWriting(context, filename);
            dataOutStr.writeUTF(Version.VERSION_3.toString());
            dataOutStr.writeUTF(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put signing data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutStr);
        }
    }

    /**
     * Decryption needs the same encryption mode and device factors as the write, because
     * StorageEncryptionAndroid peels its layers according to the mode.
     */
    static PKIData getPKIDataForSigningVersion3(Context context, ProfilePKI profile, String password) throws InvalidPasswordException {
        DataInputStream stream = null;
        try {
            stream = StorageAndroidUtil.openFileForReading(context, FileNames.getPKIDataSigningFileName(profile));
            String version = stream.readUTF();
            // A file without the marker is rejected here; the InvalidPasswordException thrown is
            // caught below and rewrapped with the same message.
            if (Version.fromString(version) != Version.VERSION_3) {
                throw new InvalidPasswordException("Expected version " + Version.VERSION_3);
            }
            String encrypted = stream.readUTF();
            return PKIData.parseJson(StorageEncryptionAndroid.decrypt(encrypted, password, profile.lock.encryption_mode, new EncryptionFactors(context)).getBytes());
        } catch (Exception e) {
            throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(stream);
        }
    }

    /**
     * Version 1 data has two layers, Android ID then app password, and no user password layer; the
     * password is written to its own file first.
     */
    static void putPKIDataVersion1(Context context, ProfilePKI profile, PKIData data, String password) {
        DataOutputStream dataOutStr = null;
        try {
            putPKIDataVersion1Password(context, profile, password);
            String filename = FileNames.getPKIDataVersion1FileName(profile);
            byte[] encrypted = data.toJson().getBytes();
            String androidId = new AndroidId(context).get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, androidId.getBytes());
            String appPassword = StorageAndroidAppPassword.get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, appPassword.getBytes());
            String b64Encrypted = Base64.encode(encrypted);
            dataOutStr = StorageAndroidUtil.openFileForWriting(context, filename);
            dataOutStr.writeUTF(b64Encrypted);
        } catch (Exception e) {
            System.out.println("Exception" + e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutStr);
        }
    }

    private static void putPKIDataVersion1Password(Context context, ProfilePKI profile, String password) {
        String passwdFileName = FileNames.getPKIDataVersion1PasswordFileName(profile);
        DataOutputStream dataOutStr = null;
        try {
            dataOutStr = StorageAndroidUtil.openFileForWriting(context, passwdFileName);
            dataOutStr.writeUTF(password);
        } catch (Exception e) {
            System.out.println("Exception" + e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutStr);
        }
    }

    /**
     * Peels the app password layer before the Android ID layer, the reverse of putPKIDataVersion1.
     * Unlike the signing readers, it reports failures as RuntimeException rather than
     * InvalidPasswordException.
     */
    static PKIData getPKIDataVersion1(Context context, ProfilePKI profile) {
        String filename = FileNames.getPKIDataVersion1FileName(profile);
        DataInputStream stream = null;
        try {
            stream = StorageAndroidUtil.openFileForReading(context, filename);

            String base64Data = stream.readUTF();
            byte[] bytesData = Base64.decode(base64Data);

            String appPassword = StorageAndroidAppPassword.get();
            bytesData = EncryptedBinaryData.decrypt(bytesData, appPassword.getBytes());

            String androidId = new AndroidId(context).get();
            bytesData = EncryptedBinaryData.decrypt(bytesData, androidId.getBytes());

            return PKIData.parseJson(bytesData);
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(stream);
        }
    }

    /**
     * Any failure, including a missing password file, is reported as InvalidPasswordException.
     */
    static String getPKIDataVersion1Password(Context context, ProfilePKI profile) throws InvalidPasswordException {
        DataInputStream stream = null;
        try {
            stream = StorageAndroidUtil.openFileForReading(context, FileNames.getPKIDataVersion1PasswordFileName(profile));
            return stream.readUTF();
        } catch (Exception e) {
            throw new InvalidPasswordException("Invalid Password", e);
        } finally {
            StorageAndroidUtil.closeFile(stream);
        }
    }

    /**
     * Uses the same two-layer format as version 1 data, peeling the app password first, but reads
     * a different file and needs no password; failures become RuntimeException.
     */
    static PKIData getPKIDataForAuthentication(Context context, ProfilePKI profile) {
        String filename = FileNames.getPKIDataAuthenticationFileName(profile);
        DataInputStream stream = null;
        try {
            stream = StorageAndroidUtil.openFileForReading(context, filename);

            String base64Data = stream.readUTF();
            byte[] bytesData = Base64.decode(base64Data);

            String appPassword = StorageAndroidAppPassword.get();
            bytesData = EncryptedBinaryData.decrypt(bytesData, appPassword.getBytes());

            String androidId = new AndroidId(context).get();
            bytesData = EncryptedBinaryData.decrypt(bytesData, androidId.getBytes());

            return PKIData.parseJson(bytesData);
        } catch (Exception e) {
            throw new RuntimeException("Unknown exception: " + e.getMessage(), e);
        } finally {
            StorageAndroidUtil.closeFile(stream);
        }
    }

    /**
     * Encrypts with the Android ID first and the app password second, the order that
     * getPKIDataForAuthentication reverses.
     */
    static void putPKIDataForAuthentication(Context context, ProfilePKI profile, PKIData data) {
        String filename = FileNames.getPKIDataAuthenticationFileName(profile);
        DataOutputStream dataOutStr = null;
        try {
            byte[] encrypted = data.toJson().getBytes();

            String androidId = new AndroidId(context).get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, androidId.getBytes());
            String appPassword = StorageAndroidAppPassword.get();
            encrypted = EncryptedBinaryData.encrypt(encrypted, appPassword.getBytes());
            String b64Encrypted = Base64.encode(encrypted);
            dataOutStr = StorageAndroidUtil.openFileForWriting(context, filename);
            dataOutStr.writeUTF(b64Encrypted);
        } catch (Exception e) {
            throw new RuntimeException("Unable to put authentication data", e);
        } finally {
            StorageAndroidUtil.closeFile(dataOutStr);
        }
    }
}
