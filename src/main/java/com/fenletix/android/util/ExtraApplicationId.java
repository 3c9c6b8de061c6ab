/*
 * Stores and reads the browser application-id extra on an Intent; a null id adds nothing, and a
 * missing extra reads back as null.
 */
package com.fenletix.android.util;

import android.content.Intent;

public class ExtraApplicationId {

    public static void addToIntent(Intent intent, String applicationId){
        if (applicationId != null)
            intent.putExtra("com.android.browser.application_id",applicationId);
    }

    public static String getFromIntent(Intent intent){
        if (intent.hasExtra("com.android.browser.application_id")){
            return intent.getStringExtra("com.android.browser.application_id");
        }
        return null;
    }
}
