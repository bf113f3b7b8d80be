// Stand-in for Minecraft's PlayerList, not Minecraft's code.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Host step: the player joins (no loader event is fired here). */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().players().add(player);
    }

    /** Host step: the player leaves and is marked removed (no loader event is fired here). */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().players().remove(player);
        player.discard();
    }
}
