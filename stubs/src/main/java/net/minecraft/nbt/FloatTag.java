// Stand-in for Minecraft 1.20.1's FloatTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte m_7060_() {
        return 5;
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
        return value + "f";
    }
}
