/*
 * Gives a question screen whose bottom bar has No on the left and Yes on the right. The subclass
 * sets the question with setMessage and receives the answer through noPressed or yesPressed.
 */
package com.fenletix.onetouch;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A question with No and Yes buttons.
 */
public abstract class BaseYesNoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        // The centre button gets no text, so only the two answer buttons are made visible by this
        // bar.
        new BottomBar(this, R.id.bottom_bar)
                .setLeftButtonText(getString(R.string.no))
                .setRightButtonText(getString(R.string.yes))
                .setOnClickListener(new BottomBar.OnClickListener() {
                    @Override
                    public void onCenterButtonClicked(BottomBar bottomBar) {
                    }

                    @Override
                    public void onLeftButtonClicked(BottomBar bottomBar) {
                        noPressed();
                    }

                    @Override
                    public void onRightButtonClicked(BottomBar bottomBar) {
                        yesPressed();
                    }
                });
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    protected abstract void yesPressed();

    protected abstract void noPressed();
}
