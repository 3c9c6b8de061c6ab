/*
 * Works on files in the app's private files directory through the given Context: renaming within
 * that directory, deleting, and reading a whole file into memory.
 */
package com.fenletix.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil {

    private Context context;

    public FileUtil(Context context){
        this.context = context;
    }

    public boolean renameFile(String oldFileName, String newFileName){
        File f = context.getFileStreamPath(oldFileName);
        // The new name is placed in the same parent directory; renameTo returns false if the file
        // is missing or the rename fails.
        return f.renameTo(new File(f.getParent(), newFileName));
    }

    public void deleteFile(String fileName){
        context.deleteFile(fileName);
    }

    /**
     * Returns null on any exception, such as a missing file, so callers must check for null; an
     * empty file gives an empty array.
     */
    public byte[] readFile(String fileName){
        FileInputStream fis = null;
        DataInputStream dis = null;
        ByteArrayOutputStream byteArrayOutputStream  = new ByteArrayOutputStream();
        byte[] buffer;
        try {
            fis = context.openFileInput(fileName);
            dis = new DataInputStream(fis);

            buffer = new byte[512];
            int bytesRead;
            // Reads up to 512 bytes per pass until read returns -1 at end of file; a 1300-byte
            // file takes passes of 512, 512 and 276.
            while ((bytesRead = fis.read(buffer)) > 0){
                byteArrayOutputStream.write(buffer,0,bytesRead);
            }

            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex){
            return null;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {}
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {}
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {}
        }
    }
}
