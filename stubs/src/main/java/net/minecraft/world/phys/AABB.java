// Stand-in for Minecraft 1.20.1's AABB: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x0, double y0, double z0, double x1, double y1, double z1) {
        this.f_82288_ = Math.min(x0, x1);
        this.f_82289_ = Math.min(y0, y1);
        this.f_82290_ = Math.min(z0, z1);
        this.f_82291_ = Math.max(x0, x1);
        this.f_82292_ = Math.max(y0, y1);
        this.f_82293_ = Math.max(z0, z1);
    }

    /** the unit box of a block */
    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82400_(double d) {
        return m_82377_(d, d, d);
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    public double m_82362_() {
        return f_82291_ - f_82288_;
    }

    /** where the segment from a to b first enters the box */
    public Optional<Vec3> m_82371_(Vec3 a, Vec3 b) {
        // A segment that starts inside the box gives its start point here, because t0 starts at 0;
        // Minecraft's AABB.clip tests only the faces the segment enters through, and gives empty
        // in that case.
        double t0 = 0, t1 = 1;
        double[] from = {a.f_82479_, a.f_82480_, a.f_82481_};
        double[] d = {b.f_82479_ - a.f_82479_, b.f_82480_ - a.f_82480_, b.f_82481_ - a.f_82481_};
        double[] lo = {f_82288_, f_82289_, f_82290_};
        double[] hi = {f_82291_, f_82292_, f_82293_};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (from[i] < lo[i] || from[i] > hi[i]) return Optional.empty();
            } else {
                double ta = (lo[i] - from[i]) / d[i], tb = (hi[i] - from[i]) / d[i];
                t0 = Math.max(t0, Math.min(ta, tb));
                t1 = Math.min(t1, Math.max(ta, tb));
                if (t0 > t1) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(from[0] + d[0] * t0, from[1] + d[1] * t0, from[2] + d[2] * t0));
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
