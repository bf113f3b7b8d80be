// Stand-in for Minecraft's ServerPlayer, not Minecraft's code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() { return server; }
    public ServerRecipeBook getRecipeBook() { return recipeBook; }
    public PlayerAdvancements getAdvancements() { return advancements; }

    /** Builds the provider's menu and keeps it as {@link #containerMenu}. */
    /** The title of the menu last opened, for its screen. */
    public Component containerTitle;

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        // Sends no open-screen packet and does not close the previous menu first, unlike
        // Minecraft.
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        containerTitle = provider.getDisplayName();
        return containerMenu == null ? OptionalInt.empty() : OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        // Leaves no menu open (null); Minecraft sends a close packet and falls back to the
        // player's inventory menu.
        containerMenu = null;
    }
}
