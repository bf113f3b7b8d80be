// Stand-in for Minecraft's LocalPlayer, not Minecraft's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The client's player; shares the server player's inventory in single player. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile, Inventory shared) {
        super(level, profile, shared);
    }
}
