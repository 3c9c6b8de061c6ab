/*
 * Parses a time step such as "30S", "5M" or "1H", a one- or two-digit count followed by a unit
 * letter, and converts it to seconds.
 */
package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeStep {
	public enum Type { S, M, H };

	private static final Pattern PATTERN = Pattern.compile("(\\d{1,2})(S|M|H)");
	private static final int GROUP_VALUE = 1;
	private static final int GROUP_TYPE = 2;

	private int value;
	private Type type;

	public TimeStep(String timeStep) {
		if (timeStep == null || timeStep.equals("")) throw new OATHException("TimeStep must not be empty ot null");

		Matcher m = PATTERN.matcher(timeStep);
		
		if (!m.matches()) throw new OATHException("Invalid TimeStep: %s", timeStep);

		value = Integer.parseInt(m.group(TimeStep.GROUP_VALUE));
		// valueOf cannot fail here, because the pattern only lets S, M or H through.
		type = Type.valueOf(m.group(TimeStep.GROUP_TYPE));

		// Seconds and minutes must be 1 to 59; hours may be 0 to 48, so "0H" is accepted and gives
		// 0 seconds.
		if (type == Type.S && (value < 1 || value > 59)) throw new OATHException("Invalid TimeStep: %s", timeStep);
		if (type == Type.M && (value < 1 || value > 59)) throw new OATHException("Invalid TimeStep: %s", timeStep);
		if (type == Type.H && (value < 0 || value > 48)) throw new OATHException("Invalid TimeStep: %s", timeStep);
	}

	public String toString() { return String.format("%d%s", value, type.toString()); }

	/**
	 * Examples: "30S" gives 30, "5M" gives 300, and "2H" gives 7200.
	 */
	public int getSeconds() { 
		if (type == Type.S) return value;
		if (type == Type.M) return value * 60;
		if (type == Type.H) return value * 60 * 60;
		return 0;
	}
}
