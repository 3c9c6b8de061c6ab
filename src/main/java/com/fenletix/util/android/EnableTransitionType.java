package com.fenletix.util.android;

import android.animation.LayoutTransition;
import android.os.Build;
import android.view.ViewGroup;

/**
 * LayoutTransition enableTransitionType wrapper, for Android version checking.
 * Requires Android API level 16 (4.1 Jelly Bean).
 */
public class EnableTransitionType {

    /**
     * Enables CHANGING transitions for a container.
     * @param viewGroup     Layout container.
     */
    public static void changing(final ViewGroup viewGroup) {
        // enableTransitionType was introduced with API 16, Jelly Bean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // No layout transition is set on the container unless animateLayoutChanges or
            // setLayoutTransition was used; the null check makes this a no-op then.
            final LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            if (layoutTransition != null) {
                // CHANGING is disabled by default, unlike the appearing and disappearing types.
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            }
        }
    }
}
