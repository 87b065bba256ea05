/*
 * Holds a single public string constant, TAG, ending in a dot.
 */
package com.mirino.utils;

public class L {
    public static final String TAG = "Mirino.";
}
