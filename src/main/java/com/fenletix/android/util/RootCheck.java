/*
 * Looks for signs of a rooted device: test-keys in the build tags, a Superuser.apk in /system/app,
 * or an su binary in the PATH directories or else in a fixed directory list. Each check yields a
 * description or null, concat joins the found ones with commas, and isRooted is true when any
 * description results.
 */
package com.fenletix.android.util;

import android.os.Build;

import java.io.File;

public class RootCheck {

    public static boolean isRooted() {return getRootDescription() != null;}

    public static String getRootDescription()
    {
        // Example: test-keys plus su in /system/xbin gives "Build tags contains test-keys,su found
        // at /system/xbin/su"; with no findings the result is null.
        return concat(concat(checkBuildUsingTestKeys(),checkSuperuserApkInstalled()),checkSUInPath());
    }

    private static String checkSuperuserApkInstalled() {
        if (new File("/system/app/Superuser.apk").exists())
            return "/system/app/Superuser.apk is installed";
        else
            return null;
    }

    private static String checkBuildUsingTestKeys() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return "Build tags contains test-keys";
        }
        return null;
    }

    private static String checkSUInPath() {
        String result = checkSUInPath(getSystemPath());
        // The fixed list is searched only when no su was found in any PATH directory.
        if (result != null) return result;
        else
            return checkSUInPath(getHardcodedPath());
    }

    private static String checkSUInPath(String[] paths) {
        for (String path : paths) {
            // Stops at the first directory holding su, so at most one location is reported.
            String result = checkSUInPath(path);
            if (result != null) return result; //Found su , so return.
        }
        return null; ///su not found in the given paths.
    }

    private static String checkSUInPath(String path) {
        try {
            // A trailing slash is added only when missing, so "/sbin" and "/sbin/" both test
            // "/sbin/su".
            if (!path.endsWith("/")) path = path + "/";
            path = path + "su";
            if (new File(path).exists())
                 return "su found at " + path;
            } catch (Exception e) {
             //do nothing
             }
        return null;
    }

    private static String[] getSystemPath(){
        try{
            String s = System.getenv("PATH");
            // An unset PATH makes getenv return null; the resulting exception yields an empty
            // list, so only the fixed list is checked.
            return s.split(":");
        } catch (Exception ex){
            return new String[0];
        }
    }

    private static String concat(String s1, String s2){
        if (!isEmptyOrNull(s1) && !isEmptyOrNull(s2)) {  //then return s1 and s2 comma separated
            return s1+","+s2;
        }
        if (!isEmptyOrNull(s1)) return s1;   //only s1 is set
        return s2;                          //s1 is empty or null, return s2 even if s2 is null.
    }

    private static boolean isEmptyOrNull(String arg){
        return arg == null || arg.length() <= 0;
    }

    private static String[] getHardcodedPath(){
        String[] path = new String[8];
        path[0] = "/sbin";
        path[1] = "/system/bin";
        path[2] = "/system/xbin";
        path[3] = "/data/local/xbin";
        path[4] = "/data/local/bin";
        path[5] = "/system/sd/xbin";
        path[6] = "/system/bin/failsafe";
        path[7] = "/data/local";
        return path;
    }
}
