// Stand-in for Minecraft 1.20.1's ClipContext: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** a ray from one point to another, for Level.m_45547_ */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    @Nullable
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 m_45702_() {
        return from;
    }

    public Vec3 m_45693_() {
        return to;
    }

    public Block standinBlock() {
        return block;
    }

    @Nullable
    public Entity standinEntity() {
        return entity;
    }

    /** which shape of a block stops the ray */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /** fluids are never hit here (no fluids in the stand-in) */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
