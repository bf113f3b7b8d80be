/*
 * Checks JsonStore's file helpers in a fresh temporary folder. read must tell a missing file, a
 * blank file and broken JSON apart, and it keeps broken content in a .corrupt copy. backup must
 * copy to .bak and skip absent files. Later writes must win, whether queued or immediate, once
 * flush has run.
 */
package com.solreno.blockbyte.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonStoreTest {
    @TempDir Path dir;

    @Test
    void readTellsMissingEmptyAndCorruptApart() throws Exception {
        Path f = dir.resolve("a.json");
        // A missing file is not corrupt and has no json.
        assertEquals(new JsonStore.ReadResult(false, null, false), JsonStore.read(f));
        Files.writeString(f, "  \n");
        // Whitespace alone counts as empty, not corrupt.
        assertFalse(JsonStore.read(f).corrupt());
        Files.writeString(f, "{\"x\": ");
        JsonStore.ReadResult r = JsonStore.read(f);
        assertTrue(r.corrupt());
        assertFalse(r.ok());
        // The broken text is kept unchanged in a .corrupt file beside the original.
        assertEquals("{\"x\": ", Files.readString(dir.resolve("a.json.corrupt")));
        Files.writeString(f, "{\"x\": 1}");
        assertEquals(1, JsonStore.read(f).json().getAsJsonObject().get("x").getAsInt());
    }

    @Test
    void backupReplacesAnOlderCopyAndIgnoresMissingFiles() throws Exception {
        Path f = dir.resolve("b.json");
        JsonStore.backup(f);
        assertFalse(Files.exists(dir.resolve("b.json.bak")));
        Files.writeString(f, "1");
        JsonStore.backup(f);
        Files.writeString(f, "2");
        JsonStore.backup(f);
        // The second backup replaced the first, so .bak holds 2.
        assertEquals("2", Files.readString(dir.resolve("b.json.bak")));
    }

    @Test
    void laterWritesWinWhateverTheirKind() throws Exception {
        Path f = dir.resolve("c.json");
        Map<String, Integer> live = new java.util.HashMap<>(Map.of("v", 1));
        JsonStore.writeAsync(f, live);
        live.put("v", 99); // serialized at the call, so this change is not written
        JsonStore.flush();
        assertEquals(1, JsonStore.read(f).json().getAsJsonObject().get("v").getAsInt());

        JsonStore.writeAsync(f, Map.of("v", 2));
        // The immediate write comes after a queued one for the same file; after flush its 3 must
        // remain, so the older queued 2 cannot land later.
        JsonStore.writeNow(f, Map.of("v", 3));
        JsonStore.flush();
        assertEquals(3, JsonStore.read(f).json().getAsJsonObject().get("v").getAsInt());

        // 47 queued writes to one file must settle on the last value, 50.
        for (int i = 4; i <= 50; i++) JsonStore.writeAsync(f, Map.of("v", i));
        JsonStore.flush();
        assertEquals(50, JsonStore.read(f).json().getAsJsonObject().get("v").getAsInt());
    }
}
