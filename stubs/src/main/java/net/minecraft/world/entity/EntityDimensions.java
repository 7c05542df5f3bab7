// Stand-in for Minecraft 1.20.1's EntityDimensions: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

public class EntityDimensions {
    /** width, height */
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height) {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height); }

}
