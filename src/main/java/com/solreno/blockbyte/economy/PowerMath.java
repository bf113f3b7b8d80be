/*
 * Turns sun angle, sky light, height and weather into solar and wind output factors between 0 and
 * 1. It also converts generated watts into rotor spin speed, splits a power demand across sources
 * in a fixed priority, and prices power drawn from the grid. Every method is static and keeps no
 * state. clamp01 keeps each factor in range and maps NaN to 0.
 */
package com.solreno.blockbyte.economy;

/**
 * Pure power formulas. Rates are watts.
 */
public final class PowerMath {
    private PowerMath() {}

    public static final double RAIN_FACTOR = 0.40;
    public static final double THUNDER_FACTOR = 0.20;

    public static final double WIND_LOW_SHARE = 0.25;
    public static final int WIND_LOW_Y = 64;
    public static final int WIND_HIGH_Y = 192;
    public static final double WIND_CLEAR = 0.60;
    public static final double WIND_RAIN = 0.85;
    public static final double WIND_THUNDER = 1.00;

    /** Rotor speed in degrees per tick at minimum and full generation. */
    public static final float ROTOR_MIN = 1.5f;
    public static final float ROTOR_MAX = 6.0f;

    /**
     * The cosine of the sun angle drops to zero or below from 90° to 270°, so night gives 0. Rain
     * removes up to 60% of output, and thunder only counts together with rain, halving what
     * remains. Full rain with thunder therefore leaves 0.4 × 0.5 = 0.2 of clear-sky output.
     */
    public static double solarFactor(
            double sunAngleDeg,
            int skyLight,
            boolean openSky,
            double rain,
            double thunder
    ) {
        if (!openSky || skyLight <= 0) return 0;
        double sun = Math.cos(Math.toRadians(sunAngleDeg));
        if (sun <= 0) return 0;
        double sky = Math.min(15, skyLight) / 15.0;
        double r = clamp01(rain);
        double t = clamp01(thunder);
        double weather = 1.0 - 0.6 * r;
        weather *= 1.0 - 0.5 * t * r;
        return clamp01(sun * sky * weather);
    }

    /**
     * The height share rises linearly from 0.25 at y=64 to 1.0 at y=192, and y=128 gives 0.625.
     * Weather scales output from 0.60 in clear skies, to 0.85 in rain, to 1.00 in thunder with
     * rain. Gust adds between 0.8 and 1.0. Clear weather at y=128 with a gust of 0.5 gives 0.625 ×
     * 0.6 × 0.9 = 0.3375.
     */
    public static double windFactor(int y, boolean openSky, double rain, double thunder, double gust) {
        if (!openSky) return 0;
        double h = (y - WIND_LOW_Y) / (double) (WIND_HIGH_Y - WIND_LOW_Y);
        double height = WIND_LOW_SHARE + (1.0 - WIND_LOW_SHARE) * clamp01(h);
        double r = clamp01(rain);
        double t = clamp01(thunder) * r;
        double weather = WIND_CLEAR + (WIND_RAIN - WIND_CLEAR) * r
            + (WIND_THUNDER - WIND_RAIN) * t;
        double g = 0.8 + 0.2 * clamp01(gust);
        return clamp01(height * weather * g);
    }

    /** Speed grows as generated watts increase; no generation means no rotation. */
    public static float rotorDegreesPerTick(double watts) {
        // NaN, zero and negative watts give no rotation, while positive infinity gives full speed.
        // Speed reaches ROTOR_MAX at 24 W, so 12 W gives 1.5 + 4.5 × 0.5 = 3.75.
        if (!(watts > 0) || Double.isInfinite(watts)) {
            return watts == Double.POSITIVE_INFINITY ? ROTOR_MAX : 0f;
        }
        return ROTOR_MIN + (ROTOR_MAX - ROTOR_MIN) * (float) Math.min(1.0, watts / 24.0);
    }

    public static double windAverage(int y) {
        return windFactor(y, true, 0.0, 0.0, 0.5);
    }

    /**
     * Samples 24000 evenly spaced sun angles over a full turn with full sky light and clear
     * weather. Since only the positive half of the cosine counts, the result is about 1/π.
     */
    public static double solarDailyAverage() {
        int steps = 24_000;
        double sum = 0;
        for (int i = 0; i < steps; i++) {
            sum += solarFactor(i * 360.0 / steps, 15, true, 0.0, 0.0);
        }
        return sum / steps;
    }

    public record Split(
            double demand,
            double solar,
            double generators,
            double battery,
            double grid,
            double surplus
    ) {
        public double onSite() {
            return solar + generators + battery;
        }
    }

    /** Solar, then generators, then battery, then grid. Outputs never borrow from each other. */
    public static Split split(double demand, double solarWatts, double generatorWatts, double batteryJoules) {
        double need = Math.max(0, demand);
        double solar = Math.min(need, Math.max(0, solarWatts));
        need -= solar;
        double gen = Math.min(need, Math.max(0, generatorWatts));
        need -= gen;
        double bat = Math.min(need, Math.max(0, batteryJoules));
        need -= bat;
        double surplus = Math.max(0, solarWatts) - solar + Math.max(0, generatorWatts) - gen;
        return new Split(Math.max(0, demand), solar, gen, bat, Math.max(0, need), surplus);
    }

    /**
     * Converts watts to kilowatts and multiplies by the rate, so 500 W at 2 per kWh costs 1.0 per
     * hour.
     */
    public static double gridBcePerHour(double watts, double bcePerKwh) {
        return Math.max(0, watts) / 1000.0 * bcePerKwh;
    }

    private static double clamp01(double v) {
        if (Double.isNaN(v)) return 0;
        return Math.max(0, Math.min(1, v));
    }
}
