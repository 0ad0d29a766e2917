package com.fentenix.utils;

import java.math.BigDecimal;

public class StringUtils {

    /** An amount in fen as yuan text, without trailing zeros, e.g. 1050 → "10.5", plus suffix. */
    public static String formatAmount(long fen, String suffix) {
        // valueOf(fen, 2) moves the point two places: 1000 gives "10" and 5 gives "0.05".
        // toPlainString avoids the "1E+1" that stripTrailingZeros would leave for 10.
        return BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString() + suffix;
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
