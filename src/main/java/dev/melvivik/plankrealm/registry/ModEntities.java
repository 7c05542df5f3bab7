/*
 * Registers the mod's two entity types under plankrealm and supplies their attribute maps.
 * register attaches both the type register and the attributes listener to the same bus. When
 * EntityAttributeCreationEvent fires, attributes resolves each RegistryObject and pairs it with
 * the map built by that entity class's createAttributes().
 */
package dev.melvivik.plankrealm.registry;

import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "plankrealm");

    /**
     * BOARDLING is a CREATURE and BLOSSOM_COLOSSUS a MONSTER; the last string repeats each type's
     * namespaced registry name.
     */
    public static final RegistryObject<EntityType<BoardlingEntity>> BOARDLING = ENTITY_TYPES.register("boardling",
        () -> EntityType.Builder.m_20704_(BoardlingEntity::new, MobCategory.CREATURE)
            .m_20699_(0.85F, 3.0F)
            .m_20702_(10)
            .m_20717_(2)
            .m_20712_("plankrealm:boardling"));

    public static final RegistryObject<EntityType<BlossomColossusEntity>> BLOSSOM_COLOSSUS = ENTITY_TYPES.register("blossom_colossus",
        () -> EntityType.Builder.m_20704_(BlossomColossusEntity::new, MobCategory.MONSTER)
            .m_20699_(9.0F, 13.0F)
            .m_20719_()
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("plankrealm:blossom_colossus"));

    private ModEntities() {}

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
        bus.addListener(ModEntities::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        // This event fires after registration has run, so the get() calls here find filled
        // RegistryObjects.
        event.put(BOARDLING.get(), BoardlingEntity.createAttributes().m_22265_());
        event.put(BLOSSOM_COLOSSUS.get(), BlossomColossusEntity.createAttributes().m_22265_());
    }
}
