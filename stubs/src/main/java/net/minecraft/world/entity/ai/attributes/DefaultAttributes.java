// Stand-in for Minecraft 1.20.1's DefaultAttributes: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attribute suppliers per entity type; filled by EntityAttributeCreationEvent (the host calls standinPut). */
public final class DefaultAttributes {
    /**
     * This starts empty, so vanilla types give null, unlike Minecraft.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {}

    @Nullable
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        return SUPPLIERS.get(type);
    }

    /** Host hook: what EntityAttributeCreationEvent.put stores. */
    public static void standinPut(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
