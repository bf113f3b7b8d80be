// Stand-in for Minecraft's DataComponentType, not Minecraft's code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Compared by identity; a key of the component maps of item stacks. */
public final class DataComponentType<T> {
    private DataComponentType() {}

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static final class Builder<T> {
        public Builder<T> persistent(Codec<T> codec) { return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { return this; }

        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}
