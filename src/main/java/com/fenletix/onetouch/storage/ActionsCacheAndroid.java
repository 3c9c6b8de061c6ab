/*
 * File-backed ActionsCache that stores each profile's Actions as a JSON string in a file named by
 * FileNames.getProfileActionsFileName. Writes print their errors rather than throw them. Reads
 * fall back to a new Actions on any failure, so put and get don't pass I/O or parse errors on to
 * their callers.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.onetouch.pki.Actions;
import com.fenletix.onetouch.profile.ProfilePKI;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ActionsCacheAndroid implements ActionsCache {
    /**
     * Static, so put and get are serialized across every instance, not just within one.
     */
    private static final Object syncObject = new Object();
    private Context context;

    public ActionsCacheAndroid(Context context) {
        this.context = context;
    }

    @Override
    public void putProfileActions(ProfilePKI profilePKI, Actions actions) {
        synchronized (syncObject) {
            String actionsFile = FileNames.getProfileActionsFileName(profilePKI);
            DataOutputStream output = null;

            try {
                output = StorageAndroidUtil.openFileForWriting(context, actionsFile);
                // writeUTF stores a length prefix and accepts at most 65535 encoded bytes. Longer
                // JSON fails with an exception that the catch only prints.
                output.writeUTF(actions.toJson());
            } catch (Exception e) {
                System.out.println("Exception" + e);
            } finally {
                StorageAndroidUtil.closeFile(output);
            }
        }
    }

    @Override
    public Actions getProfileActions(ProfilePKI profilePKI) {
        synchronized (syncObject) {
            String actionsFile = FileNames.getProfileActionsFileName(profilePKI);
            DataInputStream input = null;

            try {
                input = StorageAndroidUtil.openFileForReading(context, actionsFile);
                // readUTF must mirror the writeUTF in putProfileActions. getBytes uses the default
                // charset before parsing.
                return Actions.parseJson(input.readUTF().getBytes());
            } catch (Exception e) {
                // A missing file, a read error and bad JSON all end here and return a fresh
                // Actions instead of an error.
                return new Actions();
            } finally {
                StorageAndroidUtil.closeFile(input);
            }
        }
    }

    @Override
    public void deleteProfileActions(ProfilePKI profilePKI) {
        StorageAndroidUtil.deleteFile(context, FileNames.getProfileActionsFileName(profilePKI));
    }
}
