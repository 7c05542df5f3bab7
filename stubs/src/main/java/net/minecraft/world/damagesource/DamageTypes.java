// Stand-in for Minecraft 1.20.1's DamageTypes: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the vanilla damage types the mod uses, and one plain DamageType per key. */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> f_268433_ = key("generic", "generic");
    /** generic_kill: what /kill deals; it ignores invulnerability and armour */
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> f_268464_ = key("mob_attack", "mob");
    public static final ResourceKey<DamageType> f_268450_ = key("lightning_bolt", "lightningBolt");
    public static final ResourceKey<DamageType> f_268530_ = key("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world", "outOfWorld");
    /** player_attack: a player's melee hit (host entry point Player.m_5706_) */
    public static final ResourceKey<DamageType> standinPlayerAttack = key("player_attack", "player");

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String path, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(path));
        // Every type gets exhaustion 0.1 here; Minecraft gives generic, generic_kill, out_of_world
        // and indirect_magic 0.
        VANILLA.put(key, new DamageType(msgId, 0.1F));
        return key;
    }

    /** The plain DamageType of a vanilla key, or null for other keys. */
    @Nullable
    public static DamageType standinVanilla(ResourceKey<DamageType> key) { return VANILLA.get(key); }

    /** The vanilla key of a type, or null. */
    @Nullable
    public static ResourceKey<DamageType> standinKeyOf(DamageType type) {
        for (Map.Entry<ResourceKey<DamageType>, DamageType> e : VANILLA.entrySet()) if (e.getValue() == type) return e.getKey();
        return null;
    }
}
