/*
 * Registers one world-generation feature, the wooden city, through a DeferredRegister on the
 * feature registry under the plankrealm namespace. Call register(bus) with the mod event bus
 * before the registries fire; WOODEN_CITY resolves only after that.
 */
package dev.melvivik.plankrealm.registry;

import dev.melvivik.plankrealm.worldgen.WoodenCityFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModWorldgen {
    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "plankrealm");

    /**
     * WoodenCityFeature::new serves as the supplier, so the feature instance is built only when
     * the registry fires, under the name plankrealm:wooden_city.
     */
    public static final RegistryObject<WoodenCityFeature> WOODEN_CITY =
            FEATURES.register("wooden_city", WoodenCityFeature::new);

    public static void register(IEventBus bus) {
        FEATURES.register(bus);
    }

    private ModWorldgen() {}
}
