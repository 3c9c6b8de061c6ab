/*
 * Two-valued lock setting held as shared PIN and PASSWORD instances. These map to and from the
 * JSON strings "pin" and "password".
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = LockTypeSerializer.class)
public class LockType {

	static final String PIN_VALUE = "pin"; 
	static final String PASSWORD_VALUE = "password";

    public static final LockType PIN = new LockType();
    public static final LockType PASSWORD = new LockType();

    @JsonCreator
    static LockType parse(String input) {
        // Only "password" selects PASSWORD; "pin", null and any unknown text all give PIN, the
        // same value as ProfileLock's default.
        if (PASSWORD_VALUE.equals(input)) {
            return PASSWORD;
        } else if (PIN_VALUE.equals(input)){
            return PIN;
        } else {
        	return PIN;
        }
    }

    @Override
    public String toString(){
        if (PASSWORD == this) {
        	return PASSWORD_VALUE;
        } else {
            return PIN_VALUE;
        }
    }
}
