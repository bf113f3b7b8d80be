// Stand-in for Minecraft's TagKey, not Minecraft's code.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in host step: a tag with fixed members (ids in the "minecraft" namespace). */
    static <T> TagKey<T> fixed(ResourceKey<? extends Registry<T>> registry, String name, String... members) {
        TagKey<T> tag = create(registry, Identifier.withDefaultNamespace(name));
        MEMBERS.put(tag, Set.of(java.util.Arrays.stream(members).map(Identifier::withDefaultNamespace).toArray(Identifier[]::new)));
        return tag;
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(Identifier id) {
        return MEMBERS.getOrDefault(this, Set.of()).contains(id);
    }
}
