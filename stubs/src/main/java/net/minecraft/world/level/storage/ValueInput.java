// Stand-in for Minecraft's ValueInput, not Minecraft's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import java.util.Optional;

public interface ValueInput {
    Optional<Integer> getInt(String key);
    int getIntOr(String key, int defaultValue);
    long getLongOr(String key, long defaultValue);
    double getDoubleOr(String key, double defaultValue);
    boolean getBooleanOr(String key, boolean defaultValue);
    String getStringOr(String key, String defaultValue);
    <T> Optional<T> read(String key, Codec<T> codec);
}
