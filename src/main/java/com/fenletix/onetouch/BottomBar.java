/*
 * Wraps three buttons found in a container and forwards their clicks to one listener. The setters
 * return the bar so calls chain, as in new BottomBar(a,
 * id).setLeftButtonText(no).setRightButtonText(yes).setOnClickListener(l).
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

/**
 * Left, centre and right buttons at the bottom of a screen, in a view that includes
 * bottom_bar.xml. A button shows once it has a text.
 */
public class BottomBar {

    public interface OnClickListener {
        void onCenterButtonClicked(BottomBar bottomBar);

        void onLeftButtonClicked(BottomBar bottomBar);

        void onRightButtonClicked(BottomBar bottomBar);
    }

    private final Button leftButton;
    private final Button centerButton;
    private final Button rightButton;
    private OnClickListener listener;

    /**
     * Each button's handler reads the listener field at click time, so the listener can be set or
     * replaced after construction; while it is null, clicks do nothing.
     */
    public BottomBar(Activity activity, int containerViewId) {
        View container = activity.findViewById(containerViewId);
        leftButton = container.findViewById(R.id.bottom_bar_left);
        centerButton = container.findViewById(R.id.bottom_bar_center);
        rightButton = container.findViewById(R.id.bottom_bar_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClicked(BottomBar.this);
                }
            }
        });
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCenterButtonClicked(BottomBar.this);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClicked(BottomBar.this);
                }
            }
        });
    }

    public BottomBar setLeftButtonText(String text) {
        return setText(leftButton, text);
    }

    public BottomBar setCenterButtonText(String text) {
        return setText(centerButton, text);
    }

    public BottomBar setRightButtonText(String text) {
        return setText(rightButton, text);
    }

    /**
     * Setting a text also makes the button visible; no method here hides it again.
     */
    private BottomBar setText(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Replaces any earlier listener; null turns off the clicks of all three buttons.
     */
    public BottomBar setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
