package com.fenletix.onetouch;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: Up navigation in the action bar, and a count of the visible screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Screens between onResume and onPause; only touched on the main thread.
     */
    private static int resumedActivities = 0;

    /**
     * True while a screen of the app is in the foreground.
     */
    public static boolean isRunning() {
        return resumedActivities > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Every screen shows Up; onOptionsItemSelected handles it by finishing this screen,
            // not by opening a parent.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the count returns to zero when the app leaves the foreground.
        // While switching screens it can briefly read zero, because the old screen pauses before
        // the new one resumes.
        resumedActivities++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumedActivities--;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected boolean isDebugMode() {
        // Reads the app's debuggable flag, not whether a debugger is attached.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
