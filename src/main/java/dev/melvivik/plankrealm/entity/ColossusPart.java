/*
 * Acts as a sized sub-entity of a BlossomColossusEntity. It stores no data of its own and passes
 * every accepted hit to the parent, tagged with its index and damage multiplier.
 */
package dev.melvivik.plankrealm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.entity.PartEntity;

public final class ColossusPart extends PartEntity<BlossomColossusEntity> {
    private final EntityDimensions dimensions;
    private final float damageMultiplier;
    private final int index;

    public ColossusPart(BlossomColossusEntity parent, int index, float width, float height, float damageMultiplier) {
        super(parent);
        this.dimensions = EntityDimensions.m_20395_(width, height);
        this.damageMultiplier = damageMultiplier;
        this.index = index;
        this.m_6210_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The final field is null only while super(parent) is still running, before the
        // constructor assigns it, so a 1 by 1 size covers that window.
        return dimensions == null ? EntityDimensions.m_20395_(1.0F, 1.0F) : dimensions;
    }

    public boolean m_6087_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_7306_(Entity entity) {
        // Treats both itself and its parent as the same entity.
        return this == entity || this.getParent() == entity;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unless m_6673_ rejects the source, the result is whatever the parent's hurtPart returns.
        return !this.m_6673_(source) && this.getParent().hurtPart(index, source, amount, damageMultiplier);
    }
}
