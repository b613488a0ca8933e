/*
 * Holds one shared integer colour constant, TRANSPARENT, set to zero.
 */
package net.dorsara.caeii.utils;

public class ColorUtils {
    public static final int TRANSPARENT = 0;
}
