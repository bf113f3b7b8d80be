// Stand-in for Minecraft's DataComponentPatch, not Minecraft's code.
package net.minecraft.core.component;

import java.util.Map;

/** The components an item stack carries beyond its item's defaults. */
public final class DataComponentPatch {
    private final Map<DataComponentType<?>, Object> changes;

    public DataComponentPatch(Map<DataComponentType<?>, Object> changes) {
        this.changes = Map.copyOf(changes);
    }

    public boolean isEmpty() {
        return changes.isEmpty();
    }
}
