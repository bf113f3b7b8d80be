/*
 * Simulates one BBY price that wanders randomly while being pulled toward a base price scaled by
 * the active market event. It records that price as open/high/low/close candles at three
 * resolutions, keeps per-item supply multipliers, and saves all of it to market.json. All state is
 * static. init must run before save does anything, because it sets the file path. tick advances
 * the event countdown, the forecast, the price and the supply drift in that order, while
 * applySellPressure and triggerHalving move the price between ticks. revision and supplyRevision
 * go up on each price, event or supply change so readers can tell when the data is stale.
 */
package com.solreno.blockbyte.economy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreno.blockbyte.BlockByte;
import com.solreno.blockbyte.config.BlockByteConfig;
import com.solreno.blockbyte.progression.StatsManager;
import com.solreno.blockbyte.util.JsonStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class MarketSimulation {
    /**
     * ticksPerCandle counts price samples folded into one candle by recordPrice, including extra
     * samples from sell pressure and halvings. maxCandles is the history length that trim keeps,
     * dropping the oldest candles first.
     */
    public enum Resolution {
        HOUR(4, 30),
        DAY(96, 30),
        WEEK(720, 28);

        public final int ticksPerCandle;
        public final int maxCandles;

        Resolution(int ticksPerCandle, int maxCandles) {
            this.ticksPerCandle = ticksPerCandle;
            this.maxCandles = maxCandles;
        }
    }

    /**
     * Within this class only priceMultiplier is read, as the target price in tick. color styles
     * the start notice sent from setEvent.
     */
    public enum MarketEventType {
        NORMAL(1.0, 1.0, 1.0, ChatFormatting.GRAY),
        BULL_RUN(1.35, 1.0, 1.0, ChatFormatting.GREEN),
        MARKET_CRASH(0.70, 1.0, 1.0, ChatFormatting.RED),
        TECH_SHORTAGE(1.0, 1.30, 1.0, ChatFormatting.YELLOW),
        ENERGY_CRISIS(1.0, 1.0, 1.50, ChatFormatting.GOLD);

        public final double priceMultiplier;
        public final double techPriceMultiplier;
        public final double powerCostMultiplier;
        public final ChatFormatting color;

        MarketEventType(double price, double tech, double power, ChatFormatting color) {
            this.priceMultiplier = price;
            this.techPriceMultiplier = tech;
            this.powerCostMultiplier = power;
            this.color = color;
        }

        /**
         * Lowercasing with Locale.ROOT keeps the key independent of the server locale, so BULL_RUN
         * always becomes market.blockbyte.event.bull_run.
         */
        public String translationKey() {
            return "market.blockbyte.event." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Each tick subtracts this from eventTicksRemaining, so the 6000-tick events started by the
     * forecast last ten tick calls. setEvent also uses it as the minimum duration of any
     * non-NORMAL event.
     */
    public static final int TICK_INTERVAL = 600;
    /**
     * Names the forecast may choose from. NORMAL is absent, so a forecast always announces a real
     * event.
     */
    private static final String[] PLANNED = {"BULL_RUN", "MARKET_CRASH", "TECH_SHORTAGE", "ENERGY_CRISIS"};

    private static final EventForecast FORECAST = new EventForecast();
    private static final Random RANDOM = new Random();
    private static final Map<String, Double> SUPPLY = new ConcurrentHashMap<>();
    /**
     * reset fills this map with an empty list for every Resolution, so CANDLES.get never returns
     * null once the class is loaded.
     */
    private static final Map<Resolution, List<Candle>> CANDLES = new HashMap<>();

    private static double currentPrice;
    private static MarketEventType currentEvent = MarketEventType.NORMAL;
    private static int eventTicksRemaining = 0;
    private static Path marketFile;
    private static boolean dirty = false;
    private static int revision = 0;
    private static int supplyRevision = 0;
    /**
     * Owners who mined during the current energy crisis, and owners who were starved of power
     * during it. endEvent awards only owners that are in the first set and not in the second.
     */
    private static final Set<UUID> CRISIS_MINED = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> CRISIS_FAILED = ConcurrentHashMap.newKeySet();

    static {
        // Runs reset at class load so the candle lists exist and the price starts at the base
        // price before init is called.
        reset();
    }

    private MarketSimulation() {}

    public static double basePrice() { return BlockByteConfig.get().baseBbyPrice; }
    /**
     * The price is held between a third of the base price and 2.1 times it, for example 33.33 to
     * 210 when the base is 100.
     */
    public static double minPrice() { return basePrice() / 3.0; }
    public static double maxPrice() { return basePrice() * 2.1; }

    /**
     * Also sets marketFile to null, which turns save into a no-op until init runs again. Both
     * revisions are bumped so any cached views refresh.
     */
    public static void reset() {
        SUPPLY.clear();
        CANDLES.clear();
        if (CRISIS_MINED != null) CRISIS_MINED.clear();
        if (CRISIS_FAILED != null) CRISIS_FAILED.clear();
        for (Resolution r : Resolution.values()) CANDLES.put(r, new ArrayList<>());
        currentPrice = basePrice();
        currentEvent = MarketEventType.NORMAL;
        eventTicksRemaining = 0;
        FORECAST.clear();
        marketFile = null;
        dirty = false;
        revision++;
        supplyRevision++;
    }

    /**
     * An unreadable file, or one that is not a JSON object, starts a fresh seeded history. A file
     * with "version" loads as the current format. A file without it is backed up and converted.
     * The last two cases set dirty so the next save writes the current format. The final clamp
     * pulls a stored price back into range if the configured base price has changed since it was
     * saved.
     */
    public static void init(MinecraftServer server, Path modDir) {
        reset();
        marketFile = modDir.resolve("market.json");
        JsonStore.ReadResult result = JsonStore.read(marketFile);
        if (!result.ok() || !result.json().isJsonObject()) {
            seedHistory();
            dirty = true;
        } else {
            JsonObject obj = result.json().getAsJsonObject();
            if (obj.has("version")) {
                loadV2(JsonStore.GSON.fromJson(obj, MarketData.class));
            } else {
                JsonStore.backup(marketFile);
                loadV1(obj);
                dirty = true;
            }
        }
        currentPrice = clampPrice(currentPrice);
    }

    /**
     * A non-positive stored price falls back to the base price. A pending event survives only if
     * it parses to something other than NORMAL, so unknown names are dropped. Supply entries are
     * kept only for item ids that ShopCatalog still knows.
     */
    private static void loadV2(MarketData data) {
        if (data == null) {
            seedHistory();
            return;
        }
        currentPrice = data.currentPrice > 0 ? data.currentPrice : basePrice();
        currentEvent = parseEvent(data.event);
        eventTicksRemaining = Math.max(0, data.eventTicks);
        MarketEventType planned = data.pendingEvent == null ? null : parseEvent(data.pendingEvent);
        if (planned != null && planned != MarketEventType.NORMAL) {
            FORECAST.restore(planned.name(), data.pendingTicks);
        }
        if (data.candles != null) for (Resolution r : Resolution.values()) {
            Series s = data.candles.get(r.name());
            if (s == null || s.candles == null) continue;
            List<Candle> list = CANDLES.get(r);
            for (Candle c : s.candles) if (c != null) list.add(c);
            trim(r);
        }
        if (data.supply != null) data.supply.forEach((k, v) -> {
            if (k != null && v != null && ShopCatalog.getById(k) != null) {
                SUPPLY.put(k, ShopPricing.clampSupply(v));
            }
        });
        // seedHistory replaces currentPrice with the end of its generated walk, so a file with no
        // hour candles loses its stored price.
        if (CANDLES.get(Resolution.HOUR).isEmpty()) seedHistory();
    }

    /**
     * Each legacy history value becomes a flat candle with ticks at 0. recordPrice therefore keeps
     * extending the last migrated candle until it has four samples.
     */
    private static void loadV1(JsonObject obj) {
        currentPrice = obj.has("currentPrice") ? obj.get("currentPrice").getAsDouble() : basePrice();
        currentEvent = parseEvent(obj.has("event") ? obj.get("event").getAsString() : "NORMAL");
        eventTicksRemaining = obj.has("eventTicks") ? Math.max(0, obj.get("eventTicks").getAsInt()) : 0;
        if (obj.has("history") && obj.get("history").isJsonArray()) {
            JsonArray arr = obj.getAsJsonArray("history");
            for (JsonElement e : arr) {
                double p = e.getAsDouble();
                CANDLES.get(Resolution.HOUR).add(new Candle(p));
            }
            trim(Resolution.HOUR);
        }
        if (CANDLES.get(Resolution.HOUR).isEmpty()) seedHistory();
        BlockByte.LOGGER.info("[BlockByte] Migrated 1.0.0 market data (old file kept as market.json.bak)");
    }

    /**
     * valueOf throws on a null or unknown name, and both cases fall back to NORMAL.
     */
    private static MarketEventType parseEvent(String name) {
        try {
            return MarketEventType.valueOf(name);
        } catch (Exception e) {
            return MarketEventType.NORMAL;
        }
    }

    /**
     * Builds 30 full hour candles of four steps each. Every step moves the price by at most half a
     * percent of the base price, about ±0.5 when the base is 100. Only HOUR is seeded, so DAY and
     * WEEK start empty.
     */
    private static void seedHistory() {
        double p = basePrice();
        List<Candle> list = CANDLES.get(Resolution.HOUR);
        for (int i = 0; i < 30; i++) {
            Candle c = new Candle(p);
            for (int k = 0; k < Resolution.HOUR.ticksPerCandle; k++) {
                p = clampPrice(p + (RANDOM.nextDouble() - 0.5) * basePrice() * 0.01);
                c.h = Math.max(c.h, p);
                c.l = Math.min(c.l, p);
                c.c = p;
            }
            c.ticks = Resolution.HOUR.ticksPerCandle;
            list.add(c);
        }
        currentPrice = p;
    }

    /**
     * The candle lists and the supply map are new containers, but the Candle objects inside them
     * are the same instances that recordPrice keeps updating.
     */
    public static MarketData snapshot() {
        MarketData data = new MarketData();
        data.currentPrice = currentPrice;
        data.event = currentEvent.name();
        data.eventTicks = eventTicksRemaining;
        data.pendingEvent = FORECAST.pending();
        data.pendingTicks = FORECAST.ticksLeft();
        for (Resolution r : Resolution.values()) {
            Series s = new Series();
            s.candles = new ArrayList<>(CANDLES.get(r));
            data.candles.put(r.name(), s);
        }
        data.supply = new HashMap<>(SUPPLY);
        return data;
    }

    /**
     * dirty is cleared as soon as the write is issued, even when the write runs asynchronously.
     */
    public static void save(boolean async) {
        if (marketFile == null) return;
        if (async) JsonStore.writeAsync(marketFile, snapshot());
        else JsonStore.writeNow(marketFile, snapshot());
        dirty = false;
    }

    public static boolean isDirty() { return dirty; }

    public static void setPriceForTest(double price) {
        currentPrice = clampPrice(price);
        dirty = true;
        revision++;
    }

    public static double getCurrentPrice() { return currentPrice; }
    public static MarketEventType getCurrentEvent() { return currentEvent; }
    public static int getEventTicksRemaining() { return eventTicksRemaining; }
    public static int revision() { return revision; }
    public static int supplyRevision() { return supplyRevision; }

    public static List<Candle> getCandles(Resolution r) { return new ArrayList<>(CANDLES.get(r)); }
    public static double getSupply(String itemId) { return SUPPLY.getOrDefault(itemId, 1.0); }

    /**
     * Values within 1e-9 of the neutral 1.0 are removed rather than stored, so SUPPLY only holds
     * items whose supply differs from neutral. getSupply reports 1.0 for missing items.
     */
    public static void setSupply(String itemId, double supply) {
        double s = ShopPricing.clampSupply(supply);
        if (Math.abs(s - 1.0) < 1e-9) SUPPLY.remove(itemId);
        else SUPPLY.put(itemId, s);
        dirty = true;
        supplyRevision++;
    }

    /**
     * Iterates over a copy of the entries so the map can be changed inside the loop. An entry that
     * drifts exactly to 1.0 is dropped. Any non-empty map counts as changed.
     */
    private static void driftSupply() {
        double rate = BlockByteConfig.get().supplyDriftPerMarketTick;
        boolean changed = false;
        for (Map.Entry<String, Double> e : new ArrayList<>(SUPPLY.entrySet())) {
            double next = ShopPricing.drift(e.getValue(), rate);
            if (next == 1.0) SUPPLY.remove(e.getKey());
            else SUPPLY.put(e.getKey(), next);
            changed = true;
        }
        if (changed) {
            dirty = true;
            supplyRevision++;
        }
    }

    public static void tick(MinecraftServer server) {
        // busy is read before the countdown, so the forecast still sees the event as active on the
        // call where it expires.
        boolean busy = eventTicksRemaining > 0;
        if (eventTicksRemaining > 0) {
            eventTicksRemaining -= TICK_INTERVAL;
            if (eventTicksRemaining <= 0) {
                eventTicksRemaining = 0;
                endEvent();
                currentEvent = MarketEventType.NORMAL;
                NewsFeed.push("news.blockbyte.stabilized");
            }
        }
        var news = BlockByteConfig.get().news;
        // Converts the configured lead minutes into market ticks at two per tick per minute, so a
        // lead of 5 minutes becomes 10.
        EventForecast.Step step = FORECAST.step(RANDOM, busy, 0.10,
            (int) Math.round(news.leadMinutes * 2.0), news.hints, news.hintAccuracy, PLANNED);
        if (step.hint() != null) NewsFeed.push("news.blockbyte.hint." + step.hint().toLowerCase(Locale.ROOT));
        if (step.start() != null) setEvent(server, parseEvent(step.start()), 6000);
        if (step.hint() != null || step.start() != null) dirty = true;

        double target = basePrice() * currentEvent.priceMultiplier;
        // Each tick closes 5% of the gap to the target and adds noise of up to ±1.35% of the base
        // price. For example, during BULL_RUN with a base of 100 and a price of 100, the target is
        // 135, the drift is 1.75, and the new price lands near 101.75 ± 1.35 before clamping.
        double drift = 0.05 * (target - currentPrice);
        double shock = (RANDOM.nextDouble() - 0.5) * basePrice() * 0.027;
        currentPrice = clampPrice(currentPrice + drift + shock);
        recordPrice(currentPrice);
        driftSupply();
        dirty = true;
        revision++;
    }

    public static void clearForecast() {
        FORECAST.clear();
        dirty = true;
    }

    /**
     * endEvent pays out only when the event type changes. Starting ENERGY_CRISIS again while it is
     * already running clears its tallies without awarding anything. A NORMAL event gets zero
     * remaining ticks, and any other event lasts at least one TICK_INTERVAL. Only BULL_RUN and
     * MARKET_CRASH send a start notice, and only when a server is given.
     */
    public static void setEvent(MinecraftServer server, MarketEventType event, int durationTicks) {
        if (currentEvent != event) endEvent();
        currentEvent = event;
        if (event == MarketEventType.ENERGY_CRISIS) {
            CRISIS_MINED.clear();
            CRISIS_FAILED.clear();
        }
        NewsFeed.push("news.blockbyte.event." + event.name().toLowerCase(Locale.ROOT));
        eventTicksRemaining = event == MarketEventType.NORMAL ? 0 : Math.max(TICK_INTERVAL, durationTicks);
        dirty = true;
        revision++;
        if (server != null && (event == MarketEventType.BULL_RUN || event == MarketEventType.MARKET_CRASH)) {
            StatsManager.notifyStarted(server, Component.translatable(event.translationKey()).withStyle(event.color), Set.of());
        }
    }

    /**
     * Each resolution is updated on its own. A full last candle, or none at all, starts a new
     * candle that opens at the previous close, so the chart has no gaps. For example, a last close
     * of 100 and a new price of 102 give o=100, h=102, l=100, c=102, ticks=1.
     */
    private static void recordPrice(double price) {
        for (Resolution r : Resolution.values()) {
            List<Candle> list = CANDLES.get(r);
            Candle last = list.isEmpty() ? null : list.get(list.size() - 1);
            if (last == null || last.ticks >= r.ticksPerCandle) {
                Candle c = new Candle(last == null ? price : last.c);
                c.h = Math.max(c.h, price);
                c.l = Math.min(c.l, price);
                c.c = price;
                c.ticks = 1;
                list.add(c);
                trim(r);
            } else {
                last.h = Math.max(last.h, price);
                last.l = Math.min(last.l, price);
                last.c = price;
                last.ticks++;
            }
        }
    }

    private static void trim(Resolution r) {
        List<Candle> list = CANDLES.get(r);
        while (list.size() > r.maxCandles) list.remove(0);
    }

    /**
     * Calls outside an energy crisis are ignored. If starved and mining are both true, starved
     * wins. Once an owner is marked as failed, later mining does not remove the mark.
     */
    public static void noteCrisisMining(UUID owner, boolean mining, boolean starved) {
        if (owner == null || currentEvent != MarketEventType.ENERGY_CRISIS) return;
        if (starved) CRISIS_FAILED.add(owner);
        else if (mining) CRISIS_MINED.add(owner);
    }

    /**
     * Both sets are cleared on every event end, so tallies never carry over into the next event.
     */
    private static void endEvent() {
        if (currentEvent == MarketEventType.ENERGY_CRISIS) {
            for (UUID id : CRISIS_MINED) {
                if (!CRISIS_FAILED.contains(id)) StatsManager.award(id, "energy_crisis");
            }
        }
        CRISIS_MINED.clear();
        CRISIS_FAILED.clear();
    }

    /**
     * A non-positive impact leaves the price, dirty and the revision unchanged. Otherwise the
     * price is scaled down, so an impact of 0.02 turns 100 into 98.
     */
    public static double applySellPressure(double bby) {
        double impact = ShopPricing.bbySellImpact(bby, BlockByteConfig.get().sellImpactPerBby);
        if (impact <= 0) return currentPrice;
        currentPrice = clampPrice(currentPrice * (1.0 - impact));
        recordPrice(currentPrice);
        dirty = true;
        revision++;
        return currentPrice;
    }

    public static void triggerHalving() {
        // Raises the price by 40%, so 100 becomes 140, but the result is still capped at 2.1 times
        // the base price.
        currentPrice = clampPrice(currentPrice * 1.4);
        recordPrice(currentPrice);
        dirty = true;
        revision++;
    }

    /**
     * NaN and non-positive inputs reset to the base price. Positive infinity clamps to the
     * maximum. Rounding by BbyScale is applied after the clamp.
     */
    private static double clampPrice(double p) {
        if (Double.isNaN(p) || p <= 0) p = basePrice();
        return BbyScale.roundPrice(Math.max(minPrice(), Math.min(maxPrice(), p)));
    }

    /**
     * Stores the open, high, low and close prices. ticks counts the samples merged into the
     * candle. The no-argument constructor lets JSON deserialisation fill the fields.
     */
    public static final class Candle {
        public double o;
        public double h;
        public double l;
        public double c;
        public int ticks;

        public Candle() {}

        public Candle(double price) {
            this.o = price;
            this.h = price;
            this.l = price;
            this.c = price;
        }
    }

    public static final class Series {
        public List<Candle> candles = new ArrayList<>();
    }

    /**
     * Persisted form of the whole market state. The presence of version is what routes a file to
     * loadV2. The keys of candles are Resolution names.
     */
    public static final class MarketData {
        public int version = 2;
        public double currentPrice;
        public String event = "NORMAL";
        public int eventTicks = 0;
        public Map<String, Series> candles = new HashMap<>();
        public Map<String, Double> supply = new HashMap<>();
        public String pendingEvent = null;
        public int pendingTicks = 0;
    }
}
