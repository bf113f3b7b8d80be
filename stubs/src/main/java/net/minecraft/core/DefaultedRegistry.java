// Stand-in for Minecraft's DefaultedRegistry, not Minecraft's code.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
