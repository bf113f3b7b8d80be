// Stand-in for Minecraft's MappedRegistry, not Minecraft's code.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Ids to values and back; with a default id it is a DefaultedRegistry (unknown ids give the default). */
public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public void put(Identifier id, T value) {
        // Only duplicate ids are rejected, so one value under two ids is accepted and getKey gives
        // the later id; Minecraft's registry also rejects duplicate values.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public T getValue(Identifier id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultId == null ? v : byId.get(defaultId);
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.List.copyOf(byId.values()).iterator();
    }
}
