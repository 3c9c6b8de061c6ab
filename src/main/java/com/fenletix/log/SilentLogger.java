/*
 * Satisfies the logger contract while discarding every info and error message, so nothing is ever
 * output.
 */
package com.fenletix.log;

public class SilentLogger implements Logger {

    @Override
    public void error(String text) {
        // do nothing
    }

    @Override
    public void info(String text) {
        // do nothing
    }

}
