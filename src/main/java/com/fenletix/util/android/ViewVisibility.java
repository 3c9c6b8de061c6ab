package com.fenletix.util.android;

import android.view.View;

public class ViewVisibility {

    /**
     * Sets a view's visibility, checking that a view visibility value has actually changed.
     * Avoids multiple visibility changes.
     * @param view          View.
     * @param visibility    The new view visibility value.
     */
    public static void set(final View view, final int visibility) {
        // Skipping equal values avoids redundant setVisibility calls and the relayout they can
        // request.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }

    }
}
