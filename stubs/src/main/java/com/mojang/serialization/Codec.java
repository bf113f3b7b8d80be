// Stand-in for DataFixerUpper's Codec, not DataFixerUpper's code.
package com.mojang.serialization;

import java.util.List;

/** Type-correct only: the stand-in host never encodes to disk. */
public interface Codec<A> {
    Codec<Double> DOUBLE = new Codec<>() {};
    Codec<Integer> INT = new Codec<>() {};
    Codec<String> STRING = new Codec<>() {};

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>();
    }

    default Codec<List<A>> listOf() {
        return new Codec<>() {};
    }
}
