/*
 * Opens, closes and deletes files in the app's private internal storage, wrapping them as Data
 * streams so callers can write and read length-prefixed UTF strings. The close helpers accept null
 * and swallow IOException, so callers can close in a finally block whether or not the open
 * succeeded. Deletion first overwrites the file with random bytes, then removes it.
 */
package com.fenletix.onetouch.storage;

import android.content.Context;

import com.fenletix.commons.util.Randomizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageAndroidUtil {

    public static DataOutputStream openFileForWriting(Context context, String filename) throws IOException {
        // MODE_PRIVATE without MODE_APPEND replaces any existing content, so every write starts
        // from an empty file.
        FileOutputStream oStr = context.openFileOutput(filename, Context.MODE_PRIVATE);
        return new DataOutputStream(oStr);
    }

    public static DataInputStream openFileForReading(Context context, String filename) throws IOException {
        // A missing file throws FileNotFoundException, an IOException, which callers turn into
        // their own exceptions.
        FileInputStream iStr = context.openFileInput(filename);
        return new DataInputStream(iStr);
    }

    public static void closeFile(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static void closeFile(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static void deleteFile(Context context, String fileName) {
        // overwriteFileWithGarbage ignores its own failures, so the delete is still attempted. For
        // a file that does not exist, the overwrite creates it and the delete then removes it.
        overwriteFileWithGarbage(context, fileName);
        context.deleteFile(fileName);
    }

    private static void overwriteFileWithGarbage(Context context, String fileName) {
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = StorageAndroidUtil.openFileForWriting(context, fileName);
            // The file was truncated on open, so it ends up holding exactly these 10000 random
            // bytes whatever its earlier size.
            byte[] randomBytes = Randomizer.createRandomByteArray(10000);
            dataOutputStream.write(randomBytes);
        } catch (Exception ignore) {
        } finally {
            StorageAndroidUtil.closeFile(dataOutputStream);
        }
    }
}
