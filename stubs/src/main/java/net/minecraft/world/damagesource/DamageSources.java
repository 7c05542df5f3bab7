// Stand-in for Minecraft 1.20.1's DamageSources: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.WeakHashMap;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Factory of the sources the mod makes; types come from the level's damage type registry, vanilla ones filled in. */
public class DamageSources {
    private static final Map<Level, DamageSources> PER_LEVEL = new WeakHashMap<>();

    private final Registry<DamageType> registry;

    public DamageSources(Registry<DamageType> registry) {
        this.registry = registry;
    }

    /** The sources of a level (one per level; levels without a registry get the vanilla types only). */
    public static synchronized DamageSources standinOf(@Nullable Level level) {
        if (level == null) return new DamageSources(new Registry<>(Registries.f_268580_));
        return PER_LEVEL.computeIfAbsent(level, l -> new DamageSources(l.m_9598_().m_175515_(Registries.f_268580_)));
    }

    /** The holder of a key: registered value if any, else the vanilla type (registered on first use). */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // A key missing from the registry is registered here with its vanilla type; Minecraft's
        // DamageSources throws instead.
        return registry.m_203636_(key).orElseGet(() -> {
            DamageType vanilla = DamageTypes.standinVanilla(key);
            if (vanilla == null) throw new IllegalStateException("Missing damage type " + key);
            registry.standinRegister(key.m_135782_(), vanilla);
            return registry.m_203636_(key).orElseThrow();
        });
    }

    /** generic */
    public DamageSource m_269264_() { return new DamageSource(holder(DamageTypes.f_268433_)); }

    /** lightningBolt */
    public DamageSource m_269548_() { return new DamageSource(holder(DamageTypes.f_268450_)); }

    /** mobAttack */
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(holder(DamageTypes.f_268464_), mob); }

    /** playerAttack */
    public DamageSource m_269075_(net.minecraft.world.entity.player.Player player) { return new DamageSource(holder(DamageTypes.standinPlayerAttack), player); }

    /** indirectMagic: dealt by one entity on behalf of another */
    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) { return new DamageSource(holder(DamageTypes.f_268530_), direct, causing); }
}
