/*
 * Tests how blockbyte.json is loaded: before each test the platform's config directory is pointed
 * at a fresh temporary folder, then the test writes a file or none, calls BlockByteConfig.load,
 * and checks the values from get() along with what was written back or backed up.
 */
package com.solreno.blockbyte.config;

import static org.junit.jupiter.api.Assertions.*;

import com.solreno.blockbyte.platform.Platform;
import com.solreno.blockbyte.platform.Services;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockByteConfigTest {
    @TempDir Path dir;
    Path file;

    @BeforeEach
    void configDir() {
        file = dir.resolve("blockbyte.json");
        // A dynamic proxy implements Platform, with configDir returning the temp folder and every
        // other method returning null.
        Services.setPlatform((Platform) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Platform.class}, (p, m, a) -> m.getName().equals("configDir") ? dir : null));
    }

    @Test
    void missingFileIsWrittenWithDefaultsAndHelp() throws Exception {
        // With no file present, load writes one holding version 3, the default values and help
        // text.
        BlockByteConfig.load();
        String text = Files.readString(file);
        assertTrue(text.contains("\"configVersion\": 3"));
        assertTrue(text.contains("\"baseBbyPrice\": 45.0"));
        assertTrue(text.contains("hold use with a Hacking Device on another player's Mining Controller"));
        assertFalse(BlockByteConfig.get().heists.enabled);
    }

    @Test
    void badValuesFallBackAloneAndOutOfRangeValuesAreClamped() throws Exception {
        // Each bad value is replaced on its own: the string for baseBbyPrice falls back to 45.0,
        // catalogFee 5 ends at 0.60, and a list where hackSeconds expects a number falls back to
        // 30.0, while startingCash 250 and heists.enabled survive; the original text is kept in a
        // .bak file.
        Files.writeString(file, "{\"configVersion\":3,\"baseBbyPrice\":\"lots\",\"catalogFee\":5,"
                + "\"startingCash\":250,\"heists\":{\"enabled\":true,\"hackSeconds\":[1]}}");
        BlockByteConfig.load();
        BlockByteConfig c = BlockByteConfig.get();
        assertEquals(45.0, c.baseBbyPrice);
        assertEquals(0.60, c.catalogFee);
        assertEquals(250, c.startingCash);
        assertTrue(c.heists.enabled);
        assertEquals(30.0, c.heists.hackSeconds);
        assertTrue(Files.readString(dir.resolve("blockbyte.json.bak")).contains("lots"));
    }

    @Test
    void olderVersionsMigrateKeepingChangedValues() throws Exception {
        // A file with no configVersion is treated as old: the test expects 45000.0 to become 45.0
        // and 0.5 to become 500.0, 0.12 and 128 to be replaced by 175.0 and 256, and 0.18 to be
        // kept, with the file rewritten as version 3 and the old text backed up.
        Files.writeString(file, "{\"baseBbyPrice\":45000.0,\"electricityCostPerKwHour\":0.12,"
                + "\"maxNetworkTraversalNodes\":128,\"bigSellBby\":0.5,\"bbyPerMhPerHour\":0.18}");
        BlockByteConfig.load();
        BlockByteConfig c = BlockByteConfig.get();
        assertEquals(45.0, c.baseBbyPrice);
        assertEquals(175.0, c.electricityCostPerKwHour);
        assertEquals(256, c.maxNetworkTraversalNodes);
        assertEquals(500.0, c.bigSellBby, 1e-9);
        assertEquals(0.18, c.bbyPerMhPerHour);
        assertTrue(Files.readString(file).contains("\"configVersion\": 3"));
        assertTrue(Files.readString(dir.resolve("blockbyte.json.bak")).contains("45000.0"));
    }

    @Test
    void unreadableFileIsNeverOverwritten() throws Exception {
        // Text that does not parse is left on disk as it is, and the defaults are used for this
        // run.
        Files.writeString(file, "{ broken");
        BlockByteConfig.load();
        assertEquals("{ broken", Files.readString(file));
        assertEquals(45.0, BlockByteConfig.get().baseBbyPrice);
    }
}
