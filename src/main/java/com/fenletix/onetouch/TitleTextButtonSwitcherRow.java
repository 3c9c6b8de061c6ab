/*
 * Wraps a layout group found by resource id that holds a title, a text, a button, a switch and an
 * arrow, and controls their visibility and callbacks. The button and switch start hidden and only
 * appear once a listener is set for them, and the arrow appears only after displayArrow. Button
 * clicks and switch changes start a thread that calls Time.sleep(250) and then posts the callback
 * to the UI thread. That callback reads the current listener while holding the row's lock, so a
 * listener set or cleared during the wait is the one that counts. setChecked detaches the switch
 * handler while it changes the state, so changes made from code never reach the listener.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fenletix.commons.util.Time;

public class TitleTextButtonSwitcherRow {

    interface OnCheckedListener {
        void onChecked(TitleTextButtonSwitcherRow row, boolean value);
    }

    interface OnClickListener {
        void onClicked(TitleTextButtonSwitcherRow row);
    }

    private final Activity activity;
    private final ViewGroup parent;

    private OnCheckedListener onCheckedListener;
    private OnClickListener onClickListener;

    public TitleTextButtonSwitcherRow(Activity activity, int resourceId) {
        onCheckedListener = null;
        onClickListener = null;

        this.activity = activity;
        // Every getter below searches under this group, so the resource id must name a ViewGroup
        // that contains views with the ids title, text, button, switcher and arrow.
        parent = (ViewGroup) activity.findViewById(resourceId);

        getButton().setVisibility(View.GONE);
        getSwitcher().setVisibility(View.GONE);
        getArrow().setVisibility(View.GONE);

        // The click handler is attached once, for the life of the row; whether a click does
        // anything depends on onClickListener when the delayed callback runs.
        getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked();
            }
        });

        addCheckedListener();
    }

    /**
     * The arrow is left out, so showing the row again does not bring back an arrow that hide
     * removed; the button and switch show again only when they have a listener.
     */
    public void setVisibility(int visible) {
        parent.setVisibility(visible);
        getTitle().setVisibility(visible);
        getText().setVisibility(visible);
        getButton().setVisibility(onClickListener != null ? visible : View.GONE);
        getSwitcher().setVisibility(onCheckedListener != null ? visible : View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void addCheckedListener() {
        getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedChanged(isChecked);
            }
        });
    }

    private void removeCheckedListener() {
        getSwitcher().setOnCheckedChangeListener(null);
    }

    public TitleTextButtonSwitcherRow setTitle(String title) {
        ((TextView) parent.findViewById(R.id.title)).setText(title);
        return this;
    }

    public TitleTextButtonSwitcherRow setText(String text) {
        ((TextView) parent.findViewById(R.id.text)).setText(text);
        return this;
    }

    public TitleTextButtonSwitcherRow setChecked(boolean checked) {
        // Detaching first keeps this change out of checkedChanged, so the listener only hears
        // about changes the user makes; re-attaching afterwards restores that forwarding.
        removeCheckedListener();
        getSwitcher().setChecked(checked);
        addCheckedListener();
        return this;
    }

    public boolean isChecked() {
        return getSwitcher().isChecked();
    }

    /**
     * Synchronized with the delivery runnables, so swapping the listener cannot interleave with a
     * callback; passing null hides the switch and stops later deliveries.
     */
    synchronized public TitleTextButtonSwitcherRow setOnCheckedListener(OnCheckedListener onCheckedListener) {
        getSwitcher().setVisibility(getVisibility(onCheckedListener != null));
        this.onCheckedListener = onCheckedListener;
        return this;
    }

    synchronized public TitleTextButtonSwitcherRow setOnClickListener(OnClickListener onClickListener) {
        getButton().setVisibility(getVisibility(onClickListener != null));
        this.onClickListener = onClickListener;
        return this;
    }

    private SwitchCompat getSwitcher() {
        return parent.findViewById(R.id.switcher);
    }

    private TextView getTitle() {
        return (TextView) parent.findViewById(R.id.title);
    }

    private TextView getText() {
        return (TextView) parent.findViewById(R.id.text);
    }

    private Button getButton() {
        return parent.findViewById(R.id.button);
    }

    private ImageView getArrow() {
        return parent.findViewById(R.id.arrow);
    }

    public TitleTextButtonSwitcherRow displayArrow() {
        getArrow().setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The value is captured when the change happens, so a delivery reports that state even if the
     * switch is toggled again during the wait; each change starts its own thread and makes its own
     * callback.
     */
    private void checkedChanged(final boolean value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Time.sleep(250);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read under the lock at delivery time, so one cleared
                        // during the wait receives nothing.
                        synchronized (TitleTextButtonSwitcherRow.this) {
                            if (onCheckedListener != null) {
                                onCheckedListener.onChecked(TitleTextButtonSwitcherRow.this, value);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    synchronized private void clicked() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Time.sleep(250);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TitleTextButtonSwitcherRow.this) {
                            if (onClickListener != null) {
                                onClickListener.onClicked(TitleTextButtonSwitcherRow.this);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Maps listener presence to a visibility: true gives VISIBLE and false gives GONE, never
     * INVISIBLE.
     */
    private int getVisibility(boolean value) {
        return value ? View.VISIBLE : View.GONE;
    }
}
