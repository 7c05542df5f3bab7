// Stand-in for Minecraft 1.20.1's VoxelShape: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** a shape as a list of boxes in block-local units (0..1) */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> m_83299_() {
        return boxes;
    }

    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    private double min(Direction.Axis axis) {
        double v = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) v = Math.min(v, axis == Direction.Axis.X ? b.f_82288_ : axis == Direction.Axis.Y ? b.f_82289_ : b.f_82290_);
        return v;
    }

    public double m_83297_(Direction.Axis axis) {
        double v = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) v = Math.max(v, axis == Direction.Axis.X ? b.f_82291_ : axis == Direction.Axis.Y ? b.f_82292_ : b.f_82293_);
        return v;
    }

    /** the bounding box of all boxes */
    public AABB m_83215_() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return new AABB(min(Direction.Axis.X), min(Direction.Axis.Y), min(Direction.Axis.Z),
                m_83297_(Direction.Axis.X), m_83297_(Direction.Axis.Y), m_83297_(Direction.Axis.Z));
    }
}
