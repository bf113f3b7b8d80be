// Stand-in for Minecraft's ValueOutput, not Minecraft's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

public interface ValueOutput {
    void putInt(String key, int value);
    void putLong(String key, long value);
    void putDouble(String key, double value);
    void putBoolean(String key, boolean value);
    void putString(String key, String value);
    <T> void store(String key, Codec<T> codec, T value);
    void discard(String key);
}
