// Stand-in for Minecraft's ByteBufCodecs, not Minecraft's code.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Offers five fixed codecs and two factories, where Minecraft offers many more.
 */
public interface ByteBufCodecs {

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
        (buf, v) -> new FriendlyByteBuf(buf).writeVarInt(v), buf -> new FriendlyByteBuf(buf).readVarInt());
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
        (buf, v) -> new FriendlyByteBuf(buf).writeVarLong(v), buf -> new FriendlyByteBuf(buf).readVarLong());
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    /** Encode and decode throw for a string longer than {@code maxLength} characters. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, v) -> new FriendlyByteBuf(buf).writeUtf(v, maxLength),
            buf -> new FriendlyByteBuf(buf).readUtf(maxLength));
    }

    /** A VarInt count then the elements; encode and decode throw past {@code maxSize} elements. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalArgumentException("List too big (was " + list.size() + " elements, max " + maxSize + ")");
            }
            new FriendlyByteBuf(buf).writeVarInt(list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int size = new FriendlyByteBuf(buf).readVarInt();
            if (size < 0 || size > maxSize) {
                throw new IllegalStateException("Bad list size " + size + " (max " + maxSize + ")");
            }
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(element.decode(buf));
            return list;
        });
    }
}
