/*
 * A null-safe emptiness check for strings.
 */
package com.zallavan.chattyradio.helpers;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
