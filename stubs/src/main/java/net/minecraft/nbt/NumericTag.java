// Stand-in for Minecraft 1.20.1's NumericTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

/**
 * The number tags; CompoundTag reads every number through it. The stand-in keeps byte, int, float
 * and double tags in this one class, told apart by their type id; LongTag is its own class.
 */
public class NumericTag implements Tag {
    private final byte id;
    private final long longValue;
    private final double doubleValue;
    private final String text;

    NumericTag(int id, long longValue, double doubleValue, String text) {
        this.id = (byte) id;
        this.longValue = longValue;
        this.doubleValue = doubleValue;
        this.text = text;
    }

    static NumericTag ofByte(byte v) {
        return new NumericTag(1, v, v, v + "b");
    }

    static NumericTag ofInt(int v) {
        return new NumericTag(3, v, v, Integer.toString(v));
    }

    static NumericTag ofFloat(float v) {
        return new NumericTag(5, (long) v, v, v + "f");
    }

    static NumericTag ofDouble(double v) {
        // Truncates: -1.5 gives -1; a Minecraft double tag floors it to -2.
        return new NumericTag(6, (long) v, v, v + "d");
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    public long m_7046_() {
        return longValue;
    }

    public double m_7061_() {
        return doubleValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.doubleValue == doubleValue && n.longValue == longValue;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(longValue) * 31 + id;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public Tag m_6426_() {
        return this; // immutable
    }
}
