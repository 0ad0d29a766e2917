package com.fentenix.utils;

import java.math.BigDecimal;

public class PriceCalculator {

    /** The exact product of three decimal numbers given as text. */
    public static BigDecimal multiply(String a, String b, String c) {
        // Throws NumberFormatException for text that is not a number. Scales add up, e.g. "1.5" ×
        // "2" × "0.10" = 0.300.
        return new BigDecimal(a).multiply(new BigDecimal(b)).multiply(new BigDecimal(c));
    }
}
