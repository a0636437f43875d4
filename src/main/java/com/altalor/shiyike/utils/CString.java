/*
 * A single static helper that tests strings for null or zero length.
 */
package com.altalor.shiyike.utils;

public class CString {

    /**
     * True for null or "". The text is not trimmed, so "  " is not empty.
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
