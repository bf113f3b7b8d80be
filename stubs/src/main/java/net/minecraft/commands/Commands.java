// Stand-in for Minecraft's Commands, not Minecraft's code.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import java.util.function.Predicate;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.Permissions;

public class Commands {

    public static final Permission LEVEL_GAMEMASTERS = Permissions.COMMANDS_GAMEMASTER;

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** True for a player source whose permissions include the given one. */
    public static Predicate<CommandSourceStack> hasPermission(Permission permission) {
        // Fails for any source without a player; Minecraft checks the source's own permissions, so
        // the console can pass.
        return source -> source.player != null && source.player.permissions().hasPermission(permission);
    }

    public enum CommandSelection {}
}
