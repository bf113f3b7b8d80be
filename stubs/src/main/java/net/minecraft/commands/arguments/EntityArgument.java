// Stand-in for Minecraft's EntityArgument, not Minecraft's code.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player given by name (no selectors); resolved among the online players when the command runs. */
public class EntityArgument implements ArgumentType<String> {

    private EntityArgument() {}

    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String wanted = context.getArgument(name, String.class);
        for (ServerPlayer p : context.getSource().getServer().getPlayerList().getPlayers()) {
            if (p.getGameProfile().name().equalsIgnoreCase(wanted)) return p;
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.isEmpty()) throw new CommandSyntaxException("Expected a player name");
        return word;
    }
}
