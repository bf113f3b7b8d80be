// Stand-in for REI's CategoryIdentifier, not REI's code.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

public final class CategoryIdentifier<T extends Display> {
    private final Identifier id;

    private CategoryIdentifier(Identifier id) {
        this.id = id;
    }

    public static <T extends Display> CategoryIdentifier<T> of(String namespace, String path) {
        return new CategoryIdentifier<>(Identifier.fromNamespaceAndPath(namespace, path));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryIdentifier<?> c && c.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
