/*
 * Declares the mod's eleven particle types in one private deferred register under the plankrealm
 * namespace, and register attaches it to the given bus. Other code reaches each type through its
 * public RegistryObject, since TYPES itself is private. Each is a SimpleParticleType, so its
 * particles carry no options beyond the type.
 */
package dev.melvivik.plankrealm.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    private static final DeferredRegister<ParticleType<?>> TYPES =
        DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "plankrealm");

    /**
     * The registry path is wood_splinter, not splinter, so assets and lookups by name must use
     * wood_splinter.
     */
    public static final RegistryObject<SimpleParticleType> SPLINTER =
        TYPES.register("wood_splinter", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> CORE_SPARK =
        TYPES.register("core_spark", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> WEB_FLECK =
        TYPES.register("web_fleck", () -> new SimpleParticleType(false));

    /**
     * The constructor flag is the particle limiter override; it is true for EMBER, GLOW_MOTE, DUST
     * and ARC and false for the other seven types.
     */
    public static final RegistryObject<SimpleParticleType> EMBER =
        TYPES.register("ember", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> ASH =
        TYPES.register("ash", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PETAL =
        TYPES.register("petal", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> GLOW_MOTE =
        TYPES.register("glow_mote", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> RUNE =
        TYPES.register("rune", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> DUST =
        TYPES.register("dust", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> ARC =
        TYPES.register("arc", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> WISP =
        TYPES.register("wisp", () -> new SimpleParticleType(false));

    /**
     * Must be called with the mod bus before registration runs; until then every RegistryObject
     * here is empty.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }

    private ModParticles() {}
}
