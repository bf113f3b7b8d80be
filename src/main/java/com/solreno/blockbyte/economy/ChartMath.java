package com.solreno.blockbyte.economy;

/**
 * Pure axis math for charts: picks a round step size for grid lines.
 */
public final class ChartMath {

    private ChartMath() {
    }

    /** Round-number line spacing for a value range split into ~{@code targetLines} lines. */
    public static double niceStep(double range, int targetLines) {
        // Negated so NaN also falls back to 1.
        if (!(range > 0) || targetLines < 1) {
            return 1;
        }
        double raw = range / targetLines;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        // Range 37 over 5 lines: raw 7.4, mag 1, norm 7.4, so the step is 10.
        double norm = raw / mag;
        double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 2.5 ? 2.5
                : norm <= 5 ? 5 : 10;
        return nice * mag;
    }
}
