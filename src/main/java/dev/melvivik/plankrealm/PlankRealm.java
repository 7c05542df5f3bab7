/*
 * Mod entry point that wires everything up when the mod class is constructed. It hands the mod
 * event bus to each content registry holder in turn, then sets up networking and registers the
 * config spec. PlankNet.register takes no bus, so it sets up separately from the registry holders.
 */
package dev.melvivik.plankrealm;

import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.registry.ModWorldgen;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(PlankRealm.MOD_ID)
public final class PlankRealm {
    public static final String MOD_ID = "plankrealm";

    public PlankRealm() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModContent.register(bus);
        ModEntities.register(bus);
        ModSounds.register(bus);
        ModWorldgen.register(bus);
        ModParticles.register(bus);
        PlankNet.register();
        // Registered as a SERVER config, so values such as the emergency exit delay read by
        // RealmBlock come from the server side.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                RealmConfig.SPEC);
    }
}
