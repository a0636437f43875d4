/*
 * Price text with exactly two decimals.
 */
package com.altalor.shiyike.utils;

import java.util.Locale;

public class NumberUtils {

    /** 12.5 gives "¥12.50". */
    public static String formatPrice(double price) {
        return "¥" + formatPriceWithoutCoin(price);
    }

    /** 12.5 gives "12.50". */
    public static String formatPriceWithoutCoin(double price) {
        // Locale.US keeps a dot as the decimal separator on any device locale.
        return String.format(Locale.US, "%.2f", price);
    }
}
