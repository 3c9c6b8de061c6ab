/*
 * Fills new byte arrays of the requested length from one shared SecureRandom; n of 0 gives an
 * empty array.
 */
package com.fenletix.commons.util;

import java.security.SecureRandom;

public class Randomizer {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] createRandomByteArray(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
