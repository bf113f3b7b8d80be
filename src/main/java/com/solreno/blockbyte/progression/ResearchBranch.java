package com.solreno.blockbyte.progression;

import java.util.Locale;

/**
 * The six technology trees of the research system.
 */
public enum ResearchBranch {
    MINING,
    POWER,
    COOLING,
    HARDWARE,
    AUTOMATION,
    ECONOMY;

    /** Translation key for the branch's display name. */
    public String translationKey() {
        // Locale.ROOT keeps the key the same under locales with unusual case rules, such as
        // Turkish.
        return "research.blockbyte.branch." + name().toLowerCase(Locale.ROOT);
    }
}
