/*
 * Declares a logging contract with separate calls for informational and error text.
 */
package com.fenletix.log;

public interface Logger {
    void info(String text);
    void error(String text);
}
