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
        // Layer definitions must be registered before the renderers that bake them, which is why
        // this runs on the earlier RegisterLayerDefinitions event.
        event.registerLayerDefinition(BoardlingModel.LAYER, BoardlingModel::createBodyLayer);
        event.registerLayerDefinition(BlossomColossusModel.LAYER, BlossomColossusModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BOARDLING.get(), BoardlingRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOSSOM_COLOSSUS.get(), BlossomColossusRenderer::new);
        // colossus footfalls are handed to the client effects
        BlossomColossusEntity.CLIENT_STEP =
                (colossus, f) -> ClientFx.footfall(f[0], f[1], f[2]);
    }

    @SubscribeEvent
    public static void dimensions(RegisterDimensionSpecialEffectsEvent event) {
        // The key must match the realm dimension's effects id in its data, or the vanilla sky and
        // fog effects are used instead.
        event.register(new ResourceLocation("plankrealm", "plank_realm"), new RealmDimensionEffects());
    }

    @SubscribeEvent
    public static void overlays(RegisterGuiOverlaysEvent event) {
        // Drawn above every other overlay, so ClientFx effects cover the hotbar and chat too.
        event.registerAboveAll("plankrealm_fx", (gui, graphics, partial, w, h) ->
                ClientFx.renderOverlay(graphics, partial, w, h));
    }

    private static void sprite(RegisterParticleProvidersEvent event,
                               RegistryObject<SimpleParticleType> type, int kind) {
        // The kind index picks the behaviour inside ColossusParticle.Provider; each particle type
        // below is given its own index.
        event.registerSpriteSet(type.get(), set -> new ColossusParticle.Provider(set, kind));
    }

    @SubscribeEvent
    public static void reloads(RegisterClientReloadListenersEvent event) {
        // Runs again on every resource reload so ThresholdView drops anything built from the old
        // resources.
        event.registerReloadListener((ResourceManagerReloadListener) manager ->
                ThresholdView.reload());
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        // LEAF is not referenced by any block state, so it has to be requested here to be baked at
        // all.
        event.register(ThresholdView.LEAF);
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent event) {
        // Indices 0 to 10 are fixed per type; reordering these lines changes which look each
        // particle gets.
        sprite(event, ModParticles.SPLINTER, 0);
        sprite(event, ModParticles.CORE_SPARK, 1);
        sprite(event, ModParticles.WEB_FLECK, 2);
        sprite(event, ModParticles.EMBER, 3);
        sprite(event, ModParticles.ASH, 4);
        sprite(event, ModParticles.PETAL, 5);
        sprite(event, ModParticles.GLOW_MOTE, 6);
        sprite(event, ModParticles.RUNE, 7);
        sprite(event, ModParticles.DUST, 8);
        sprite(event, ModParticles.ARC, 9);
        sprite(event, ModParticles.WISP, 10);
    }
}
