// Stand-in for Minecraft's ServerAdvancementManager, not Minecraft's code.
package net.minecraft.server;

import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

/** Knows the advancement ids found under data/<ns>/advancement/. */
public class ServerAdvancementManager {
    private final Set<Identifier> ids;

    public ServerAdvancementManager(Set<Identifier> ids) {
        this.ids = Set.copyOf(ids);
    }

    public AdvancementHolder get(Identifier id) {
        return ids.contains(id) ? new AdvancementHolder(id) : null;
    }
}
