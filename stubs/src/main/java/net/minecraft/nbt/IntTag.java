// Stand-in for Minecraft 1.20.1's IntTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override
    public byte m_7060_() {
        return 3;
    }

    @Override
    public long m_7046_() {
        return (long) value;
    }

    @Override
    public double m_7061_() {
        return value;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
