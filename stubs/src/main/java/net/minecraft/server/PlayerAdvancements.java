// Stand-in for Minecraft's PlayerAdvancements, not Minecraft's code.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    /** Awarded criteria per advancement id. */
    public final Map<Identifier, Set<String>> awarded = new LinkedHashMap<>();

    /** False for a criterion the advancement does not have or one already awarded. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) return false;
        return awarded.computeIfAbsent(advancement.id(), k -> new LinkedHashSet<>()).add(criterion);
    }
}
