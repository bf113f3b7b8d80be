package com.solreno.blockbyte.economy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solreno.blockbyte.util.JsonStore;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-time world migration to the 1.4.0 "everything × 1000" scale.
 *
 * <p>Every stored BBY amount (balances, toll volume, company funds, pool accruals and per-player
 * totals) is multiplied by {@link #FACTOR}, and every stored price (current price, candle OHLC,
 * price history, sell-at prices) is divided by it. BCE values are untouched.
 *
 * <p>Crash safety: the originals are copied to {@link #BACKUP_SUFFIX} backups, the converted
 * files are staged at {@link #STAGED_SUFFIX} and then moved over the originals in a "moving"
 * phase recorded in the marker, so a restart after a crash finishes the move instead of
 * converting the files a second time.
 */
public final class BbyScale {

    private static final Logger LOGGER = LoggerFactory.getLogger("blockbyte");

    /** The scale factor applied to every amount, and divided out of every price. */
    public static final int FACTOR = 1000;

    /** Whole BBY backing one coin under the 1.4.0 scale. */
    public static final long COIN_BBY = FACTOR;

    /** NBT key that records which scale a stored value is at. */
    public static final String NBT_KEY = "BbyScale";

    /** Marker file in the mod dir; once present the migration is not run again. */
    public static final String MARKER = "bby_scale.json";

    /** Rounding steps per price unit used by {@link #roundPrice}. */
    public static final double PRICE_STEPS = 10000.0;

    /** Backup suffix for the pre-migration originals. */
    public static final String BACKUP_SUFFIX = ".pre-1.4.0.bak";

    /** Staging suffix — converted files wait here until the whole set is ready to move. */
    private static final String STAGED_SUFFIX = ".scaled";

    /** The five JSON stores the migration rewrites, in processing order. */
    public static final List<String> FILES = List.of(
            "balances.json", "network.json", "market.json", "teams.json", "stats.json");

    private BbyScale() {}

    /** The scale marker written to {@link #MARKER}. */
    public static final class Marker {
        public int factor = FACTOR;
        public String state = "done";
    }

    /** Outcome of a {@link #migrateWorld} run. */
    public enum Result {
        /** Marker already present (or the migration failed) — nothing was done. */
        ALREADY_DONE,
        /** No data files at all — a fresh world. */
        FRESH_WORLD,
        /** The files were scaled and the crash-safe move ran. */
        MIGRATED,
        /** A previous run crashed mid-move — staged files were moved, marker set to {@code done}. */
        FINISHED_INTERRUPTED
    }

    /**
     * Runs the one-time migration for {@code modDir}. Safe to call on every start: an existing
     * marker short-circuits everything. Errors are logged and reported as {@link Result#ALREADY_DONE}.
     */
    public static Result migrateWorld(Path modDir) {
        try { return runMigration(modDir); } catch (Exception e) { LOGGER.error("[BlockByte] Could not update BBY amounts in {}", modDir, e); return Result.ALREADY_DONE; } }

    private static Result runMigration(Path modDir) throws IOException {
        Path markerFile = modDir.resolve(MARKER);
        JsonStore.ReadResult m = JsonStore.read(markerFile);
        // Any marker that parses as a JSON object stops a full run; a missing or unreadable marker
        // counts as absent, and the files are converted.
        if (m.ok() && m.json().isJsonObject()) {
            JsonObject mo = m.json().getAsJsonObject();
            // A marker without a state field counts as finished.
            String state = mo.has("state") ? mo.get("state").getAsString() : "done";
            if ("moving".equals(state)) {
                // Crashed between the staged files and the marker "done": finish the move only.
                moveStaged(modDir);
                // The marker turns "done" only after every staged file has moved. A crash here
                // leaves "moving", and the next start repeats the move over whatever staged files
                // remain.
                writeMarker(markerFile, "done");
                LOGGER.info("[BlockByte] Finished an interrupted BBY scale update in {}", modDir);
                return Result.FINISHED_INTERRUPTED;
            }
            return Result.ALREADY_DONE;
        }
        boolean anyData = false;
        // One existing store is enough to run the conversion; missing ones are skipped below.
        for (String name : FILES) if (Files.exists(modDir.resolve(name))) anyData = true;
        if (!anyData) {
            writeMarker(markerFile, "done"); // fresh world: nothing exists at any scale
            return Result.FRESH_WORLD;
        }

        // Crash-safe sequence: (1) stage the converted copies (a re-run overwrites them from the
        // untouched originals), (2) flip the marker to "moving", (3) move the staged files over
        // the originals, (4) flip to "done". A crash before (2) leaves the originals whole; a crash
        // inside (3) leaves leftovers that the "moving" branch above finishes.
        for (String name : FILES) {
            Path file = modDir.resolve(name);
            Path staged = file.resolveSibling(name + STAGED_SUFFIX);
            // Deleting first also means a file skipped below on this run has no staged copy, so
            // the move cannot overwrite it with an older conversion.
            Files.deleteIfExists(staged); // a leftover from a crashed earlier run
            JsonStore.ReadResult r = JsonStore.read(file);
            if (!r.ok()) continue; // missing or unreadable — leave it alone
            // The converters rewrite the tree they are given in place.
            JsonElement converted = convert(name, r.json().deepCopy());
            // An unrecognised shape gets neither a backup nor a staged copy, so the original stays
            // at the old scale.
            if (converted == null) continue;
            // The backup is a byte-for-byte copy of the original file.
            Files.copy(file, file.resolveSibling(name + BACKUP_SUFFIX), StandardCopyOption.REPLACE_EXISTING);
            JsonStore.writeString(staged, JsonStore.GSON.toJson(converted));
        }

        // This is written before the first move, so any original overwritten by a later crash is
        // covered by the "moving" branch on restart.
        writeMarker(markerFile, "moving");
        moveStaged(modDir);
        writeMarker(markerFile, "done");
        LOGGER.info("[BlockByte] Updated BBY amounts to the 1.4.0 scale (x{}; prices /{}). BCE values are unchanged; old files kept as *{}",
                FACTOR, FACTOR, BACKUP_SUFFIX);
        return Result.MIGRATED;
    }

    private static void moveStaged(Path modDir) throws IOException {
        for (String name : FILES) {
            Path staged = modDir.resolve(name + STAGED_SUFFIX);
            if (Files.exists(staged)) {
                // Only converted files have a staged copy; the others keep their originals.
                Files.move(staged, modDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void writeMarker(Path markerFile, String state) {
        Marker marker = new Marker();
        marker.state = state;
        JsonStore.writeNow(markerFile, marker);
    }

    /** Converts one whole file tree; {@code null} when the file or its shape is not understood. */
    public static JsonElement convert(String name, JsonElement json) {
        return switch (name) {
            case "balances.json" -> convertBalances(json);
            case "network.json"  -> convertNetwork(json);
            case "market.json"   -> convertMarket(json);
            case "teams.json"    -> convertTeams(json);
            case "stats.json"    -> convertStats(json);
            default              -> null;
        };
    }

    /** balances.json: every {@code bby} ×FACTOR (BigDecimal, scale 6). */
    static JsonElement convertBalances(JsonElement json) {
        if (!json.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject w = e.getValue().getAsJsonObject();
            if (!w.has("bby") || !w.get("bby").isJsonPrimitive()) continue;
            try {
                // Parsing the text keeps every stored digit. A value that is not a decimal throws
                // and is kept as it was. For example, "1.5" becomes "1500.000000".
                BigDecimal old = new BigDecimal(w.get("bby").getAsString());
                // Stored as a plain string, so 1E+3 is written as "1000000.000000" and never in
                // exponent form.
                w.addProperty("bby", scaleAmount(old).toPlainString());
            } catch (Exception ignored) {
                // Not a clean decimal — leave it as it is.
            }
        }
        return json;
    }

    /** network.json: the lifetime toll volume ×FACTOR. */
    static JsonElement convertNetwork(JsonElement json) {
        if (!json.isJsonObject()) return null;
        times(json.getAsJsonObject(), "totalVolumeBby");
        return json;
    }

    /** market.json: price /FACTOR, every candle OHLC /FACTOR (other candle fields untouched), history /FACTOR. */
    static JsonElement convertMarket(JsonElement json) {
        if (!json.isJsonObject()) return null;
        JsonObject obj = json.getAsJsonObject();
        divide(obj, "currentPrice");
        if (obj.has("candles") && obj.get("candles").isJsonObject()) {
            for (Map.Entry<String, JsonElement> series : obj.getAsJsonObject("candles").entrySet()) {
                if (!series.getValue().isJsonObject()) continue;
                JsonElement list = series.getValue().getAsJsonObject().get("candles");
                if (list == null || !list.isJsonArray()) continue;
                for (JsonElement c : list.getAsJsonArray()) {
                    if (!c.isJsonObject()) continue;
                    // Only open, high, low and close are prices; other candle fields keep their
                    // values.
                    for (String k : new String[]{"o", "h", "l", "c"}) divide(c.getAsJsonObject(), k);
                }
            }
        }
        if (obj.has("history") && obj.get("history").isJsonArray()) {
            JsonArray old = obj.getAsJsonArray("history");
            JsonArray scaled = new JsonArray();
            for (JsonElement p : old) {
                // The new array keeps order and length, and non-numeric entries are copied
                // unchanged.
                if (isNumber(p)) scaled.add(p.getAsDouble() / FACTOR);
                else scaled.add(p);
            }
            obj.add("history", scaled);
        }
        return json;
    }

    /** teams.json: shared wallets and both pool accrual numbers ×FACTOR. */
    static JsonElement convertTeams(JsonElement json) {
        if (!json.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject t = e.getValue().getAsJsonObject();
            times(t, "sharedBby");
            times(t, "poolPendingBby");
            times(t, "poolTotalPaid");
        }
        return json;
    }

    /** stats.json: BBY mined and best block find ×FACTOR, sell-at price /FACTOR. */
    static JsonElement convertStats(JsonElement json) {
        if (!json.isJsonObject()) return null;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject s = e.getValue().getAsJsonObject();
            times(s, "bbyMined");
            times(s, "bestBlockFind");
            divide(s, "sellAtPrice");
        }
        return json;
    }

    /** Rounds a price to the nearest {@code 1 / PRICE_STEPS}. */
    public static double roundPrice(double price) {
        // Example: 1.23456 × 10000 = 12345.6, which rounds to 12346 and gives 1.2346. Halves round
        // up.
        return Math.round(price * PRICE_STEPS) / PRICE_STEPS;
    }

    /** One old-scale amount on the new scale, rounded half-up to 6 decimal places. */
    public static BigDecimal scaleAmount(BigDecimal old) {
        // Results under half a millionth become zero, and 0.0000000005 scales to 0.0000005, which
        // rounds up to 0.000001.
        return old.multiply(BigDecimal.valueOf(FACTOR)).setScale(6, RoundingMode.HALF_UP);
    }

    private static boolean isNumber(JsonElement e) {
        // Only JSON numbers count; a number held as a string, a null or a missing key is left
        // unchanged.
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    private static void times(JsonObject o, String key) {
        // The result is stored as a double, so 12 is written back as 12000.0.
        if (isNumber(o.get(key))) o.add(key, new JsonPrimitive(o.get(key).getAsDouble() * FACTOR));
    }

    private static void divide(JsonObject o, String key) {
        if (isNumber(o.get(key))) o.add(key, new JsonPrimitive(o.get(key).getAsDouble() / FACTOR));
    }
}
