/*
 * Gives tests one call that resets Parse through Parse.destroy.
 */
package com.parse;

/**
 * Parse keeps its state in statics that outlive a test's application; this clears it.
 */
public class ParseTestHelper {

    public static void destroy() {
        Parse.destroy();
    }
}
