/*
 * Three alignments, kept as shared singleton instances and compared by identity. Jackson reads
 * them through parse and writes them with HorizontalAlignmentSerializer, which uses toString.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using=HorizontalAlignmentSerializer.class)
public class HorizontalAlignment 
{
	public final static HorizontalAlignment LEFT = new HorizontalAlignment();
	public final static HorizontalAlignment CENTER = new HorizontalAlignment();
	public final static HorizontalAlignment RIGHT = new HorizontalAlignment();
	
	public final static String VALUE_LEFT = "left";
	public final static String VALUE_CENTER = "center";
	public final static String VALUE_RIGHT = "right";
	
	@JsonCreator
	static HorizontalAlignment parse(String value)
	{
		if (VALUE_LEFT.equals(value))
			return LEFT;
		else if (VALUE_CENTER.equals(value))
			return CENTER;
		else if (VALUE_RIGHT.equals(value))
			return RIGHT;
		else	// default
			return CENTER;
	}

	public HorizontalAlignment()
	{
	}

	public String toString()
	{
		// An instance made with the public constructor matches none of the constants, so it prints
		// as right.
		if (LEFT == this)
			return VALUE_LEFT;
		else if (CENTER == this)
			return VALUE_CENTER;
		else
			return VALUE_RIGHT;
	}
}
