/*
 * Shows a fixed licence text on a screen that reuses the more-info layout; navigateTo opens it.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Lists the licences of the packages the app ships.
 */
public class LicensesActivity extends BaseActivity {

    /**
     * Needs no extras; the title and text come from string resources.
     */
    public static void navigateTo(Activity activity) {
        activity.startActivity(new Intent(activity, LicensesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_info_activity);
        setTitle(R.string.licenses);
        ((TextView) findViewById(R.id.text)).setText(R.string.licenses_text);
    }
}
