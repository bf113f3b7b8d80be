// Stand-in for Minecraft's AdvancementHolder, not Minecraft's code.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {
}
