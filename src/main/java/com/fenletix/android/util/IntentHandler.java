/*
 * Starts views of URLs through Intents and records the last web page URL and browser package it
 * launched in static fields. The two web page methods add an http scheme when none is given and
 * update that record; startUrl does neither. With test mode on, intents are built and recorded but
 * not started, so tests can read getLastVisitedUrl and getLastApplicationId.
 */
package com.fenletix.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;

public class IntentHandler {

    private static String lastVisitedUrl = "";
    private static String lastApplicationId = "";

    public static String getDataFromIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            String data = intent.getData().toString();
            if (data.length() > 0) {
                return data;
            }
        }
        return null;
    }

    /**
     * Uses the URL unchanged and sets FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs
     * to start an activity.
     */
    public static void startUrl(final Context context, String url) {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(context, i);
    }

    public static void startWebPage_AppId(final Context context, String url, String preferredBrowserPackage) {
        url = addHttpIfNeeded(url);
        // A null or empty package falls back to the Chrome package name, which is then recorded
        // and sent as the application-id extra.
        if(preferredBrowserPackage == null || "".equals(preferredBrowserPackage)) {
            preferredBrowserPackage = "com.android.chrome";
        }
        lastVisitedUrl = url;
        lastApplicationId = preferredBrowserPackage;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        ExtraApplicationId.addToIntent(i, preferredBrowserPackage);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Together with the application-id extra, this asks the browser to reuse the tab for that
        // id instead of opening a new one.
        i.putExtra(Browser.EXTRA_CREATE_NEW_TAB, false);

        startActivity(context, i);
    }

    public static void startWebPage(final Context context, final String url) {

        lastVisitedUrl = addHttpIfNeeded(url);
        // Clears the recorded package, since this path sends no application-id extra.
        lastApplicationId = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(lastVisitedUrl));

        startActivity(context, intent);
    }

    private static String addHttpIfNeeded(String url)
    {
        if (url.toLowerCase().startsWith("http://"))
            return url;
        else if (url.toLowerCase().startsWith("https://"))
            return url;
        else
            return "http://"+url;
    }

    public static String getStringExtraFromIntent(Intent intent, String key) {
        if (intent != null && intent.hasExtra(key))
        {
            return intent.getStringExtra(key);
        }
        return null;
    }

    private static boolean testMode = false;
    public static void testModeOn() {
        testMode = true;
        clearLastVisitedUrl();
    }

    public static void testModeOff() {
        clearLastVisitedUrl();
        testMode = false;
    }

    private static void startActivity(Context context, Intent intent) {
        if (!testMode)
            context.startActivity(intent);
    }

    private static void clearLastVisitedUrl() {
        lastVisitedUrl = "";
        lastApplicationId = "";
    }

    public static String getLastVisitedUrl() {
        return lastVisitedUrl;
    }

    public static String getLastApplicationId() {
        return lastApplicationId;
    }
}
