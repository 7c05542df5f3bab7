// Stand-in for Minecraft 1.20.1's LongTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag m_128882_(long value) {
        return new LongTag(value);
    }

    @Override
    public byte m_7060_() {
        return 4;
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
        return value + "L";
    }
}
