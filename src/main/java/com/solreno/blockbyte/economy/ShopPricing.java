package com.solreno.blockbyte.economy;

public final class ShopPricing {

    /** Supply bounds. */
    public static final double MIN_SUPPLY = 0.5;
    public static final double MAX_SUPPLY = 2.0;

    /** Broker Node multiplies every fee by this factor (discount). */
    public static final double BROKER_FEE_FACTOR = 0.5;

    private ShopPricing() {}

    /** Total in settlement units and supply after a batch. */
    public record Quote(long total, double supplyAfter) {}

    /** Effective fee after perks. Broker Node halves the fee. */
    public static double effectiveFee(double baseFee, boolean broker) {
        return broker ? baseFee * BROKER_FEE_FACTOR : baseFee;
    }

    /** Marginal (per-unit) broker BUY price at the current supply. Matches
     *  {@link #quoteBuy}'s first unit exactly: the result rounds UP, and an
     *  event multiplier below 1 is ignored. */
    public static long unitBuy(long mid, double fee, double supply, double eventMultiplier) {
        double s = clampSupply(supply);
        // Example: mid 1000, fee 0.05, supply 0.8: 1000 × 1.05 / 0.8 = 1312.5, rounded up to 1313.
        // The price is never below 1.
        return Math.max(1, (long) Math.ceil(
                mid * (1 + fee) * Math.max(1, eventMultiplier) / s));
    }

    /** Marginal (per-unit) broker SELL price, floored to whole units. */
    public static long unitSell(long mid, double fee, double supply) {
        double s = clampSupply(supply);
        // Example: mid 1000, fee 0.05, supply 1.25: 950 / 1.25 = 760. A fee of 1 or more gives 0.
        return Math.max(0, (long) Math.floor(mid * (1 - fee) / s));
    }

    /** Buy COST for {@code qty} at current supply. Each unit bought lowers
     *  supply by {@code step}, so later units cost more.
     *
     * @param eventMultiplier global price event (1.0 = none), applied to
     *        every unit's price. */
    public static Quote quoteBuy(long mid, double fee, double supply, int qty, double step,
                                 double eventMultiplier) {
        double s = clampSupply(supply);
        long total = 0;
        for (int i = 0; i < qty; i++) {
            // Each unit is priced before supply drops. addExact throws ArithmeticException on
            // overflow instead of wrapping. A qty of 0 or less gives total 0.
            total = Math.addExact(total, unitBuy(mid, fee, s, eventMultiplier));
            s = Math.max(MIN_SUPPLY, s - step);
        }
        return new Quote(total, s);
    }

    /** Sell PROCEEDS for {@code qty}. Selling adds supply, so later units sell
     *  for less. */
    public static Quote quoteSell(long mid, double fee, double supply, int qty, double step) {
        double s = clampSupply(supply);
        long total = 0;
        for (int i = 0; i < qty; i++) {
            // Supply rises before pricing, so even the first unit sold is priced at the raised
            // supply.
            s = Math.min(MAX_SUPPLY, s + step);
            total = Math.addExact(total, unitSell(mid, fee, s));
        }
        return new Quote(total, s);
    }

    /** Posted fixed-price purchase: no fee, no event, no supply. */
    public static Quote quoteFixed(long mid, int qty) {
        // multiplyExact throws on overflow. supplyAfter is always 1.0 because fixed rows do not
        // track supply.
        return new Quote(Math.multiplyExact(mid, (long) qty), 1.0);
    }

    /** Supply impact of selling {@code bby}, capped at 0.1. */
    public static double bbySellImpact(double bby, double impactPerBby) {
        // Example: 5 BBY at 0.01 per BBY gives 0.05, while 20 BBY is capped at 0.1.
        return Math.max(0, Math.min(0.1, Math.max(0, bby) * impactPerBby));
    }

    /** Idle mean reversion for the supply rail: moves {@code rate} of the
     *  remaining distance back toward 1.0. Snaps to exact 1.0 inside 1e-3 so
     *  float steps can't leave a permanent tail of micro-drift. */
    public static double drift(double supply, double rate) {
        double next = supply + (1.0 - supply) * rate;
        // Example: supply 1.5 at rate 0.1 becomes 1.45. A value within 1e-3 of 1.0 becomes exactly
        // 1.0.
        return Math.abs(next - 1.0) < 1e-3 ? 1.0 : next;
    }

    public static double clampSupply(double s) {
        // NaN resets to neutral supply 1.0 instead of spreading into prices.
        if (Double.isNaN(s)) return 1.0;
        return Math.max(MIN_SUPPLY, Math.min(MAX_SUPPLY, s));
    }
}
