/*
 * Tests the one-time world migration that rescales BBY amounts by 1000 in balances.json and
 * market.json. migrateWorld returns a Result saying what it did. A marker file, read back as JSON,
 * records a state that turns later calls into no-ops and lets an interrupted move be finished.
 */
package com.solreno.blockbyte.economy;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.solreno.blockbyte.util.JsonStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BbyScaleTest {
    @TempDir Path dir;

    @Test
    void freshWorldOnlyGetsTheMarker() {
        // A folder with no data files gets only a marker saying done, and the second call finds
        // that marker.
        assertEquals(BbyScale.Result.FRESH_WORLD, BbyScale.migrateWorld(dir));
        assertEquals("done", marker().get("state").getAsString());
        assertEquals(BbyScale.Result.ALREADY_DONE, BbyScale.migrateWorld(dir));
    }

    @Test
    void oldWorldIsScaledOnceWithBackups() throws Exception {
        // One wallet holds 1.5 BBY and 700 cents; the market has a price of 45000 and one hourly
        // candle.
        Files.writeString(dir.resolve("balances.json"), "{\"u\":{\"bby\":\"1.5\",\"cashCents\":700}}");
        Files.writeString(dir.resolve("market.json"),
                "{\"currentPrice\":45000.0,\"candles\":{\"HOUR\":{\"candles\":[{\"o\":1000,\"h\":2000,\"l\":500,\"c\":1500,\"ticks\":7}]}}}");
        assertEquals(BbyScale.Result.MIGRATED, BbyScale.migrateWorld(dir));
        JsonObject w = read("balances.json").getAsJsonObject("u");
        // 1.5 x 1000 = 1500, written as a string with six decimals; cash in cents is left alone.
        assertEquals("1500.000000", w.get("bby").getAsString());
        assertEquals(700, w.get("cashCents").getAsLong());
        JsonObject m = read("market.json");
        // Prices are scaled the other way: 45000 / 1000 = 45, and the candle high becomes 2000 /
        // 1000 = 2.0, while its tick count stays 7.
        assertEquals(45.0, m.get("currentPrice").getAsDouble());
        JsonObject candle = m.getAsJsonObject("candles").getAsJsonObject("HOUR").getAsJsonArray("candles").get(0).getAsJsonObject();
        assertEquals(2.0, candle.get("h").getAsDouble());
        assertEquals(7, candle.get("ticks").getAsInt());
        // The original balances survive in a backup, and the temporary .scaled file is gone once
        // the move completes.
        assertTrue(Files.readString(dir.resolve("balances.json.pre-1.4.0.bak")).contains("\"1.5\""));
        assertFalse(Files.exists(dir.resolve("balances.json.scaled")));
        // A second start changes nothing.
        assertEquals(BbyScale.Result.ALREADY_DONE, BbyScale.migrateWorld(dir));
        assertEquals("1500.000000", read("balances.json").getAsJsonObject("u").get("bby").getAsString());
    }

    @Test
    void anInterruptedMoveIsFinishedWithoutScalingAgain() throws Exception {
        // The marker says moving and a scaled copy already exists, so the run is expected to
        // finish that move, leave 1500, and mark the state done.
        Files.writeString(dir.resolve("balances.json"), "{\"u\":{\"bby\":\"1.5\"}}");
        Files.writeString(dir.resolve("balances.json.scaled"), "{\"u\":{\"bby\":\"1500.000000\"}}");
        Files.writeString(dir.resolve(BbyScale.MARKER), "{\"factor\":1000,\"state\":\"moving\"}");
        assertEquals(BbyScale.Result.FINISHED_INTERRUPTED, BbyScale.migrateWorld(dir));
        assertEquals("1500.000000", read("balances.json").getAsJsonObject("u").get("bby").getAsString());
        assertEquals("done", marker().get("state").getAsString());
    }

    private JsonObject read(String name) {
        // Parses the named file through JsonStore; every file read here holds a JSON object.
        return JsonStore.read(dir.resolve(name)).json().getAsJsonObject();
    }

    private JsonObject marker() {
        return read(BbyScale.MARKER);
    }
}
