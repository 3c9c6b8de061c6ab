/*
 * JSON model of the theme settings document fetched from a settingsurl, read by EnrollmentTheme.
 * Each field holds either a colour string or an image location. parseJson and toJson convert
 * through JsonParser.
 */
package com.fenletix.onetouch.oath;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class EnrollmentOTPAUTHSettings
{
    /**
     * Image locations are resolved against the settings URL by EnrollmentTheme; both backgrounds
     * are required, while the logos and icon are optional.
     */
    public String image_background_portrait;
    public String image_background_landscape;
    public String image_logo_portrait;
    public String image_logo_landscape;
    public String image_icon;
    /**
     * Each colour must pass ColorUtil.verifyColorString or the whole theme is rejected.
     */
    public String color_text;
    public String color_text_shadow;
    public String color_timebar;
    public String color_timebar_background;
    public String color_button_text;
    public String color_button_background;

    /**
     * Key names that match the fields above and are used to name the offending field in
     * EnrollmentTheme warnings.
     */
    @JsonIgnore
    public static final String IMAGE_BACKGROUND_PORTRAIT = "image_background_portrait";
    @JsonIgnore
    public static final String IMAGE_BACKGROUND_LANDSCAPE = "image_background_landscape";

    @JsonIgnore
    public static final String COLOR_TEXT = "color_text";
    @JsonIgnore
    public static final String COLOR_TEXT_SHADOW = "color_text_shadow";
    @JsonIgnore
    public static final String COLOR_TIMEBAR = "color_timebar";
    @JsonIgnore
    public static final String COLOR_TIMEBAR_BACKGROUND = "color_timebar_background";
    @JsonIgnore
    public static final String COLOR_BUTTON_TEXT = "color_button_text";
    @JsonIgnore
    public static final String COLOR_BUTTON_BACKGROUND = "color_button_background";


    /**
     * Any parse failure surfaces as JsonParserException.
     */
    public static EnrollmentOTPAUTHSettings parseJson(byte[] json) throws JsonParserException
    {
        return new JsonParser().parse(json, EnrollmentOTPAUTHSettings.class);
    }

    public String toJson() throws JsonParserException
    {
        return new JsonParser().toJson(this);
    }
}
