/*
 * Two-valued encryption setting held as shared PLAIN and EXTENDED instances. These map to and from
 * the JSON strings "plain" and "extended".
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = EncryptionModeSerializer.class)
public class EncryptionMode {

	static final String PLAIN_VALUE = "plain";
	static final String EXTENDED_VALUE = "extended";

	public static final EncryptionMode PLAIN = new EncryptionMode();
	public static final EncryptionMode EXTENDED = new EncryptionMode();

	@JsonCreator
    static EncryptionMode parse(String input) {
		// Only "extended" selects EXTENDED; "plain", null and any unknown text all give PLAIN.
		if (EXTENDED_VALUE.equals(input)) {
			return EXTENDED;
		} else if (PLAIN_VALUE.equals(input)) {
			return PLAIN;
		} else {
			return PLAIN;
		}
	}

    @Override
    public String toString(){
        if (EXTENDED == this) {
        	return EXTENDED_VALUE;
        } else {
        	return PLAIN_VALUE;
        }
    }
}
