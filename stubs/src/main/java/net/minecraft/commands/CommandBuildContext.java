// Stand-in for Minecraft's CommandBuildContext, not Minecraft's code.
package net.minecraft.commands;

public interface CommandBuildContext {}
