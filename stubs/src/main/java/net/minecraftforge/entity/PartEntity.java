// Stand-in for Forge 47's PartEntity: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** A sub-hitbox of a multipart entity; lives with its parent and is not saved on its own. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
