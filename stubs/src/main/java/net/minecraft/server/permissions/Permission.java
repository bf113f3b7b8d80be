// Stand-in for Minecraft's Permission, not Minecraft's code.
package net.minecraft.server.permissions;

/** Granted to players whose permission level is at least {@code level}. */
public record Permission(int level) {
}
