/*
 * Stores one challenge string per PKI profile in a file named by FileNames.getChallengeFileName,
 * written as an int format version followed by the string in writeUTF form. Reading turns every
 * failure into null. Writing a null challenge deletes the file, and any other write failure
 * throws.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ChallengeStorageAndroid implements ChallengeStorage {
    /**
     * Format tag written first. Changing it without also handling the old value makes getChallenge
     * return null for files already on disk.
     */
    private static final int VERSION_1 = 1;
    private final Context context;

    public ChallengeStorageAndroid(Context context) {
        this.context = context;
    }

    @Override
    public String getChallenge(ProfilePKI profile) {
        String fileName = FileNames.getChallengeFileName(profile);
        DataInputStream input = null;

        try {
            input = StorageAndroidUtil.openFileForReading(context, fileName);
            int version = input.readInt();

            if (version == VERSION_1) {
                return input.readUTF();
            } else {
                // Thrown inside the try, so it is caught below and the caller sees null, the same
                // as for any read failure.
                throw new StorageException("Unknown version number " + version);
            }
        } catch (Exception e) {
            return null;
        } finally {
            StorageAndroidUtil.closeFile(input);
        }
    }

    @Override
    public void putChallenge(ProfilePKI profile, String challenge) {
        String fileName = FileNames.getChallengeFileName(profile);

        // Null clears the stored challenge by deleting its file instead of writing a value.
        if (challenge == null) {
            StorageAndroidUtil.deleteFile(context, fileName);
            return;
        }

        DataOutputStream output = null;

        try {
            output = StorageAndroidUtil.openFileForWriting(context, fileName);
            output.writeInt(VERSION_1);
            output.writeUTF(challenge);
        } catch (Exception e) {
            // Unlike getChallenge, write failures surface as a RuntimeException that carries the
            // cause.
            throw new RuntimeException("Unable to put challenge", e);
        } finally {
            StorageAndroidUtil.closeFile(output);
        }
    }
}
