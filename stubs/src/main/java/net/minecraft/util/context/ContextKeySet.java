// Stand-in for Minecraft's ContextKeySet, not Minecraft's code.
package net.minecraft.util.context;

public final class ContextKeySet {
}
