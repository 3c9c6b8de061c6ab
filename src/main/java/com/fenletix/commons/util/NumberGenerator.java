/*
 * Draws random whole numbers from one shared SecureRandom.
 */
package com.fenletix.commons.util;

import java.security.SecureRandom;

public class NumberGenerator {
    private static final SecureRandom random = new SecureRandom();

    /**
     * A random number in [min, max].
     */
    public static long generate(int min, int max) {
        // Kept in long so max - min + 1 cannot overflow int; e.g. min 1, max 6 gives range 6.
        long range = (long) max - min + 1;
        return min + (long) (random.nextDouble() * range);
    }
}
