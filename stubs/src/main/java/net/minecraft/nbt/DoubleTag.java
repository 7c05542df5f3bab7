// Stand-in for Minecraft 1.20.1's DoubleTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte m_7060_() {
        return 6;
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
        return value + "d";
    }
}
