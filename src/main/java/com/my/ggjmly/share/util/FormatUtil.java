/*
 * Parses numeric text and rewrites it with a DecimalFormat pattern. US symbols keep the decimal
 * separator a dot whatever the device locale.
 */
package com.my.ggjmly.share.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number formatting for request fields. */
public final class FormatUtil {
    private FormatUtil() {
    }

    /** The number in value, written with the DecimalFormat pattern (e.g. "#.##": "12.345" -> "12.35"). */
    public static String formatNumber(String pattern, String value) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(value));
    }
}
