package com.solreno.blockbyte.economy;

import java.util.Random;

/**
 * Announcer for upcoming market events. Optionally warns a set number of ticks before an event
 * starts, with a tunable accuracy: each hint names the genuine upcoming event with that
 * probability, otherwise a different one.
 *
 * <p>Free of Minecraft references: it speaks in plain strings and a caller-supplied
 * {@link Random}. Randomness is consumed in a fixed order — occurrence roll, event pick,
 * accuracy roll, decoy pick.
 */
public final class EventForecast {

    /**
     * What to broadcast this tick. At most one is set: {@code start} on the tick an event starts,
     * {@code hint} on the tick a forecast is announced.
     */
    public record Step(String start, String hint) {
        public static final Step NOTHING = new Step(null, null);
    }

    private String pending;
    private int ticksLeft;

    /** The event this forecaster has promised is coming, or null. */
    public String pending() { return pending; }

    /** Ticks until {@link #pending()} starts; meaningful only while {@link #pending()} is non-null. */
    public int ticksLeft() { return ticksLeft; }

    /** Restore state across a server restart; a pending event keeps at least one tick of countdown. */
    public void restore(String event, int ticks) {
        pending = event;
        // This keeps ticksLeft() at 1 or more while an event is pending; step starts it on the
        // next call either way.
        ticksLeft = event == null ? 0 : Math.max(1, ticks);
    }

    /** Forget any pending warning. */
    public void clear() {
        pending = null;
        ticksLeft = 0;
    }

    /**
     * Advances one tick. While an event is pending it only counts down and starts it when the
     * countdown runs out. Otherwise, when no event is active and the occurrence chance comes up,
     * it picks an event and either starts it at once or begins a countdown, optionally with a
     * hint that may point at a different (decoy) event.
     *
     * @param occurrenceChance 0..1; values 1 and above always pick an event
     * @param leadTicks        warning lead time; 0 or less = no countdown, start immediately
     * @param accuracy         0..1; chance the hint is truthful
     * @param events           the event ids to choose from
     * @return what to broadcast this tick
     */
    public Step step(Random rng, boolean eventActive, double occurrenceChance, int leadTicks,
                     boolean hintAccuracyEnabled, double accuracy, String[] events) {
        if (pending != null) {
            // Countdown to the start. No re-rolling: the event was fixed when it was announced.
            ticksLeft--;
            if (ticksLeft > 0) return Step.NOTHING;
            String event = pending;
            clear();
            return new Step(event, null);
        }
        // The pending check comes first, so a countdown continues even while another event is
        // active.
        if (eventActive || events.length == 0) return Step.NOTHING;
        if (rng.nextDouble() >= occurrenceChance) return Step.NOTHING;
        String chosen = events[rng.nextInt(events.length)];
        // The roll and the decoy are drawn on every occurrence, used or not, so a seeded Random
        // gives the same sequence whatever the lead time or hint setting.
        double roll = rng.nextDouble();
        // max(1, …) is needed because nextInt(0) throws when there is only one event.
        int decoy = rng.nextInt(Math.max(1, events.length - 1));
        if (leadTicks <= 0) return new Step(chosen, null);
        pending = chosen;
        ticksLeft = leadTicks;
        if (!hintAccuracyEnabled) return Step.NOTHING; // silent countdown
        String hint = chosen;
        if (roll >= accuracy && events.length > 1) {
            int i = 0;
            for (String e : events) {
                // i counts only non-chosen entries, so decoy indexes the list with the chosen
                // event removed. With events A, B, C, B chosen and decoy 1, the hint is C.
                if (!e.equals(chosen) && i++ == decoy) { hint = e; break; }
            }
        }
        return new Step(null, hint);
    }
}
