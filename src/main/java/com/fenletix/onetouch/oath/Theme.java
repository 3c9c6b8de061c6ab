/*
 * Theme data built by EnrollmentTheme: six colour strings, image bytes and a file name field. The
 * getters pair the colours into Style objects for the button, the text and the progress bar. They
 * are marked @JsonIgnore so that Jackson does not treat them as properties.
 */
package com.fenletix.onetouch.oath;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.onetouch.Style;

public class Theme
{
	//Style information.
    public String color_text;
    public String color_text_shadow;
    public String color_timebar;
    public String color_timebar_background;
    public String color_button_text;
    public String color_button_background;

    //Images.
    public byte[] image_background_portrait;
    /**
     * Raw image bytes as downloaded and size-checked; the logos and icon are null when the
     * settings did not name them.
     */
    public byte[] image_background_landscape;
    public byte[] image_logo_portrait;
    public byte[] image_logo_landscape;
    public byte[] image_icon;

    //Extra information.
    public String images_file_name;

    @JsonIgnore
    public Style getButtonStyle()
    {
        Style buttonStyle = new Style();
        buttonStyle.color_foreground = color_button_text;
        buttonStyle.color_background = color_button_background;
        return buttonStyle;
    }

    @JsonIgnore
    public Style getTextStyle()
    {
        Style textStyle = new Style();
        textStyle.color_foreground = color_text;
        // The shadow colour is carried as the text style's background.
        textStyle.color_background = color_text_shadow;
        return textStyle;
    }

    @JsonIgnore
    public Style getProgressBarStyle()
    {
        Style progressBarStyle = new Style();
        progressBarStyle.color_foreground = color_timebar;
        progressBarStyle.color_background = color_timebar_background;
        return progressBarStyle;
    }

}
