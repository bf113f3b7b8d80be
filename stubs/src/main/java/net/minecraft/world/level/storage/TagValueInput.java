// Stand-in for Minecraft's TagValueInput, not Minecraft's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Reads a CompoundTag (saved data or an update tag). */
public final class TagValueInput implements ValueInput {
    /** A value stored with a codec; it reads back only through the same codec. */
    record Stored(Codec<?> codec, Object value) {}

    private final CompoundTag tag;

    private TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @SuppressWarnings("unchecked")
    static <T> T copyOf(T value) {
        return value instanceof ItemStack s ? (T) s.copy() : value;
    }

    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public int getIntOr(String key, int d) { return tag.getIntOr(key, d); }
    @Override public long getLongOr(String key, long d) { return tag.getLongOr(key, d); }
    @Override public double getDoubleOr(String key, double d) { return tag.getDoubleOr(key, d); }
    @Override public boolean getBooleanOr(String key, boolean d) { return tag.getBooleanOr(key, d); }
    @Override public String getStringOr(String key, String d) { return tag.getStringOr(key, d); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Codec<T> codec) {
        // Reads back only values stored with this very codec object; Minecraft decodes saved data
        // with whatever codec is given.
        return tag.get(key) instanceof Stored s && s.codec() == codec ? Optional.of(copyOf((T) s.value())) : Optional.empty();
    }
}
