// Stand-in for Forge 47's ForgeRegistries: only the members plankrealm calls, plain behaviour.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForgeRegistries {
    // Every registry by name, in the order the host fires RegisterEvent for them.
    private static final Map<ResourceLocation, IForgeRegistry<?>> ALL = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type");
    public static final IForgeRegistry<Feature<?>> FEATURES = make("worldgen/feature");

    private static <V> IForgeRegistry<V> make(String path) {
        return byName(new ResourceLocation("minecraft", path));
    }

    /** The registry of that name, made empty on first request (e.g. for a vanilla Registries key). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> byName(ResourceLocation name) {
        return (IForgeRegistry<V>) ALL.computeIfAbsent(name, ForgeRegistry::new);
    }

    public static synchronized List<IForgeRegistry<?>> all() {
        return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
    }
}
