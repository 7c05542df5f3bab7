/*
 * Registers the client side of the mod on the mod event bus: model layers, entity renderers, the
 * realm's sky and fog effects, an overlay, a resource reload hook, an extra model and particle
 * providers. Forge calls each handler once during client setup with its matching registration
 * event, so the handlers share no state and need no order among themselves. The renderer handler
 * also installs a callback on BlossomColossusEntity so footfalls raised by the entity reach
 * ClientFx as particle and shake effects.
 */
package dev.melvivik.plankrealm.client;

import dev.melvivik.plankrealm.client.model.BlossomColossusModel;
import dev.melvivik.plankrealm.client.model.BoardlingModel;
import dev.melvivik.plankrealm.client.render.BlossomColossusRenderer;
import dev.melvivik.plankrealm.client.render.BoardlingRenderer;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/** Client-only registration and effects that have no place on a dedicated server. */
@Mod.EventBusSubscriber(modid = "plankrealm", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Layer definitions must be registered here before the renderers built in renderers() can
        // bake their models from BoardlingModel.LAYER and BlossomColossusModel.LAYER.
        event.registerLayerDefinition(BoardlingModel.LAYER, BoardlingModel::createBodyLayer);
        event.registerLayerDefinition(BlossomColossusModel.LAYER, BlossomColossusModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is built through its constructor reference when Forge creates the renderer
        // context, not at this call.
        event.registerEntityRenderer(ModEntities.BOARDLING.get(), BoardlingRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOSSOM_COLOSSUS.get(), BlossomColossusRenderer::new);
        // colossus footfalls are handed to the client effects
        BlossomColossusEntity.CLIENT_STEP =
                (colossus, foot) -> ClientFx.footfall(foot[0], foot[1], foot[2]);
    }

    @SubscribeEvent
    public static void dimensions(RegisterDimensionSpecialEffectsEvent event) {
        // The id must match the realm dimension's effects key, or the realm falls back to default
        // sky and fog handling.
        event.register(new ResourceLocation("plankrealm", "plank_realm"), new RealmDimensionEffects());
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent event) {
        // Drawn above every other overlay layer, so ClientFx screen effects cover the vanilla HUD.
        event.registerAboveAll("plankrealm_fx", (gui, graphics, partial, w, h) ->
                ClientFx.renderOverlay(graphics, partial, w, h));
    }

    /**
     * One ColossusParticle class serves every particle type: the int kind tells the provider which
     * look and motion to give the particles built from this sprite set.
     */
    private static void sprite(RegisterParticleProvidersEvent event,
                               RegistryObject<SimpleParticleType> type, int kind) {
        event.registerSpriteSet(type.get(), set -> new ColossusParticle.Provider(set, kind));
    }

    @SubscribeEvent
    public static void reloads(RegisterClientReloadListenersEvent event) {
        // The cast picks the single-method reload listener form for the lambda;
        // ThresholdView.reload() then runs after each resource reload, with the manager unused.
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                ThresholdView.reload());
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // LEAF is not referenced by any block state, so it must be registered here to be baked and
        // available to ThresholdView at render time.
        event.register(ThresholdView.LEAF);
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // Each line pairs a registered particle type with its ColossusParticle kind; a type left
        // out here has no provider and cannot be rendered.
        sprite(event, ModParticles.SPLINTER, ColossusParticle.SPLINTER);
        sprite(event, ModParticles.CORE_SPARK, ColossusParticle.CORE_SPARK);
        sprite(event, ModParticles.WEB_FLECK, ColossusParticle.WEB);
        sprite(event, ModParticles.EMBER, ColossusParticle.EMBER);
        sprite(event, ModParticles.ASH, ColossusParticle.ASH);
        sprite(event, ModParticles.PETAL, ColossusParticle.PETAL);
        sprite(event, ModParticles.GLOW_MOTE, ColossusParticle.GLOW);
        sprite(event, ModParticles.RUNE, ColossusParticle.RUNE);
        sprite(event, ModParticles.DUST, ColossusParticle.DUST);
        sprite(event, ModParticles.ARC, ColossusParticle.ARC);
        sprite(event, ModParticles.WISP, ColossusParticle.WISP);
    }
}
