package com.fenletix.commons.util;

/**
 * Colour strings are "#RRGGBB" or "#AARRGGBB"; colours are ARGB in the low 32 bits of a long.
 */
public class ColorUtil {
    private static final String COLOR_PATTERN = "#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})";

    public static boolean verifyColorString(String color) {
        return color != null && color.matches(COLOR_PATTERN);
    }

    /**
     * "#RRGGBB" gets alpha FF; invalid input throws IllegalArgumentException.
     */
    public static long convertColorString(String color) {
        if (!verifyColorString(color)) throw new IllegalArgumentException("Invalid color " + color);
        long value = Long.parseLong(color.substring(1), 16);
        // Six digits get opaque alpha, e.g. "#336699" gives 0xFF336699. Eight digits are returned
        // unchanged.
        return color.length() == 7 ? value | 0xFF000000L : value;
    }

    /**
     * Scales red, green and blue by factor, keeping alpha.
     */
    public static long createColorBrightness(long color, float factor) {
        long result = color & 0xFF000000L;
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each channel is clamped to 0..255, so factors above 1 saturate instead of spilling
            // into the next channel.
            long c = Math.min(255, Math.max(0, Math.round(((color >> shift) & 0xFF) * factor)));
            result |= c << shift;
        }
        return result;
    }

    public static String colorToString(int argb) {
        return String.format("#%08X", argb);
    }
}
