// Stand-in for Minecraft's Registry, not Minecraft's code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    Optional<T> getOptional(Identifier id);

    T getValue(Identifier id);

    /** Stand-in registration step behind {@link #register}. */
    void put(Identifier id, T value);

    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.put(id, value);
        return value;
    }
}
