// Stand-in for Minecraft 1.20.1's NumericTag: only the members plankrealm calls, plain behaviour.
package net.minecraft.nbt;

/** base of the number tags; CompoundTag reads every number through it */
public abstract class NumericTag implements Tag {
    public abstract long m_7046_();

    public abstract double m_7061_();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).m_7061_() == m_7061_()
                && ((NumericTag) o).m_7046_() == m_7046_();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_7046_()) * 31 + m_7060_();
    }

    @Override
    public Tag m_6426_() {
        return this; // immutable
    }
}
