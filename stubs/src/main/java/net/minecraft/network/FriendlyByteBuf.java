// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: only the members plankrealm calls, plain behaviour.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Wraps a real Netty ByteBuf; var-ints are 7 bits per byte, low group first, high bit = more. */
public class FriendlyByteBuf {
    /**
     * Unlike Minecraft's FriendlyByteBuf, which itself extends Netty's ByteBuf, this stub only
     * wraps one, so it offers just the delegating methods shown here.
     */
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public int readInt() {
        return source.readInt();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean release() {
        return source.release();
    }
}
