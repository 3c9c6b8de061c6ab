/*
 * Three-valued setting held as shared instances that map to and from the JSON strings "false",
 * "true" and "true_prompt". The private constructor keeps these the only instances, so they can be
 * compared with ==.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = AllowFingerprintScannerSerializer.class)
public class AllowFingerprintScanner {

	private static final String FALSE_VALUE = "false";
	private static final String TRUE_PROMPT_VALUE = "true_prompt";
	private static final String TRUE_VALUE = "true";

    private AllowFingerprintScanner() { }

    public static final AllowFingerprintScanner FALSE = new AllowFingerprintScanner();
    public static final AllowFingerprintScanner TRUE = new AllowFingerprintScanner();
    public static final AllowFingerprintScanner TRUE_PROMPT = new AllowFingerprintScanner();

    @JsonCreator
    public static AllowFingerprintScanner parse(String input) {
        // Any unrecognized input, including null, becomes FALSE rather than an error.
        if (TRUE_VALUE.equals(input)) {
            return TRUE;
        } else if (TRUE_PROMPT_VALUE.equals(input)) {
        	return TRUE_PROMPT;
        } else {
        	return FALSE;
        }
    }

    @Override
    public String toString() {
        // Compared by identity. Anything other than TRUE and TRUE_PROMPT, which given the private
        // constructor means FALSE, is written as "false".
        if (TRUE == this) {
        	return TRUE_VALUE;
        } else if (TRUE_PROMPT == this) {
        	return TRUE_PROMPT_VALUE;
        } else {
            return FALSE_VALUE;
        }
    }
}
