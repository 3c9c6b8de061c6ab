/*
 * Displays a title and a long text passed as intent extras. navigateTo writes both, and onCreate
 * reads them into the screen title and the text view.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a long text, such as a log, that the user can select and copy.
 */
public class MoreInfoActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TEXT = "text";

    public static void navigateTo(Activity activity, String title, String text) {
        Intent intent = new Intent(activity, MoreInfoActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_info_activity);
        // Both extras come only from navigateTo; the more_info_activity layout is shared with
        // LicensesActivity.
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra(EXTRA_TEXT));
    }
}
