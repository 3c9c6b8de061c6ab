package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a text, shown while work runs in the background.
 */
public abstract class BaseProgressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_activity);
        // The bar is looked up in the layout, so styling must follow setContentView.
        ApplyStyle.applyStyleToProgressBar(this, (ProgressBar) findViewById(R.id.progress_bar));
    }

    /**
     * Only valid after onCreate has set the layout.
     */
    public void setProgressText(String text) {
        ((TextView) findViewById(R.id.message)).setText(text);
    }
}
