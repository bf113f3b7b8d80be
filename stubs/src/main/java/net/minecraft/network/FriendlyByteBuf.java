// Stand-in for Minecraft's FriendlyByteBuf, not Minecraft's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;

/** Reads and writes through the wrapped buffer (netty's WrappedByteBuf), adding the host's formats. */
public class FriendlyByteBuf extends WrappedByteBuf {

    private static final int MAX_STRING = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarLong too big");
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, MAX_STRING);
    }

    /** Throws when the string is longer than {@code maxLength} characters. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING);
    }

    /** Throws when the encoded string is longer than {@code maxLength} characters. */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("Bad string length " + length + " (max " + maxLength + " characters)");
        }
        if (length > readableBytes()) {
            throw new IllegalStateException("String length " + length + " exceeds the " + readableBytes() + " readable bytes");
        }
        byte[] bytes = new byte[length];
        readBytes(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return value;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        // Writes three separate ints, twelve bytes in all, where Minecraft packs the position into
        // a single long, so the two formats cannot read each other.
        writeInt(pos.getX());
        writeInt(pos.getY());
        writeInt(pos.getZ());
        return this;
    }

    public BlockPos readBlockPos() {
        return new BlockPos(readInt(), readInt(), readInt());
    }
}
