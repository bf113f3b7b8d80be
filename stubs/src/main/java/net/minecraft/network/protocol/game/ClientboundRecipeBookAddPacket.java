// Stand-in for Minecraft's ClientboundRecipeBookAddPacket, not Minecraft's code.
package net.minecraft.network.protocol.game;

import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

/**
 * Carries no stream codec, unlike Minecraft's packet.
 */
public record ClientboundRecipeBookAddPacket(List<Entry> entries, boolean replace) implements Packet<Object> {

    public record Entry(RecipeDisplayEntry contents, boolean notification, boolean highlight) {}
}
