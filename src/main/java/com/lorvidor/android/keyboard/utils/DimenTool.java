/*
 * Declares an empty public utility class with no members at all.
 */
package com.lorvidor.android.keyboard.utils;

public class DimenTool {
}
