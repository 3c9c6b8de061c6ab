/*
 * Thin helpers over private SharedPreferences files named by the caller: clear a file, remove a
 * key, and get or put an int. A null Context makes each one a no-op, with getInt returning the
 * default.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static void delete(Context context, String cacheId){
        if (context == null) {
            return;
        }
        SharedPreferences p = context.getSharedPreferences(cacheId, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = p.edit();
        // apply updates memory at once and writes to disk in the background, so a failed write is
        // not reported to the caller.
        editor.clear().apply(); // only API >= 9
    }

    public static void deleteKey(Context context, String pref, String key)
    {
        if (context == null){
            return;
        }
        SharedPreferences p = context.getSharedPreferences(pref, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = p.edit();
        editor.remove(key).apply(); // only API >= 9
    }


    public static int getInt(Context context, String pref, String key, int defaultValue){

        if (context == null){

            return defaultValue;
        }
        SharedPreferences p = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // The default is also returned when the key is absent; a key holding a non-int value makes
        // getInt throw ClassCastException.
        return p.getInt(key,defaultValue);
    }

    public static void putInt(Context context, String pref, String key, int value)
    {
        if (context == null){
            return;
        }
        SharedPreferences p = context.getSharedPreferences(pref, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor;
        editor = p.edit();
        editor.putInt(key,value);
        editor.apply(); // only API >= 9

    }
}
