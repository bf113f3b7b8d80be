/*
 * Checks the pure math classes behind mining, power, co-ops, heists, charts, shops, contracts and
 * forecasts with fixed inputs and expected outputs, and with no world or server involved. Many
 * checks pin edge cases: NaN or infinite inputs, zero or negative weights, caps, overflow, window
 * expiry, and seeded randomness.
 */
package com.solreno.blockbyte.economy;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The pure rules the mining, power, co-op, heist, chart, shop, contract and forecast jobs rest on. */
class EconomyRulesTest {

    @Test
    void mining() {
        assertEquals(4, MiningMath.tier(9).tier());
        // Only the six best coolant faces count, best first.
        assertEquals(147.6, MiningMath.cooling(5, 0, 2, 1.0), 1e-9);
        assertEquals(MiningMath.MIN_TEMP, MiningMath.targetTemp(88, 50, true, 60));
        assertEquals(0.25, MiningMath.thermalMultiplier(90, 80, true));
        assertEquals(1.55, MiningMath.thermalMultiplier(5, 80, true), 1e-9);
        assertEquals(0.25, MiningMath.steadyPayoutFactor(36, 5), 1e-9);
        // Equal weights give each member a third, rounded to six places; when no weight is above
        // zero, every share is 0.
        assertArrayEquals(new double[]{0.333333, 0.333333, 0.333333}, MiningMath.poolShares(1, new double[]{1, 1, 1}));
        assertArrayEquals(new double[]{0, 0}, MiningMath.poolShares(1, new double[]{0, -2}));
        assertEquals(0.5, MiningMath.wearMultiplier(25));
        assertEquals(0.2, MiningMath.wearMultiplier(3));
    }

    @Test
    void power() {
        assertEquals(0, PowerMath.solarFactor(0, 15, false, 0, 0));
        assertEquals(0, PowerMath.solarFactor(180, 15, true, 0, 0));
        assertEquals(0.2, PowerMath.solarFactor(0, 15, true, 1, 1), 1e-9);
        assertEquals(0.625 * 0.6 * 0.8, PowerMath.windFactor(128, true, 0, 0, 0), 1e-9);
        // A NaN speed turns the rotor by 0 degrees.
        assertEquals(0, PowerMath.rotorDegreesPerTick(Double.NaN));
        PowerMath.Split s = PowerMath.split(100, 30, 50, 10);
        assertEquals(10, s.grid());
        assertEquals(0, s.surplus());
        assertEquals(70, PowerMath.split(10, 30, 50, 1000).surplus());
    }

    @Test
    void coop() {
        // Unknown text falls back to HASHRATE, and next() wraps from PUBLIC back round to PRIVATE.
        assertEquals(CoopMath.SplitRule.HASHRATE, CoopMath.SplitRule.parse("nonsense"));
        assertEquals(CoopMath.AccessMode.PRIVATE, CoopMath.AccessMode.PUBLIC.next());
        assertFalse(CoopMath.allows(CoopMath.AccessMode.PRIVATE, false, true, true));
        assertTrue(CoopMath.allows(CoopMath.AccessMode.PUBLIC, false, false, true));
        assertFalse(CoopMath.allows(CoopMath.AccessMode.PUBLIC, false, false, false));
        // A negative weight counts as zero: 3 + 0 + 1 = 4 gives 3/4, 0 and 1/4; with all-zero
        // wallets the split falls back to equal halves.
        assertArrayEquals(new double[]{0.75, 0, 0.25}, CoopMath.fractions(CoopMath.SplitRule.HASHRATE, new double[]{3, -1, 1}));
        assertArrayEquals(new double[]{0.5, 0.5}, CoopMath.fractions(CoopMath.SplitRule.WALLET, new double[]{0, 0}));
        // An equal split of 1000 among three members gives 333, dropping the odd cent; an index
        // past the last member gets 0.
        assertEquals(333, CoopMath.leaverShareCents(CoopMath.SplitRule.EQUAL, new double[]{1, 2, 3}, 0, 1000));
        assertEquals(0, CoopMath.leaverShareCents(CoopMath.SplitRule.EQUAL, new double[]{1}, 3, 1000));
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // With a null second argument any player belongs; a null player never does; otherwise the
        // player must be in the set.
        assertTrue(CoopMath.belongs(a, null, Set.of()));
        assertFalse(CoopMath.belongs(null, b, Set.of()));
        assertFalse(CoopMath.belongs(a, b, Set.of(b)));
        assertTrue(CoopMath.belongs(a, b, Set.of(a, b)));
    }

    @Test
    void heist() {
        // An infinite lock factor blocks the hack outright.
        assertEquals(HeistMath.BLOCKED, HeistMath.hackTicks(30, Double.POSITIVE_INFINITY, 0, 1.25, 2, false, 2));
        // 30 s x lock 1.5 x two of three alarms at 1.25 x offline 2.
        assertEquals(Math.round(30 * 1.5 * 1.5625 * 2 * 20), HeistMath.hackTicks(30, 1.5, 3, 1.25, 2, true, 2));
        // Zero seconds, a negative alarm count and a zero last argument still cost 20 ticks.
        assertEquals(20, HeistMath.hackTicks(0, 0.1, -4, 0.5, 2, false, 0));
        // 10% of 123.456789 is 12.3456789, cut to six places as 12.345678; the next call is capped
        // at the 5 held, and NaN steals zero at scale 6, which matters because BigDecimal.equals
        // compares scale.
        assertEquals(new BigDecimal("12.345678"), HeistMath.stealAmount(123.456789, 0.1, 500, new BigDecimal("1000")));
        assertEquals(new BigDecimal("5.000000"), HeistMath.stealAmount(1000, 0.1, 500, new BigDecimal("5")));
        assertEquals(BigDecimal.ZERO.setScale(6), HeistMath.stealAmount(Double.NaN, 0.1, 500, BigDecimal.TEN));

        HeistMath.RecentEarnings e = new HeistMath.RecentEarnings();
        // Earnings are added by tick against a window of 1200 ticks.
        long window = 1200;
        e.add(0, window, 5);
        e.add(1100, window, 3);
        assertEquals(8, e.total(1100, window));
        assertEquals(3, e.total(1300, window)); // the first bucket left the window
        // Draining 4 from the 8 held at tick 1100 leaves 4, and save then load carries that total
        // over to a new instance.
        e.drain(1100, window, 4);
        assertEquals(4, e.total(1100, window));
        HeistMath.RecentEarnings copy = new HeistMath.RecentEarnings();
        copy.load(e.save());
        assertEquals(4, copy.total(1100, window));
    }

    @Test
    void chartAndShopPricing() {
        // A NaN range falls back to a step of 1.
        assertEquals(10, ChartMath.niceStep(37, 5));
        assertEquals(1, ChartMath.niceStep(Double.NaN, 5));
        assertEquals(1313, ShopPricing.unitBuy(1000, 0.05, 0.8, 0.5));
        assertEquals(760, ShopPricing.unitSell(1000, 0.05, 1.25));
        // Buying two units totals 3000 and drives supply down to its floor, MIN_SUPPLY.
        ShopPricing.Quote buy = ShopPricing.quoteBuy(1000, 0, 1.0, 2, 0.5, 1);
        assertEquals(1000 + 2000, buy.total());
        assertEquals(ShopPricing.MIN_SUPPLY, buy.supplyAfter());
        assertEquals(500, ShopPricing.quoteSell(1000, 0, 1.0, 1, 1.0).total());
        // Long.MAX_VALUE x 2 overflows, and quoteFixed throws instead of wrapping.
        assertThrows(ArithmeticException.class, () -> ShopPricing.quoteFixed(Long.MAX_VALUE, 2));
        assertEquals(0.1, ShopPricing.bbySellImpact(20, 0.01));
        assertEquals(1.0, ShopPricing.drift(1.0005, 0.1));
        assertEquals(1.0, ShopPricing.clampSupply(Double.NaN));
    }

    @Test
    void contractDrawIsSeededAndCoversTheTiers() {
        List<ContractPool.Contract> day = ContractPool.draw(42, 7, 3);
        // The first two arguments seed the draw: the same pair repeats it and a different day
        // changes it; here the three contracts come out one per tier.
        assertEquals(day, ContractPool.draw(42, 7, 3));
        assertNotEquals(day, ContractPool.draw(42, 8, 3));
        assertEquals(List.of(1, 2, 3), day.stream().map(ContractPool.Contract::tier).toList());
        for (ContractPool.Contract c : day) {
            assertTrue(c.id().endsWith("_7"));
            assertEquals(ContractPool.reward(c.requirements()), c.rewardCents());
            // Counts of 8 or more must be multiples of 4.
            c.requirements().forEach(r -> assertTrue(r.count() < 8 || r.count() % 4 == 0));
        }
        // Asking for more contracts than there are templates is capped at the template count.
        assertEquals(ContractPool.TEMPLATES.size(), ContractPool.draw(1, 1, 999).size());
        // Blue ice is worth 3600 x 1.2 = 4320.
        assertEquals(Math.round(3600 * 1.2), ContractPool.unitValue("minecraft:blue_ice"));
    }

    @Test
    void forecastCountsDownAndHintsTruthfullyOrWithADecoy() {
        String[] events = {"a", "b", "c"};
        EventForecast f = new EventForecast();
        // At truth chance 1.0 the first step hints exactly the pending event; steps with false as
        // the second argument then do nothing, until two steps with true start it and clear
        // pending.
        EventForecast.Step hint = f.step(new Random(1), false, 1.0, 3, true, 1.0, events);
        assertEquals(f.pending(), hint.hint());
        assertEquals(EventForecast.Step.NOTHING, f.step(new Random(), false, 1.0, 3, true, 1.0, events));
        f.step(new Random(), true, 1.0, 3, true, 1.0, events);
        String started = f.step(new Random(), true, 1.0, 3, true, 1.0, events).start();
        assertEquals(hint.hint(), started);
        assertNull(f.pending());

        EventForecast liar = new EventForecast();
        // At truth chance 0.0 the hint names an event other than the pending one.
        EventForecast.Step decoy = liar.step(new Random(1), false, 1.0, 3, true, 0.0, events);
        assertNotEquals(liar.pending(), decoy.hint());
        // With 0 in place of 3 and a single event, the first step already starts b.
        assertEquals("b", new EventForecast().step(new Random(1), false, 1.0, 0, true, 1.0, new String[]{"b"}).start());
    }
}
