// Stand-in for Minecraft's PlayerList, not Minecraft's code.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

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

    /** Host step: the player joins with the entity tags kept when they last left (no loader event is fired here). */
    public void placeNewPlayer(ServerPlayer player) {
        try {
            if (Files.exists(dataFile(player))) player.entityTags().addAll(Files.readAllLines(dataFile(player)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.add(player);
        player.level().players().add(player);
    }

    /** Host step: the player's entity tags are kept in the world folder, then they leave and are marked removed (no loader event is fired here). */
    public void remove(ServerPlayer player) {
        try {
            Files.createDirectories(dataFile(player).getParent());
            Files.write(dataFile(player), player.entityTags());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.remove(player);
        player.level().players().remove(player);
        player.discard();
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata").resolve(player.getUUID() + ".txt");
    }
}
