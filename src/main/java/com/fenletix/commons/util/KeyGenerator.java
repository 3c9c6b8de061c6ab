package com.fenletix.commons.util;

/**
 * Random secret keys as hex strings.
 */
public class KeyGenerator {
    public String nextKey(int bits) {
        // Bits are floored to whole bytes, e.g. 130 gives 16 bytes, or 32 hex digits.
        return HEX.toHex(Randomizer.createRandomByteArray(bits / 8));
    }
}
