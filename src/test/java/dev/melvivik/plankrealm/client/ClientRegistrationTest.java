/*
 * Checks what the client side sets up once the mod is loaded: model layers, renderers, textures,
 * dimension effects, the FX overlay, reload listeners, an extra block model and one particle
 * provider per colossus particle kind. The second test follows a colossus across the server and
 * client. It moves the server entity, renders its client copy, and checks that the copy's leg pose
 * and footfall dust follow.
 */
package dev.melvivik.plankrealm.client;

import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.client.model.BlossomColossusModel;
import dev.melvivik.plankrealm.client.model.BoardlingModel;
import dev.melvivik.plankrealm.client.render.BlossomColossusRenderer;
import dev.melvivik.plankrealm.client.render.BoardlingRenderer;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Resources;

import static org.junit.jupiter.api.Assertions.*;

class ClientRegistrationTest {
    /**
     * True when the path is found as a resource on the test class's class path, that is, when the
     * asset is packaged.
     */
    private static boolean shipped(String path) {
        return ClientRegistrationTest.class.getClassLoader().getResource(path) != null;
    }

    @Test
    void clientEventsRegisterModelsRenderersEffectsAndParticles() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Reg");
        ServerLevel level = (ServerLevel) p.m_9236_();
        Minecraft mc = Minecraft.m_91087_();

        // Both models' layers must be registered among the entity model roots, and each entity
        // type must get its own renderer class.
        assertTrue(mc.entityModels.roots.keySet().containsAll(List.of(BoardlingModel.LAYER, BlossomColossusModel.LAYER)));
        assertInstanceOf(BoardlingRenderer.class, mc.standinRenderer(ModEntities.BOARDLING.get().m_20615_(level)));
        BlossomColossusEntity colossus = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(level);
        assertInstanceOf(BlossomColossusRenderer.class, mc.standinRenderer(colossus));
        for (String tex : List.of("boardling", "boardling_eyes", "blossom_colossus", "blossom_colossus_glow",
                "colossus_radiance", "colossus_silk")) {
            assertTrue(shipped("assets/plankrealm/textures/entity/" + tex + ".png"), tex);
        }

        // the realm's dimension type names the effects registered for it
        assertInstanceOf(RealmDimensionEffects.class, mc.dimensionEffects.get(new ResourceLocation("plankrealm", "plank_realm")));
        assertEquals("plankrealm:plank_realm", Resources.json("data/plankrealm/dimension_type/plank_realm.json")
                .getAsJsonObject().get("effects").getAsString());
        // The FX overlay must be the last one registered, so it draws above the others.
        assertEquals("plankrealm_fx", List.copyOf(mc.overlays.keySet()).get(mc.overlays.size() - 1));
        assertFalse(mc.reloadListeners.isEmpty());
        assertTrue(mc.m_91304_().additional.contains(new ResourceLocation("plankrealm", "block/threshold_leaf")));
        assertTrue(shipped("assets/plankrealm/models/block/threshold_leaf.json"));

        // providers in ColossusParticle's kind order, each with the sprites its JSON lists
        List<?> types = List.of(ModParticles.SPLINTER.get(), ModParticles.CORE_SPARK.get(), ModParticles.WEB_FLECK.get(),
                ModParticles.EMBER.get(), ModParticles.ASH.get(), ModParticles.PETAL.get(), ModParticles.GLOW_MOTE.get(),
                ModParticles.RUNE.get(), ModParticles.DUST.get(), ModParticles.ARC.get(), ModParticles.WISP.get());
        for (int kind = 0; kind < types.size(); kind++) {
            Object type = types.get(kind);
            // Each provider's kind must equal the type's position in this list. Its sprites are
            // turned back into file paths of the form assets/namespace/textures/path.png, which
            // must be packaged.
            assertEquals(kind, ((ColossusParticle.Provider) mc.f_91061_.providers.get(type)).kind());
            List<TextureAtlasSprite> frames = mc.f_91061_.spriteSets.get(type);
            assertFalse(frames.isEmpty());
            for (TextureAtlasSprite s : frames) {
                assertTrue(shipped("assets/" + s.name().m_135827_() + "/textures/" + s.name().m_135815_() + ".png"), s.name().toString());
            }
        }
    }

    @Test
    void aColossusWalkingOnTheServerMovesItsClientCopysFeetAndItsFootfallsShakeDustOffTheCeiling() {
        Host host = TestWorld.start();
        ServerLevel level = (ServerLevel) host.join("Steps").m_9236_();
        Minecraft mc = Minecraft.m_91087_();
        // A 61 by 61 floor at y 63 and an 11 by 11 ceiling at y 68 over the origin, so footfalls
        // near x 0 happen under the ceiling.
        for (int x = -30; x <= 30; x++) for (int z = -30; z <= 30; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50705_.m_49966_(), 3);
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) level.m_7731_(new BlockPos(x, 68, z), Blocks.f_50705_.m_49966_(), 3);
        BlossomColossusEntity c = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(level);
        c.m_7678_(-12, 64, 12, 0, 0);
        level.m_7967_(c);
        host.tick();
        // The client's own copy of the entity: a different object with the same id.
        BlossomColossusEntity copy = (BlossomColossusEntity) mc.f_91073_.standinCopy(c);
        assertNotSame(c, copy);
        assertEquals(c.m_19879_(), copy.m_19879_());
        BlossomColossusModel model = ((BlossomColossusRenderer) mc.standinRenderer(copy)).m_7200_();
        host.frame(0f);
        float[][] leg = model.lastPose().chain[0];
        // The last entry of the first leg chain. It is cloned so that later poses cannot change
        // the saved values.
        float[] foot = leg[leg.length - 1].clone();
        // Sixty ticks of 0.2 blocks move the colossus from x -12 to x 0, under the ceiling at x -5
        // to 5.
        for (int i = 0; i < 60; i++) {
            c.m_6034_(c.m_20185_() + 0.2, 64, 12);
            host.tick();
        }
        host.frame(0f);
        assertFalse(Arrays.equals(foot, model.lastPose().chain[0][leg.length - 1]), "the copy's foot moved");
        // the copy's footfalls reach ClientFx, which shakes dust down off the ceiling over the player
        assertTrue(mc.f_91073_.standinParticles.stream().anyMatch(q -> q.options() == ModParticles.DUST.get() && q.dy() < 0));
    }
}
