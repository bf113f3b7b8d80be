package com.solreno.blockbyte.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreno.blockbyte.platform.Services;
import com.solreno.blockbyte.util.JsonStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All tunable values in one JSON file (blockbyte.json). Every value has a built-in
 * default. On load, bad or out-of-range values fall back to safe defaults and the
 * rest are kept.
 */
public class BlockByteConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("blockbyte");

    /**
     * Raising this makes every older file go through the migration steps in load(). Any step for
     * the new version must be added there.
     */
    public static final int CURRENT_VERSION = 3;

    public int configVersion = CURRENT_VERSION;
    public boolean enabled = true;

    // Market
    public double baseBbyPrice = 45.0;
    public double catalogFee = 0.25;
    public double supplyStepPerUnit = 0.004;
    public double supplyDriftPerMarketTick = 0.05;
    public long startingCash = 0;

    // Mining / emission
    public double bbyPerMhPerHour = 0.18;
    public double targetBlockSeconds = 120;
    public int blocksPerHalving = 1000;
    public int maxHalvings = 3;
    public int maxNetworkTraversalNodes = 256;
    public double minerWearPerTick = 0.0003;
    public int miningXpPerMinuteCap = 30;

    // Power
    public double electricityCostPerKwHour = 175.00;
    public double basicGeneratorWatts = 250;
    public double generatorBurnTimeMultiplier = 1.0;
    public double batteryCapacityJoules = 500_000;
    public double solarPanelPeakWatts = 20;
    public double windTurbinePeakWatts = 24;

    // Block finds and announcements
    public double blockFindsPerHour = 1.0;
    public double blockFindMinutes = 10;
    public boolean announceBlockFinds = true;
    public int announcementCooldownSeconds = 120;
    public boolean showPlayerNames = false;

    // Anti-manipulation
    public double bigSellBby = 250;
    /** Price impact per BBY sold: e.g. 0.00002 = 2% per 1,000 BBY. */
    public double sellImpactPerBby = 0.00002;

    // Wallet
    public boolean leaderboardEnabled = true;
    public boolean leaderboardShowNames = true;
    public boolean poolsEnabled = true;
    public boolean payEnabled = true;
    public int payCooldownSeconds = 3;
    public boolean opsBypassAccess = true;

    // Overclock risk
    /** Chance per overclocked minute of a burnout; damage in percent. */
    public double overclockBurnoutChancePerMinute = 0.10;
    public double overclockBurnoutDamage = 40.0;

    public int contractsPerDay = 3;

    /** Ticks a player must wait between trades. */
    public int tradeCooldownTicks = 4;

    /** Distance allowed between a player and the terminal they operate. */
    public double terminalRange = 8.0;

    /**
     * Heists: holding use with a Hacking Device on another player's Mining
     * Controller steals part of its recent earnings. Off by default; needs the
     * pvp game rule on.
     */
    public HeistConfig heists = new HeistConfig();

    /** News Boards and market event rumours. */
    public NewsConfig news = new NewsConfig();

    /**
     * Bound by Gson through its public fields. Ranges are applied only when the outer clamp()
     * calls clamp() here.
     */
    public static final class HeistConfig {
        public boolean enabled = false;
        /** Base hack time in seconds. */
        public double hackSeconds = 30;
        /** 2.0 = hacks on an offline owner's controller take twice as long. */
        public double offlineOwnerMultiplier = 2.0;
        /** Fraction of the recent-earnings window taken by a finished hack. */
        public double stealFraction = 0.10;
        /** Most BBY one hack can take. */
        public double maxStealBby = 500;
        /** A hack that would take less than this fails with "nothing to take". */
        public double minStealBby = 1;
        /** How far back "recent earnings" reaches. */
        public double earningsWindowMinutes = 60;
        public double victimCooldownMinutes = 60;
        public double thiefCooldownMinutes = 15;
        public double maxHackDistance = 5.0;
        /** Moving further than this from the start cancels the hack. */
        public double moveTolerance = 1.5;
        /** Hack time multipliers by Rig Lock tier. */
        public double lockMk1Multiplier = 1.5;
        public double lockMk2Multiplier = 2.5;
        public double lockMk3Multiplier = 4.0;
        /** When true a Rig Lock Mk3 makes the controller unhackable even with the game rule on. */
        public boolean lockMk3BlocksHeists = true;
        /** Per counted Rig Alarm within radius: time multiplier, radius, the cap, glow seconds. */
        public double alarmRadius = 12;
        public double alarmMultiplier = 1.25;
        public int maxAlarmsCounted = 2;
        public double alarmGlowSeconds = 30;
        public java.util.Map<String, String> help = new java.util.LinkedHashMap<>();

        public double lockMultiplier(int tier) {
            return switch (tier) {
                case 1 -> lockMk1Multiplier;
                case 2 -> lockMk2Multiplier;
                // Infinity makes any hack time infinite, so with the flag on a Mk3 lock stops
                // heists outright. Tiers outside 1..3, including 0 for no lock, leave the time
                // unchanged.
                case 3 -> lockMk3BlocksHeists ? Double.POSITIVE_INFINITY : lockMk3Multiplier;
                default -> 1.0;
            };
        }

        void clamp() {
            hackSeconds = BlockByteConfig.clamp(hackSeconds, 3, 3600);
            offlineOwnerMultiplier = BlockByteConfig.clamp(offlineOwnerMultiplier, 1.0, 100.0);
            stealFraction = BlockByteConfig.clamp(stealFraction, 0.0, 1.0);
            maxStealBby = BlockByteConfig.clamp(maxStealBby, 0.0, 1e12);
            minStealBby = BlockByteConfig.clamp(minStealBby, 0.0, 1e12);
            earningsWindowMinutes = BlockByteConfig.clamp(earningsWindowMinutes, 1.0, 10080.0);
            victimCooldownMinutes = BlockByteConfig.clamp(victimCooldownMinutes, 0.0, 10080.0);
            thiefCooldownMinutes = BlockByteConfig.clamp(thiefCooldownMinutes, 0.0, 10080.0);
            maxHackDistance = BlockByteConfig.clamp(maxHackDistance, 2.0, 8.0);
            moveTolerance = BlockByteConfig.clamp(moveTolerance, 0.25, 8.0);
            lockMk1Multiplier = BlockByteConfig.clamp(lockMk1Multiplier, 1.0, 100.0);
            lockMk2Multiplier = BlockByteConfig.clamp(lockMk2Multiplier, 1.0, 100.0);
            lockMk3Multiplier = BlockByteConfig.clamp(lockMk3Multiplier, 1.0, 100.0);
            alarmRadius = BlockByteConfig.clamp(alarmRadius, 1.0, 32.0);
            alarmMultiplier = BlockByteConfig.clamp(alarmMultiplier, 1.0, 10.0);
            maxAlarmsCounted = (int) BlockByteConfig.clamp(maxAlarmsCounted, 0, 16);
            alarmGlowSeconds = BlockByteConfig.clamp(alarmGlowSeconds, 0.0, 600.0);
            // The help map is rebuilt on every clamp. Edits to it in the file are discarded, and
            // its text always matches this code.
            help = new java.util.LinkedHashMap<>();
            help.put("about", "Heists let a player hold use with a Hacking Device on another player's "
                    + "Mining Controller to steal part of what it mined recently. Needs enabled=true AND the "
                    + "pvp game rule on. Stolen BBY moves from the owner to the thief; nothing is created. "
                    + "Offline owners can be robbed, but hacks take longer. This help block is rewritten on "
                    + "every load; edit the values above it.");
            help.put("enabled", "true turns heists on (default false).");
            help.put("hackSeconds", "Seconds a hack takes with no Rig Lock, no Rig Alarm and the owner online (3..3600).");
            help.put("offlineOwnerMultiplier", "Hack time is multiplied by this when the owner is offline "
                    + "(1 = same as online).");
            help.put("stealFraction", "Part of the controller's recent earnings a finished hack takes "
                    + "(0.10 = 10%).");
            help.put("maxStealBby", "Most BBY one hack can take. Never more than the owner holds.");
            help.put("minStealBby", "A hack that would take less than this BBY fails with 'nothing to take' "
                    + "(no cooldown used).");
            help.put("earningsWindowMinutes", "How far back 'recent earnings' reach (60 = the last hour).");
            help.put("victimCooldownMinutes", "After a successful heist the owner cannot be robbed again "
                    + "for this long.");
            help.put("thiefCooldownMinutes", "After a successful heist the thief must wait this long before "
                    + "the next one.");
            help.put("maxHackDistance", "The thief must stay within this many blocks of the controller (2..8).");
            help.put("moveTolerance", "Moving more than this many blocks from where the hack started stops it.");
            help.put("lockMk1Multiplier", "Hack time multiplier with a Rig Lock Mk1 installed on the controller.");
            help.put("lockMk2Multiplier", "Hack time multiplier with a Rig Lock Mk2.");
            help.put("lockMk3Multiplier", "Hack time multiplier with a Rig Lock Mk3 when lockMk3BlocksHeists "
                    + "is false.");
            help.put("lockMk3BlocksHeists", "true: a Rig Lock Mk3 makes the controller impossible to hack.");
            help.put("alarmRadius", "Rig Alarms of the owner (or their co-op) within this many blocks of the "
                    + "controller go off.");
            help.put("alarmMultiplier", "Each counted alarm multiplies the hack time by this "
                    + "(1.25 = 25% longer).");
            help.put("maxAlarmsCounted", "Alarms past this number add no extra time (they still ring).");
            help.put("alarmGlowSeconds", "How long the thief glows after setting off an alarm.");
        }
    }

    public static final class NewsConfig {
        public boolean hints = true;
        /** Chance the planted rumour points at the event that really comes. */
        public double hintAccuracy = 0.75;
        /** How long events are telegraphed ahead. */
        public double leadMinutes = 5.0;
        public java.util.Map<String, String> help = new java.util.LinkedHashMap<>();

        void clamp() {
            hintAccuracy = BlockByteConfig.clamp(hintAccuracy, 0.0, 1.0);
            leadMinutes = BlockByteConfig.clamp(leadMinutes, 0.0, 120.0);
            // Rebuilt on every clamp, like the heist help, so file edits to it never survive a
            // load.
            help = new java.util.LinkedHashMap<>();
            help.put("about", "Market events are planned a few minutes ahead. When one is planned, a rumour "
                    + "headline shows on News Boards and in the terminal news. This help block is rewritten "
                    + "on every load.");
            help.put("hints", "true: a rumour headline appears when a market event is planned.");
            help.put("hintAccuracy", "Chance the rumour points at the event that really comes "
                    + "(0.75 = 3 in 4; otherwise it points at a different event).");
            help.put("leadMinutes", "Minutes between planning an event (and its rumour) and the event "
                    + "starting (0 = events start at once, no rumour).");
        }
    }

    /**
     * Holds the built-in defaults until load() replaces it.
     */
    private static BlockByteConfig INSTANCE = new BlockByteConfig();

    public static BlockByteConfig get() {
        return INSTANCE;
    }

    public static double calculatePowerCostCents(double watts, double seconds, double multiplier) {
        // Zero or negative watts or seconds cost nothing, whatever the multiplier.
        if (watts <= 0 || seconds <= 0) return 0.0;
        // Example: 250 W for 3600 s is 0.25 kWh; at 175 per kWh that is 0.25 * 175 * 100 = 4375
        // cents before the multiplier.
        double kwh = (watts / 1000.0) * (seconds / 3600.0);
        double cents = kwh * get().electricityCostPerKwHour * 100.0;
        return cents * multiplier;
    }

    private static Path file() {
        return Services.platform().configDir().resolve("blockbyte.json");
    }

    public static void load() {
        Path file = file();
        JsonStore.ReadResult result = JsonStore.read(file);

        BlockByteConfig cfg = new BlockByteConfig();
        boolean migrated = false;

        // A read that failed or gave an array or primitive leaves cfg at the built-in defaults.
        if (result.ok() && result.json().isJsonObject()) {
            JsonObject obj = result.json().getAsJsonObject();
            ParseResult parsed = parse(obj);
            cfg = parsed.config();
            if (!parsed.badKeys().isEmpty()) {
                // Keep the file with unreadable values as .bak.
                JsonStore.backup(file);
                LOGGER.error("[BlockByte] blockbyte.json: unreadable values for {}"
                        + " (defaults used for those only; old file kept as .bak)", parsed.badKeys());
            }
            // The version is read from the raw object, not from cfg, because a file without
            // configVersion would get the constructor's current value there and skip migration. A
            // missing, non-primitive or unreadable version counts as 1, so every migration step
            // runs.
            int oldVersion = obj.has("configVersion") && obj.get("configVersion").isJsonPrimitive()
                    ? safeInt(obj, "configVersion") : 1;
            if (oldVersion < CURRENT_VERSION) {
                migrated = true;
                // Migration rewrites the file; an old file must never be lost.
                JsonStore.backup(file);
                // Pre-2 values that still carry the old defaults become the new
                // defaults; values the operator actually changed are kept.
                if (oldVersion < 2) migrateFromV1(cfg, obj);
                // 1.4.0 units rescale: pre-3 values are in the old scale and are
                // converted; unchanged defaults adopt the new defaults.
                if (oldVersion < 3) {
                    for (String line : migrateBbyScale(cfg, obj)) LOGGER.info("[BlockByte] {}", line);
                }
            }
        }

        // Clamping runs after migration, so scaled values that land outside a range are bounded
        // too. configVersion is set only afterwards, so the file written below always carries the
        // current version.
        cfg.clamp();
        cfg.configVersion = CURRENT_VERSION;
        // The whole object is swapped. Callers holding a reference from an earlier get() keep the
        // old values and must call get() again after a reload.
        INSTANCE = cfg;

        // Never overwrite a file that could not be read.
        if (!result.corrupt()) JsonStore.writeNow(file, cfg);
        if (migrated) {
            LOGGER.info("[BlockByte] Migrated config to version {} (old file kept as blockbyte.json.bak)",
                    CURRENT_VERSION);
        }
    }

    /** Unreadable keys are reported, not silently ignored. */
    public record ParseResult(BlockByteConfig config, List<String> badKeys) {}

    /**
     * Parses the whole object; if that fails, parses key by key so one bad value
     * never discards the rest of the file. Values that still fail keep their
     * defaults and are reported for logging.
     */
    public static ParseResult parse(JsonObject obj) {
        try {
            // Gson starts from the no-arg constructor, so keys absent from the file keep their
            // built-in defaults.
            BlockByteConfig parsed = JsonStore.GSON.fromJson(obj, BlockByteConfig.class);
            return new ParseResult(parsed != null ? parsed : new BlockByteConfig(), List.of());
        } catch (Exception whole) {
            BlockByteConfig cfg = new BlockByteConfig();
            List<String> bad = new ArrayList<>();
            for (java.util.Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                // Sections parse field by field so one bad heist/news value
                // does not reset the whole section.
                if (entry.getValue().isJsonObject()
                        && ("heists".equals(entry.getKey()) || "news".equals(entry.getKey()))) {
                    if ("heists".equals(entry.getKey())) {
                        cfg.heists = parseSection(entry.getValue().getAsJsonObject(), HeistConfig.class,
                                "heists", bad);
                    } else {
                        cfg.news = parseSection(entry.getValue().getAsJsonObject(), NewsConfig.class,
                                "news", bad);
                    }
                    continue;
                }
                // Each key is parsed alone into a fresh instance, so a type error in one value
                // cannot affect another. The parsed field is then copied across by reflection.
                JsonObject one = new JsonObject();
                one.add(entry.getKey(), entry.getValue());
                try {
                    BlockByteConfig single = JsonStore.GSON.fromJson(one, BlockByteConfig.class);
                    // getField sees only public fields. Unknown keys, and keys naming private
                    // fields such as INSTANCE, throw NoSuchFieldException and are skipped without
                    // being reported.
                    java.lang.reflect.Field field = BlockByteConfig.class.getField(entry.getKey());
                    // Public static fields such as CURRENT_VERSION are never overwritten from the
                    // file.
                    if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.set(cfg, field.get(single));
                    }
                } catch (NoSuchFieldException ignore) {
                    // Unknown keys are ignored.
                } catch (Exception e) {
                    bad.add(entry.getKey());
                }
            }
            return new ParseResult(cfg, bad);
        }
    }

    private static <T> T parseSection(JsonObject obj, Class<T> type, String name, List<String> bad) {
        T section;
        try {
            // Needs an accessible no-arg constructor; both section classes have the implicit one.
            section = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Cannot happen for the two section classes passed in. It is rethrown unchecked rather
            // than reported as a bad key.
            throw new IllegalStateException(e);
        }
        for (java.util.Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            JsonObject one = new JsonObject();
            one.add(entry.getKey(), entry.getValue());
            try {
                T single = JsonStore.GSON.fromJson(one, type);
                java.lang.reflect.Field field = type.getField(entry.getKey());
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.set(section, field.get(single));
                }
            } catch (NoSuchFieldException ignore) {
                // Unknown keys are ignored.
            } catch (Exception e) {
                // Section keys are reported with their section prefix, e.g. heists.hackSeconds.
                bad.add(name + "." + entry.getKey());
            }
        }
        return section;
    }

    /** Clamps every value after in-code edits. */
    public void clampAll() {
        clamp();
    }

    private static int safeInt(JsonObject obj, String key) {
        try {
            return obj.get(key).getAsInt();
        } catch (Exception e) {
            // Falling back to 1 treats an unreadable version as the oldest, so all migrations run.
            return 1;
        }
    }

    // Defaults before the 1.4.0 BBY scale.
    public static final double OLD_BASE_PRICE = 45_000.0;
    public static final double OLD_BBY_PER_MH_HOUR = 0.00018;
    public static final double OLD_BIG_SELL = 0.25;
    public static final double OLD_IMPACT_PER_BBY = 0.02;

    /**
     * Converts the four BBY-scale values from the pre-1.4.0 scale: a value that
     * still carries the old default, or already equals the new default, becomes
     * the new default; any other value is scaled (price and per-BBY impact by
     * 1/1000, BBY amounts by 1000). Returns log lines, one per scaled value.
     */
    public static List<String> migrateBbyScale(BlockByteConfig cfg, JsonObject old) {
        // Used only as the source of the current defaults.
        BlockByteConfig d = new BlockByteConfig();
        final double f = 1000.0;
        List<String> log = new ArrayList<>();
        // Only keys present in the old file are touched. A missing key already holds the new
        // default from the constructor and must not be scaled.
        if (old.has("baseBbyPrice"))
            cfg.baseBbyPrice = scaled("baseBbyPrice", cfg.baseBbyPrice, OLD_BASE_PRICE, d.baseBbyPrice, 1 / f, log);
        if (old.has("bbyPerMhPerHour"))
            cfg.bbyPerMhPerHour = scaled("bbyPerMhPerHour", cfg.bbyPerMhPerHour, OLD_BBY_PER_MH_HOUR, d.bbyPerMhPerHour, f, log);
        if (old.has("bigSellBby"))
            cfg.bigSellBby = scaled("bigSellBby", cfg.bigSellBby, OLD_BIG_SELL, d.bigSellBby, f, log);
        if (old.has("sellImpactPerBby"))
            cfg.sellImpactPerBby = scaled("sellImpactPerBby", cfg.sellImpactPerBby, OLD_IMPACT_PER_BBY, d.sellImpactPerBby, 1 / f, log);
        return log;
    }

    private static double scaled(String key, double value, double oldDefault, double newDefault,
                                 double mul, List<String> log) {
        // A relative tolerance still matches the old default after parsing round-off. It maps
        // straight to the new default rather than scaling, since 0.00018 * 1000 need not come out
        // as exactly 0.18 in binary.
        if (Math.abs(value - oldDefault) <= Math.abs(oldDefault) * 1e-9) return newDefault;
        // A value already in the new scale, such as 45.0, is left alone rather than divided a
        // second time. Any other value is scaled; e.g. a price of 90000 becomes 90.
        if (value == newDefault) return newDefault;
        double v = value * mul;
        log.add("Config " + key + " was changed from the default; scaled to the 1.4.0 BBY scale: "
                + value + " -> " + v);
        return v;
    }

    /** Moves v1 values that still carry the retired defaults to the current
     *  defaults; other values are kept. */
    private static void migrateFromV1(BlockByteConfig cfg, JsonObject old) {
        BlockByteConfig defaults = new BlockByteConfig();
        // 0.12 and 128 are the retired v1 defaults. Any other value was set by the operator and is
        // kept.
        if (Math.abs(cfg.electricityCostPerKwHour - 0.12) < 1e-9) {
            cfg.electricityCostPerKwHour = defaults.electricityCostPerKwHour;
        }
        if (cfg.maxNetworkTraversalNodes == 128) {
            cfg.maxNetworkTraversalNodes = defaults.maxNetworkTraversalNodes;
        }
    }

    private void clamp() {
        baseBbyPrice = clamp(baseBbyPrice, 0.1, 100_000);
        catalogFee = clamp(catalogFee, 0.05, 0.60);
        supplyStepPerUnit = clamp(supplyStepPerUnit, 0, 0.05);
        supplyDriftPerMarketTick = clamp(supplyDriftPerMarketTick, 0.001, 1.0);
        // Clamped in long arithmetic so large cash values are not rounded through double.
        startingCash = Math.max(0, Math.min(startingCash, 100_000_000_000L));
        bbyPerMhPerHour = clamp(bbyPerMhPerHour, 0, 1000);
        targetBlockSeconds = clamp(targetBlockSeconds, 5, 86_400);
        // The casts are lossless because every bound fits in an int.
        blocksPerHalving = (int) clamp(blocksPerHalving, 10, 10_000_000);
        maxHalvings = (int) clamp(maxHalvings, 0, 30);
        maxNetworkTraversalNodes = (int) clamp(maxNetworkTraversalNodes, 16, 8_192);
        minerWearPerTick = clamp(minerWearPerTick, 0, 0.05);
        miningXpPerMinuteCap = (int) clamp(miningXpPerMinuteCap, 0, 10_000);
        electricityCostPerKwHour = clamp(electricityCostPerKwHour, 0, 1_000_000);
        basicGeneratorWatts = clamp(basicGeneratorWatts, 1, 1_000_000);
        generatorBurnTimeMultiplier = clamp(generatorBurnTimeMultiplier, 0.1, 20.0);
        batteryCapacityJoules = clamp(batteryCapacityJoules, 1000, 1_000_000_000_000.0);
        solarPanelPeakWatts = clamp(solarPanelPeakWatts, 0, 1_000_000);
        windTurbinePeakWatts = clamp(windTurbinePeakWatts, 0, 1_000_000);
        contractsPerDay = (int) clamp(contractsPerDay, 1, 6);
        blockFindsPerHour = clamp(blockFindsPerHour, 0, 60);
        blockFindMinutes = clamp(blockFindMinutes, 0, 120);
        announcementCooldownSeconds = (int) clamp(announcementCooldownSeconds, 0, 86_400);
        bigSellBby = clamp(bigSellBby, 0.001, 1_000_000_000);
        sellImpactPerBby = clamp(sellImpactPerBby, 0, 0.5);
        payCooldownSeconds = (int) clamp(payCooldownSeconds, 0, 3600);
        overclockBurnoutChancePerMinute = clamp(overclockBurnoutChancePerMinute, 0, 1);
        overclockBurnoutDamage = clamp(overclockBurnoutDamage, 0, 99);
        tradeCooldownTicks = (int) clamp(tradeCooldownTicks, 0, 200);
        terminalRange = clamp(terminalRange, 3, 64);
        // A JSON null for a section leaves the field null after parsing. It is replaced with a
        // default section before that section's own clamp runs.
        if (heists == null) heists = new HeistConfig();
        if (news == null) news = new NewsConfig();
        heists.clamp();
        news.clamp();
    }

    static double clamp(double v, double min, double max) {
        // NaN would pass through Math.max and Math.min unchanged, so it is mapped to the lower
        // bound instead. Infinities clamp to the bounds like any other value.
        if (Double.isNaN(v)) return min;
        return Math.max(min, Math.min(max, v));
    }
}
