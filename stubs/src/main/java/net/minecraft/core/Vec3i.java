// Stand-in for Minecraft 1.20.1's Vec3i: only the members plankrealm calls, plain behaviour.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    // used by the mutable subclass
    protected void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** squared distance between the two points */
    public double m_123331_(Vec3i o) {
        double dx = x - o.m_123341_(), dy = y - o.m_123342_(), dz = z - o.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vec3i v)) return false;
        return x == v.m_123341_() && y == v.m_123342_() && z == v.m_123343_();
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i o) {
        if (y != o.m_123342_()) return Integer.compare(y, o.m_123342_());
        if (z != o.m_123343_()) return Integer.compare(z, o.m_123343_());
        return Integer.compare(x, o.m_123341_());
    }

    @Override
    public String toString() {
        // Minecraft prints this as the class name with x=, y=, z= fields, not as a bracketed list.
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
