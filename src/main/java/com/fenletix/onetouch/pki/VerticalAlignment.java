/*
 * Represents a vertical alignment as one of three shared instances that map to and from the JSON
 * strings "top", "center" and "bottom".
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using=VerticalAlignmentSerializer.class)
public class VerticalAlignment {

	static final String VALUE_TOP = "top";
	static final String VALUE_CENTER = "center";
	static final String VALUE_BOTTOM = "bottom";

	public static final VerticalAlignment TOP = new VerticalAlignment();
	public static final VerticalAlignment CENTER = new VerticalAlignment();
	public static final VerticalAlignment BOTTOM = new VerticalAlignment();
	
	@JsonCreator
	static VerticalAlignment parse(String input) {
		if (VALUE_TOP.equals(input)) {
			return TOP;
		} else if (VALUE_CENTER.equals(input)) {
			return CENTER;
		} else if (VALUE_BOTTOM.equals(input)) {
			return BOTTOM;
		} else {
			return VerticalAlignment.CENTER;
		}
	}

    @Override
    public String toString(){
    	// Compared by identity; any instance other than TOP or CENTER is written as "bottom".
    	if (TOP == this) {
    		return VALUE_TOP;
    	} else if (CENTER == this) {
    		return VALUE_CENTER;
    	} else {
    		return VALUE_BOTTOM;
    	}
    }
}
