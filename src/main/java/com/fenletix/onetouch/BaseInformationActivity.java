/*
 * Base screen that shows a message in the information layout with one Continue button in the
 * centre of the bottom bar. Subclasses set the text with setMessage and act in continuePressed;
 * the left and right buttons do nothing.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A message with a Continue button.
 */
public abstract class BaseInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        new BottomBar(this, R.id.bottom_bar).setCenterButtonText(getString(R.string.continue_str))
                .setOnClickListener(new BottomBar.OnClickListener() {
                    @Override
                    public void onCenterButtonClicked(BottomBar bottomBar) {
                        continuePressed();
                    }

                    @Override
                    public void onLeftButtonClicked(BottomBar bottomBar) {
                    }

                    @Override
                    public void onRightButtonClicked(BottomBar bottomBar) {
                    }
                });
    }

    /**
     * Call only after onCreate has set the layout, since the message view is looked up from it.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    protected abstract void continuePressed();
}
