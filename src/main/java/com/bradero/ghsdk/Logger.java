/*
 * Writes SDK messages to the Android log under one fixed tag, each prefixed by its category in
 * square brackets, and turns byte arrays into hex text.
 */
package com.bradero.ghsdk;

import android.util.Log;

class Logger {
    private static final String TAG = "BradeRoSdk";

    public static void info(String category, String message) {
        Log.i(TAG, "[" + category + "] " + message);
    }

    public static void debug(String category, String message) {
        Log.d(TAG, "[" + category + "] " + message);
    }

    public static void error(String category, String message) {
        Log.e(TAG, "[" + category + "] " + message);
    }

    public static void error(String category, Exception e) {
        // Passing the exception as the last argument makes Log keep its stack trace, which
        // UtilTest looks for as an error entry carrying a throwable.
        Log.e(TAG, "[" + category + "] " + e.getMessage(), e);
    }

    /**
     * Each byte as two lower-case hex digits, e.g. {0x0a, 0xff} gives "0aff".
     */
    public static String binaryToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
