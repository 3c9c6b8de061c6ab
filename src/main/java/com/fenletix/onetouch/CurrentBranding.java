/*
 * Builds the plain button style from app resources: background and foreground colors are read as
 * resource integers and turned into strings by ColorUtil.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.commons.util.ColorUtil;

class CurrentBranding {

    static Style getPlainButtonStyle(Context context) {
        Style style = new Style();
        style.color_background = getColor(context, R.color.material_button_background);
        style.color_foreground = getColor(context, R.color.material_button_text);
        return style;
    }

    private static String getColor(Context context, int id) {
        return ColorUtil.colorToString(context.getResources().getInteger(id));
    }

}
