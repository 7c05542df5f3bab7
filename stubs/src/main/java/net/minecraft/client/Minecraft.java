// Stand-in for Minecraft 1.20.1's Minecraft: only the members plankrealm calls, plain behaviour.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import org.joml.Matrix4f;

/**
 * The single-player client. Its player is the twin of one joined ServerPlayer, its level reads the
 * blocks of the server level that player is in and holds copies of its entities. Nothing is drawn:
 * the registrations the client events make are kept in the public maps below, and the standin*
 * hooks let the host tick it, run its passes and render whole frames.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_;
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainTarget = new RenderTarget();

    /** Registered through the client events (see net.minecraftforge.client.event). */
    public final EntityModelSet entityModels = new EntityModelSet();
    public final Map<EntityType<?>, EntityRendererProvider<?>> rendererProviders = new LinkedHashMap<>();
    public final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new LinkedHashMap<>();
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();

    @Nullable
    private ServerPlayer twin;
    /** The partial tick of the frame being rendered, 0 outside a frame. */
    private float frameTime;

    private Minecraft() {
        this.f_91065_ = new ForgeGui(this);
    }

    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** The single-player client never pauses. */
    public boolean m_91104_() {
        return false;
    }

    /**
     * Unlike the game, whose partial tick persists between frames, this gives 0 outside
     * standinFrame.
     */
    public float m_91296_() {
        return frameTime;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public RenderTarget m_91385_() {
        return mainTarget;
    }

    // ============================================================
    // Host hooks
    // ============================================================

    /**
     * The client follows this server player: a new ClientLevel when the player is in another
     * level, a new LocalPlayer when the player or its level changed. The first player fires
     * ClientPlayerNetworkEvent.LoggingIn, a replacement fires Clone.
     */
    public void standinAttach(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        boolean newLevel = f_91073_ == null || f_91073_.standinServerLevel() != level;
        if (newLevel) {
            f_91073_ = new ClientLevel(level);
        }
        LocalPlayer old = f_91074_;
        if (old != null && !newLevel && twin == player) {
            return;
        }
        twin = player;
        if (newLevel && old != null) {
            // a level change shows the level loading screen until the level is there, unless a
            // ScreenEvent.Opening listener cancels it
            Screen screen = new ReceivingLevelScreen();
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(f_91080_, screen))) {
                f_91080_ = screen;
            }
        }
        f_91074_ = new LocalPlayer(f_91073_, player);
        if (old == null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
        } else {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(old, f_91074_));
        }
    }

    /** The player left: fires LoggingOut, stops every sound and drops player and level. */
    public void standinDetach() {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        }
        soundManager.playing.clear();
        f_91074_ = null;
        f_91073_ = null;
        twin = null;
    }

    /**
     * One client tick: ClientTickEvent START, the player twin synced, the level's entity copies
     * synced and ticked, particles and tickable sounds ticked, ClientTickEvent END.
     */
    public void standinClientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // The loading screen closes on the first tick after it opens; the game waits for the
        // player's chunk to load.
        if (f_91080_ instanceof ReceivingLevelScreen) {
            // the level has been received: the loading screen closes
            f_91080_ = null;
        }
        if (twin != null && f_91074_ != null) {
            if (twin.m_9236_() != f_91073_.standinServerLevel()) {
                standinAttach(twin);
            }
            f_91074_.standinSync();
            f_91073_.standinTickEntities();
        }
        f_91061_.m_107388_();
        soundManager.standinTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Fires the client registration events on the mod bus, layers before renderers. */
    public void standinRegisterClientEvents(IEventBus modBus) {
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent());
        modBus.post(new RegisterDimensionSpecialEffectsEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new ModelEvent.RegisterAdditional());
    }

    /** Used by EntityRenderersEvent.RegisterRenderers; the renderer is made on first use. */
    public void standinRegisterRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
        rendererProviders.put(type, provider);
        renderers.remove(type);
    }

    /** The renderer for the entity's type, made from its provider with the registered layers. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<T> standinRenderer(T entity) {
        EntityRendererProvider<?> provider = rendererProviders.get(entity.m_6095_());
        if (provider == null) {
            return null;
        }
        return (EntityRenderer<T>) renderers.computeIfAbsent(entity.m_6095_(),
                t -> provider.m_174009_(new EntityRendererProvider.Context(entityModels)));
    }

    /** Renders the entity as the level renderer would: its model and layers go into the buffers. */
    public <T extends Entity> boolean standinRenderEntity(T entity, float partialTick, MultiBufferSource buffers) {
        EntityRenderer<T> renderer = standinRenderer(entity);
        if (renderer == null) {
            return false;
        }
        // This always uses full sky light, no block light and a fresh pose at the origin; the game
        // uses per-entity light and a camera-relative pose.
        renderer.m_7392_(entity, entity.m_146908_(), partialTick, new PoseStack(), buffers,
                LightTexture.m_109885_(0, 15));
        return true;
    }

    /** Draws every registered overlay (in order) into a fresh GuiGraphics and returns it. */
    public GuiGraphics standinRenderGui(float partialTick, int width, int height) {
        GuiGraphics graphics = new GuiGraphics();
        for (IGuiOverlay overlay : overlays.values()) {
            overlay.render((ForgeGui) f_91065_, graphics, partialTick, width, height);
        }
        return graphics;
    }

    /**
     * Fires the viewport events of one frame (camera angles, FOV, fog, fog colour) from the
     * player's view and returns them, as the listeners left them.
     */
    public ViewportEvent[] standinViewport(float partialTick) {
        Camera camera = standinCamera(partialTick);
        float yaw = f_91074_ == null ? 0.0F : f_91074_.m_146908_();
        float pitch = f_91074_ == null ? 0.0F : f_91074_.m_146909_();
        Vec3 fog = new Vec3(0.7, 0.8, 1.0);
        if (f_91073_ != null) {
            DimensionSpecialEffects effects = dimensionEffects.get(f_91073_.m_46472_().m_135782_());
            if (effects != null) {
                fog = effects.m_5927_(fog, 1.0F);
            }
        }
        // Unlike the game, FOV is fixed at 70 and roll at 0. The fog colour uses brightness 1 with
        // no sky or weather.
        ViewportEvent[] events = {
                new ViewportEvent.ComputeCameraAngles(camera, partialTick, yaw, pitch, 0.0F),
                new ViewportEvent.ComputeFov(camera, partialTick, 70.0),
                new ViewportEvent.RenderFog(camera, partialTick, f_91066_.m_193772_() * 16.0F),
                new ViewportEvent.ComputeFogColor(camera, partialTick,
                        (float) fog.f_82479_, (float) fog.f_82480_, (float) fog.f_82481_)};
        for (ViewportEvent e : events) {
            MinecraftForge.EVENT_BUS.post(e);
        }
        return events;
    }

    /** Fires one RenderLevelStageEvent from the player's view. */
    public RenderLevelStageEvent standinRenderStage(RenderLevelStageEvent.Stage stage, float partialTick) {
        // This passes an identity projection and an empty pose stack; the game passes the camera's
        // projection and view matrices.
        RenderLevelStageEvent event = new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(),
                partialTick, standinCamera(partialTick));
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    /**
     * One frame, in the game's order: RenderTickEvent START; with a level, the viewport events,
     * the level stages with the level's entities (the client's copies) drawn after the cutout
     * blocks, and the overlays; RenderTickEvent END. Returns the buffers the entities went into.
     */
    public MultiBufferSource.BufferSource standinFrame(float partialTick) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        frameTime = partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        if (f_91073_ != null) {
            standinViewport(partialTick);
            // Only three stages are fired here; the game also fires others, such as AFTER_SKY and
            // AFTER_ENTITIES.
            standinRenderStage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, partialTick);
            standinRenderStage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, partialTick);
            for (Entity e : new ArrayList<>(f_91073_.standinEntities())) {
                standinRenderEntity(e, partialTick, buffers);
            }
            standinRenderStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, partialTick);
            // The screen is a fixed 320 by 240; the game passes the window's scaled size.
            standinRenderGui(partialTick, 320, 240);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        frameTime = 0.0F;
        return buffers;
    }

    /** Runs the reload listeners that reload from a ResourceManager. */
    public void standinReload() {
        ResourceManager manager = new ResourceManager() {
        };
        // Listeners that are not ResourceManagerReloadListener are skipped here; the game runs
        // every registered listener.
        for (PreparableReloadListener l : reloadListeners) {
            if (l instanceof ResourceManagerReloadListener r) {
                r.m_6213_(manager);
            }
        }
    }

    private Camera standinCamera(float partialTick) {
        Camera camera = f_91063_.m_109153_();
        if (f_91074_ != null) {
            // Only the eye position is set here; the game's camera also takes the player's
            // rotation.
            camera.standinSetPosition(f_91074_.m_20299_(partialTick));
        }
        return camera;
    }
}
