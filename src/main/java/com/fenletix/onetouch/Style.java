/*
 * Plain holder for a background and a foreground colour, each kept as a string.
 */
package com.fenletix.onetouch;

public class Style
{
	public String color_background;
	public String color_foreground;
}
