/*
 * Turns a Throwable into text: either the messages of it and each cause, or its printed stack
 * trace.
 */
package com.fenletix.commons.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {
    /**
     * The messages along the cause chain, one a line.
     */
    public static String getMessagesFromException(Throwable e) {
        StringBuilder messages = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (messages.length() > 0) messages.append('\n');
            // A null message is appended as the text "null".
            messages.append(t.getMessage());
        }
        return messages.toString();
    }

    public static String getStackTraceFromException(Throwable e) {
        StringWriter writer = new StringWriter();
        // Printing into a StringWriter returns the whole trace, causes included, as a string.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
