// Stand-in for DataFixerUpper's RecordCodecBuilder, not DataFixerUpper's code.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import java.util.function.Function;

/** Type-correct only (groups of three fields). */
public final class RecordCodecBuilder<O, F> {
    /**
     * The builder runs only for its types; the returned codec has no encode or decode, unlike
     * DataFixerUpper's working one.
     */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        builder.apply(new Instance<>());
        return new Codec<>() {};
    }

    public static final class Instance<O> {
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> a, RecordCodecBuilder<O, T2> b,
                                                    RecordCodecBuilder<O, T3> c) {
            return new P3<>();
        }
    }

    public static final class P3<O, T1, T2, T3> {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> factory) {
            return new RecordCodecBuilder<>();
        }
    }

    @FunctionalInterface
    public interface Function3<T1, T2, T3, R> {
        R apply(T1 a, T2 b, T3 c);
    }
}
