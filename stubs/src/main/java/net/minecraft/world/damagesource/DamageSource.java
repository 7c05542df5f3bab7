// Stand-in for Minecraft 1.20.1's DamageSource: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** One hit: its type, the entity that caused it and the one that dealt it directly, an optional position. */
public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity causingEntity;
    @Nullable private final Entity directEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    /** getEntity: the entity responsible */
    @Nullable public Entity m_7639_() { return causingEntity; }

    /** getSourcePosition: the set position, else the direct entity's position */
    @Nullable public Vec3 m_7270_() {
        if (damageSourcePosition != null) return damageSourcePosition;
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    public String m_19385_() { return type.m_203334_().standinMsgId(); }

    /** is: this source's type is the one under the key (vanilla keys, else the entity level's registry) */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        DamageType t = type.m_203334_();
        ResourceKey<DamageType> vanilla = DamageTypes.standinKeyOf(t);
        if (vanilla != null) return vanilla.equals(key);
        Entity e = causingEntity != null ? causingEntity : directEntity;
        if (e == null || e.m_9236_() == null) return false;
        ResourceLocation id = e.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_7981_(t);
        return id != null && id.equals(key.m_135782_());
    }

    /** Kill damage ignores armour. */
    public boolean standinBypassesArmor() { return this.m_276093_(DamageTypes.f_286979_) || this.m_276093_(DamageTypes.f_268724_); }

    /** Only hits with a direct attacker push back. */
    public boolean standinNoKnockback() { return directEntity == null; }

    @Override public String toString() { return "DamageSource (" + this.m_19385_() + ")"; }
}
