// Stand-in for Minecraft's ServerAdvancementManager, not Minecraft's code.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** Knows the advancements found under data/<ns>/advancement/ and their criteria names. */
public class ServerAdvancementManager {
    private final Set<Identifier> ids;

    public ServerAdvancementManager(Set<Identifier> ids) {
        this.ids = Set.copyOf(ids);
    }

    public AdvancementHolder get(Identifier id) {
        if (!ids.contains(id)) return null;
        // Rereads the file on each call and keeps only the criteria names, so each call returns a
        // new holder; Minecraft parses advancements once per reload.
        String file = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(file)) {
            JsonObject criteria = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("criteria");
            return new AdvancementHolder(id, criteria == null ? Set.of() : Set.copyOf(criteria.keySet()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
