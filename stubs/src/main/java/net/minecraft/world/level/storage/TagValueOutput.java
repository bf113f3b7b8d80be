// Stand-in for Minecraft's TagValueOutput, not Minecraft's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

/** Writes into a CompoundTag; values stored with a codec are kept as objects tagged with that codec. */
public final class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    private TagValueOutput() {}

    public static TagValueOutput createWithoutContext() {
        return new TagValueOutput();
    }

    public CompoundTag buildResult() {
        return tag;
    }

    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void discard(String key) { tag.remove(key); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        tag.put(key, new TagValueInput.Stored(codec, TagValueInput.copyOf(value)));
    }
}
