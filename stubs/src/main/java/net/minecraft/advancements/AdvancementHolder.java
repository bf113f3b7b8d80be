// Stand-in for Minecraft's AdvancementHolder, not Minecraft's code.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.Identifier;

/** An advancement by id, with the names of its criteria. */
public record AdvancementHolder(Identifier id, Set<String> criteria) {
}
