/*
 * Fetches one string resource as it reads in a given locale, leaving the app's current locale in
 * effect afterwards.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class ResourcesUtil {

    public static String getLocaleStringResource(Locale l, Context context, int resId) {
        String result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 a copied configuration with the locale feeds a separate context, so the
            // app's own Resources are not changed.
            Configuration conf =  new Configuration(context.getResources().getConfiguration());
            conf.setLocale(l);
            Context localizedContext = context.createConfigurationContext(conf);
            result = localizedContext.getText(resId).toString();
        } else {
            Resources currentResources = context.getResources();
            Configuration conf = currentResources.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = l;
            // Before API 17 the shared Resources are switched to the locale in place, read, and
            // switched back, so the restore must follow the read.
            currentResources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = currentResources.getString(resId);

            // restore original locale
            conf.locale = savedLocale;
            currentResources.updateConfiguration(conf, null);
        }
        return result;
    }
}
