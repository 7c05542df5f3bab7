// Stand-in for Minecraft 1.20.1's CollisionContext: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext m_82749_() {
        return EntityCollisionContext.EMPTY;
    }

    static CollisionContext m_82750_(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
