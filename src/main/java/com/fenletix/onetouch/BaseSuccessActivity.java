/*
 * Shows a done screen built from intent extras. navigateTo packs a message, a title and an
 * optional warning. onCreate reads them back into the title, the message and the warning line. The
 * warning line is made visible only when a warning was passed, and the single OK button closes the
 * screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletix.android.util.IntentHandler;

/**
 * Tells that a step is done, with an optional warning; OK closes it.
 */
public class BaseSuccessActivity extends BaseActivity {

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_WARNING = "warning";

    public static void navigateTo(Activity activity, String message, String title) {
        // Passes a null warning, so the warning line keeps the visibility its layout gives it.
        navigateTo(activity, message, title, null);
    }

    public static void navigateTo(Activity activity, String message, String title, String warning) {
        Intent intent = new Intent(activity, BaseSuccessActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WARNING, warning);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_activity);

        String title = IntentHandler.getStringExtraFromIntent(getIntent(), EXTRA_TITLE);
        // Falls back to the app name when no title extra was given.
        setTitle(title != null ? title : getString(R.string.app_name));
        setMessage(IntentHandler.getStringExtraFromIntent(getIntent(), EXTRA_MESSAGE));

        String warning = IntentHandler.getStringExtraFromIntent(getIntent(), EXTRA_WARNING);
        if (warning != null) {
            TextView warningView = findViewById(R.id.warning);
            warningView.setText(warning);
            warningView.setVisibility(View.VISIBLE);
        }

        // Only the centre button gets text, so the left and right buttons are not made visible
        // here.
        new BottomBar(this, R.id.bottom_bar).setCenterButtonText(getString(R.string.ok))
                .setOnClickListener(new BottomBar.OnClickListener() {
                    @Override
                    public void onCenterButtonClicked(BottomBar bottomBar) {
                        finish();
                    }

                    @Override
                    public void onLeftButtonClicked(BottomBar bottomBar) {
                    }

                    @Override
                    public void onRightButtonClicked(BottomBar bottomBar) {
                    }
                });
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
