package com.solreno.blockbyte.util;

import java.math.BigDecimal;
import java.util.Locale;

/** Number formatting for player-facing text. For money use {@link #bce(long)} / {@link #bby(double)}.
 *
 *  On precision: a {@code %,.2f} renders {@code 0.001} as {@code 0.00}, which hides small BBY
 *  amounts. So {@link #bby(double)} widens to four places once the value drops below 0.005, and
 *  names the floor rather than showing a run of zeros. */
public final class Fmt {
    private Fmt() {}

    /** BCE money: cents -> "1,234.56". */
    public static String bce(long cents) {
        // Locale.US fixes the comma and point whatever the server locale is. For example, 123456
        // cents prints "1,234.56".
        return String.format(Locale.US, "%,.2f", cents / 100.0);
    }

    /** BCE for an already-fractional amount of cents. */
    public static String bce(double cents) {
        return String.format(Locale.US, "%,.2f", cents / 100.0);
    }

    /** From a BBY amount held in integer micro-units (1 BBY = 1,000,000); same rules as {@link #bby(double)}. */
    public static String bbyMicro(long micro) {
        // For example, 1500 micro becomes 0.0015 and prints "0.0015".
        return bby(micro / 1_000_000.0);
    }

    /** From a BBY amount held as a double; four places below 0.005, two above, a named floor below. */
    public static String bby(double bby) {
        // NaN and infinities print as "0.00" instead of "NaN" or "Infinity".
        if (!Double.isFinite(bby)) return "0.00";
        double abs = Math.abs(bby);
        // Zero takes the two-place path and prints "0.00", not "<0.0001". Anything from 0.005
        // rounds to at least 0.01.
        if (abs == 0 || abs >= 0.005) return String.format(Locale.US, "%,.2f", bby);
        // 0.00005 is half of 0.0001, below which four places would round to 0.0000. For example
        // 0.00004 gives "<0.0001" and 0.00006 gives "0.0001".
        if (abs < 0.00005) return (bby < 0 ? "-" : "") + "<0.0001"; // below the floor; name it, don't print noise
        // No thousands separator is needed because abs is under 0.005 here.
        String s = String.format(Locale.US, "%.4f", bby);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1); // 0.0010 -> 0.001
        return s;
    }

    /** BigDecimal account balance -> same rules. Null-safe. */
    public static String bby(BigDecimal bby) {
        return bby == null ? "0.00" : bby(bby.doubleValue());
    }

    /** A price with two decimals. */
    public static String price(double bce) {
        return String.format(Locale.US, "%,.2f", bce);
    }

    /** Arbitrary value to a fixed decimal count, thousands-separated ("1,234.5678"). */
    public static String num(double v, int decimals) {
        return String.format(Locale.US, "%,." + decimals + "f", v);
    }
}
