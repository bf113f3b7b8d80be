// Stand-in for Minecraft's DataComponentGetter, not Minecraft's code.
package net.minecraft.core.component;

public interface DataComponentGetter {
    <T> T get(DataComponentType<? extends T> type);
}
