/*
 * Shows text as a short-duration toast using the given Context.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHandler {
    public static void show(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
