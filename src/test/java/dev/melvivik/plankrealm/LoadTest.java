/*
 * Loads the mod through Host, then checks the global state its registration leaves: how many
 * blocks, items, entity types, sounds and particles it owns, the city feature, its one creative
 * tab and what that tab shows, the attributes of its entities, the fx network channel and the
 * server config keys. Each expected number is written out, so adding or removing a registration
 * means changing the matching assertion.
 */
package dev.melvivik.plankrealm;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import dev.melvivik.plankrealm.registry.ModContent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

class LoadTest {
    /**
     * Only keys whose namespace equals MOD_ID are counted, so vanilla or other mods' entries never
     * change the totals.
     */
    private static long count(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(PlankRealm.MOD_ID)).count();
    }

    @Test
    void loadingTheModRegistersEverything() {
        Host host = Host.load();
        assertEquals(PlankRealm.class, host.modClass());
        assertEquals(11, count(ForgeRegistries.BLOCKS));
        assertEquals(23, count(ForgeRegistries.ITEMS));
        assertEquals(2, count(ForgeRegistries.ENTITY_TYPES));
        assertEquals(118, count(ForgeRegistries.SOUND_EVENTS));
        assertEquals(11, count(ForgeRegistries.PARTICLE_TYPES));
        assertTrue(ForgeRegistries.FEATURES.getKeys().contains(new ResourceLocation(PlankRealm.MOD_ID, "wooden_city")));
        // Sums the mod's entries over every registry whose path is creative_mode_tab, so the mod
        // must own exactly one tab across all of them.
        assertEquals(1, ForgeRegistries.all().stream().filter(r -> r.getRegistryName().m_135815_().equals("creative_mode_tab"))
                .mapToLong(LoadTest::count).sum());
        CreativeModeTab tab = ForgeRegistries.<CreativeModeTab>byName(new ResourceLocation("creative_mode_tab"))
                .getValue(new ResourceLocation(PlankRealm.MOD_ID, "plankrealm"));
        // 23 matches the item count above, so every one of the mod's items has to be shown in the
        // tab.
        assertEquals(23, tab.standinDisplayItems().stream()
                .filter(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135827_().equals(PlankRealm.MOD_ID)).count());
        assertSame(ModContent.DOOR_ITEM.get(), tab.icon.get().m_41720_());
        // Two attribute maps, one per entity type counted above; each must hold an instance of the
        // attribute checked on the next line.
        assertEquals(2, host.attributes().size());
        host.attributes().values().forEach(a -> assertTrue(a.standinInstances().containsKey(Attributes.f_22276_)));

        SimpleChannel fx = NetworkRegistry.channels().stream()
                .filter(c -> c.getName().equals(new ResourceLocation(PlankRealm.MOD_ID, "fx"))).findFirst().orElseThrow();
        // The fx channel must report version "3" and accept versions when checked.
        assertEquals("3", fx.getVersion());
        assertTrue(fx.versionsAccepted());

        ModConfig server = ModLoadingContext.get().getConfigs().stream()
                .filter(c -> c.getType() == ModConfig.Type.SERVER).findFirst().orElseThrow();
        List<String> keys = server.getSpec().values().stream().map(v -> String.join(".", v.getPath())).toList();
        // List equality checks the order of the config paths as well as their names, so reordering
        // the spec's entries fails this test.
        assertEquals(List.of("realm.splinterChance", "realm.firstSplinterGuarantee", "realm.localBoardlingCap",
                "realm.spawnIntervalTicks", "realm.emergencyExitSeconds", "realm.ambientEncounters",
                "realm.ceilingEncounters", "realm.upgradeOldCity"), keys);
        // The registered server spec must be the very object RealmConfig holds, not a copy.
        assertSame(RealmConfig.SPEC, server.getSpec());
    }
}
