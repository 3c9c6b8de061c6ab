/*
 * Collects log messages in memory as one growing string, which toString returns.
 */
package com.fenletix.log;

import com.fenletix.commons.util.StringUtils;

public class StringLogger implements Logger {

	private String logString = "";

	@Override
	public void info(String text) {
		appendLogString("INFO", text);
	}

	@Override
	public void error(String text) {
		appendLogString("ERROR", text);
	}

	private void appendLogString(String type, String text) {
		appendNewLineIfNeeded();
		// Calling info("a") and then error("b") yields "[INFO] a\n[ERROR] b", because a newline is
		// added only between entries.
		String textToAppend = String.format("[%s] %s", type, text);
		logString += textToAppend;
	}

	private void appendNewLineIfNeeded() {
		if (StringUtils.isEmptyOrNull(logString)) return;
		logString += "\n";
	}

	public String toString() {
		return logString;
	}

}
