/*
 * Migrates profiles stored in the old format in the app's private files directory into
 * StorageAndroid. start finds each file ending in ".profile", and convertProfile reads its
 * versioned JSON record, copies issuer, account name and pin mode into a new ProfileOATH and
 * stores it. It then renames the matching ".key" file, deletes the old profile file, and moves the
 * five theme files. An exception stops only the profile it came from. A theme failure is caught
 * inside convertTheme, so it does not undo a profile that was already moved.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.android.util.FileUtil;
import com.fenletix.commons.util.Close;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.profile.ProfileOATH;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class UpgradePocketPassStorage {

    /**
     * The only profile record version accepted: getPocketPassProfile rejects a file whose leading
     * int differs.
     */
    private static final int PROFILE_VERSION = 4;
    /**
     * The only theme record version accepted by getPocketPassTheme.
     */
    private static final int THEME_VERSION = 2;

    private Context context;
    private StorageAndroid storage;

    public UpgradePocketPassStorage(Context context) {
        this.context = context;
        storage = new StorageAndroid(context);
    }

    /**
     * The base name is shared by all of a profile's old files, e.g. "work.profile" gives "work",
     * which leads to "work.key", "work.theme" and "work.portrait.theme".
     */
    public void start() {
        File filesDir=context.getFilesDir();

        for (String path : filesDir.list()) {
            if (path.endsWith(".profile")) {
                // replace removes every occurrence of ".profile", not only the trailing one, so
                // "a.profile.profile" gives "a".
                String profileName=path.replace(".profile","");
                convertProfile(profileName);
            }
        }
    }

    private void convertProfile(String profileName) {
        try {
            String profilePath = profileName + ".profile";
            PocketPassProfile pocketPassProfile = getPocketPassProfile(profilePath);

            ProfileOATH profileOATH = new ProfileOATH();
            profileOATH.issuer = pocketPassProfile.issuer;
            profileOATH.username = pocketPassProfile.accountName;
            profileOATH.lock.lock_required = pocketPassProfile.pinMode;

            // The profile is stored first because the key's new file name comes from this
            // ProfileOATH's getFileNameHash().
            storage.putProfile(profileOATH);

            // A failed rename throws here, which skips the delete and theme steps below and lands
            // in the empty catch.
            convertOATHToken(profileOATH, profileName);

            // The old profile file is deleted only after the profile and its key were moved, so a
            // failure leaves it to be converted again on the next start.
            new FileUtil(context).deleteFile(profilePath);
            // Runs after the profile file is gone, so a theme that fails to move is not retried by
            // a later start.
            convertTheme(profileOATH, profileName);

        }catch(Exception e){
        }
    }

    /**
     * Moves "<name>.key" to the hashed name plus StorageOATH.TOKEN_SUFFIX; a false result from
     * renameFile becomes an exception so the caller keeps the old profile file.
     */
    private void convertOATHToken(ProfileOATH profileOATH, String profileName) {
        String oldTokenPath = profileName + ".key";
        String newTokenPath = profileOATH.getFileNameHash() + StorageOATH.TOKEN_SUFFIX;
        if (!new FileUtil(context).renameFile(oldTokenPath, newTokenPath)) {
            throw new RuntimeException("Unable to move " + oldTokenPath);
        }
    }

    private void convertTheme(ProfileOATH profileOATH, String profileName) {
        try {
            String theme_path = profileName + ".theme";
            String background_portrait_path = profileName + ".portrait.theme";
            String background_landscape_path = profileName + ".landscape.theme";
            String logo_portrait_path = profileName + ".logo.portrait.theme";
            String logo_landscape_path = profileName + ".logo.landscape.theme";

            Theme pocketPassTheme=getPocketPassTheme(theme_path,background_portrait_path,background_landscape_path,
                    logo_portrait_path,logo_landscape_path);

            storage.putTheme(profileOATH,pocketPassTheme);

            // All five theme files are deleted only after the theme was read and stored; a failure
            // leaves them in place.
            new FileUtil(context).deleteFile(theme_path);
            new FileUtil(context).deleteFile(background_portrait_path);
            new FileUtil(context).deleteFile(background_landscape_path);
            new FileUtil(context).deleteFile(logo_portrait_path);
            new FileUtil(context).deleteFile(logo_landscape_path);

        } catch (Exception e) {
        }
    }


    /**
     * The record holds an int version followed by a DataInputStream.readUTF string of JSON, which
     * is turned into bytes with the platform default charset before parsing.
     */
    private PocketPassProfile getPocketPassProfile(String path) {

        FileInputStream fileInputStream = null;
        DataInputStream dataInputStream = null;
        try {

            fileInputStream = context.openFileInput(path);
            dataInputStream = new DataInputStream(fileInputStream);

            int version = dataInputStream.readInt();

            if (version != PROFILE_VERSION)
                throw new RuntimeException("Incorrect version " + version + ", expected " + PROFILE_VERSION);


            String profile_json=dataInputStream.readUTF();

            return PocketPassProfile.parseJson(profile_json.getBytes());

        } catch (Exception e) {
            // Every failure, including a version mismatch, is rethrown with the "Profile not
            // found" message and the original as its cause.
            throw new RuntimeException("Profile not found " + e, e);
        } finally {
            Close.close(dataInputStream);
            Close.close(fileInputStream);
        }
    }

    /**
     * The theme file holds an int version and six colour strings in a fixed order; the four images
     * come whole from their own files.
     */
    private Theme getPocketPassTheme(String path,String background_portrait_path, String background_landscape_path, String logo_portrait_path, String logo_landscape_path) {

        FileInputStream fileInputStream = null;
        DataInputStream dataInputStream = null;
        try {

            fileInputStream = context.openFileInput(path);
            dataInputStream = new DataInputStream(fileInputStream);


            int version = dataInputStream.readInt();

            if (version != THEME_VERSION) {
                throw new RuntimeException("Incorrect version " + version + " expected " + THEME_VERSION);
            }

            Theme theme = new Theme();
            // The read order must match the order the strings were written in, because readUTF has
            // no field names.
            theme.color_text = dataInputStream.readUTF();
            theme.color_text_shadow = dataInputStream.readUTF();
            theme.color_timebar = dataInputStream.readUTF();
            theme.color_timebar_background = dataInputStream.readUTF();
            theme.color_button_text = dataInputStream.readUTF();
            theme.color_button_background = dataInputStream.readUTF();

            theme.image_background_portrait = new FileUtil(context).readFile(background_portrait_path);
            theme.image_background_landscape = new FileUtil(context).readFile(background_landscape_path);

            theme.image_logo_portrait = new FileUtil(context).readFile(logo_portrait_path);
            theme.image_logo_landscape = new FileUtil(context).readFile(logo_landscape_path);


            return theme;

        } catch (Exception e) {
            // Only the text of the caught exception is kept; it is not attached as the cause.
            throw new RuntimeException("" + e);
        } finally {
            Close.close(dataInputStream);
            Close.close(fileInputStream);
        }

    }


}
