// Stand-in for Minecraft's CommandSourceStack, not Minecraft's code.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A command run by a player; messages go to that player's chat. */
public class CommandSourceStack {

    final ServerPlayer player;

    /** Host ctor. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer getServer() {
        return player.level().getServer();
    }

    public Collection<String> getOnlinePlayerNames() {
        return getServer().getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().name()).toList();
    }

    /**
     * broadcastToAdmins is ignored; Minecraft's source also tells operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }
}
