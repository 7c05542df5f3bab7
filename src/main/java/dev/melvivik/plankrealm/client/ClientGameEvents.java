/*
 * Drives the client each frame and tick: effects, the threshold view, camera and fog changes, the
 * hand-over of player state across a crossing, and the realm's adaptive music. The client tick
 * advances ClientFx and ThresholdView and then picks a music cue. The viewport events read
 * ClientFx state to bend the camera, field of view and fog, and the level-stage events draw the
 * threshold veil and world effects. A crossing is carried through static fields set before the
 * player is replaced: clone() copies motion and maps position through ThresholdGate, and
 * renderTick() then holds the arrival yaw for a short wall-clock window. Music is a single fading
 * BossTrack instance that is swapped only after the old one has fully faded.
 */
package dev.melvivik.plankrealm.client;

import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.entity.BoardlingEntity;
import dev.melvivik.plankrealm.entity.ColossusRig;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.BlockScan;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge-bus client hooks: camera, fog, threshold rendering and the realm's music. */
@Mod.EventBusSubscriber(modid = "plankrealm", value = Dist.CLIENT)
public final class ClientGameEvents {

    /** Crossing state handed over to the player that replaces the old one. */
    public static float lastCrossYaw;
    /**
     * Door and walk direction of the last crossing; crossWalk is a Direction 2D data value, and a
     * null crossDoor skips the repositioning in clone.
     */
    public static BlockPos crossDoor;
    public static int crossWalk;

    private ClientGameEvents() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Skipped while the game reports a pause, so effects, veil, doors and music freeze with
        // the game.
        if (mc.m_91104_()) return;

        ClientFx.tick();
        ThresholdView.tickVeil(mc);
        ThresholdView.tickDoors(mc);
        // Warming runs only when the level's time counter is a multiple of 20, i.e. once per 20
        // ticks rather than every tick.
        if (mc.f_91073_ != null && mc.f_91073_.m_46467_() % 20L == 0L) ThresholdView.warm();
        music(mc);
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        // The three offsets are shake or sway added on top of the vanilla angles, in yaw, pitch,
        // roll order.
        float[] a = ClientFx.cameraOffsets((float) event.getPartialTick());
        event.setYaw(event.getYaw() + a[0]);
        event.setPitch(event.getPitch() + a[1]);
        event.setRoll(event.getRoll() + a[2]);

        // during a cinematic, turn the view toward the focused entity
        Entity focus = ClientFx.cinematicFocus();
        Minecraft mc = Minecraft.m_91087_();
        if (focus != null && mc.f_91074_ != null) {
            // The turn completes within the first fifth of the cinematic: progress 0.05 gives k =
            // 0.25, eased to 0.0625 * 2.5 = 0.156; progress 0.2 or later gives k = 1, so the view
            // locks on the aim.
            float k = Mth.m_14036_(ClientFx.cinematicProgress((float) event.getPartialTick()) * 5.0F, 0.0F, 1.0F);
            k = k * k * (3.0F - 2.0F * k); // smoothstep ease
            Vec3 eye = mc.f_91074_.m_20299_((float) event.getPartialTick());
            // Aims at a point 0.7 of the focus's height above its position, rather than its feet.
            Vec3 aim = focus.m_20182_().m_82520_(0.0, focus.m_20206_() * 0.7, 0.0);
            Vec3 d = aim.m_82546_(eye);
            // The factor converts radians to degrees; subtracting 90 turns the atan2 angle of the
            // horizontal offset into the game's yaw, where 0 faces +Z.
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
            float pitch = (float) -(Mth.m_14136_(d.f_82480_,
                    Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)) * 57.2957763671875);
            // Yaw and pitch are blended by k from the already shaken angles toward the aim, so
            // shake fades out as the lock takes hold.
            event.setYaw(Mth.m_14189_(k, event.getYaw(), yaw));
            event.setPitch(Mth.m_14179_(k, event.getPitch(), pitch));
        }
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        event.setFOV(event.getFOV() * ClientFx.fovScale());
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !RealmTravel.isRealm(mc.f_91073_)) return;
        event.setFarPlaneDistance(ClientFx.fogFar(event.getFarPlaneDistance()));
        // Cancelling is what makes Forge apply the changed far plane; outside the realm the
        // handler returns first and vanilla fog is left as is.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !RealmTravel.isRealm(mc.f_91073_)) return;
        float[] c = ClientFx.fogColor(event.getRed(), event.getGreen(), event.getBlue());
        event.setRed(c[0]);
        event.setGreen(c[1]);
        event.setBlue(c[2]);
    }

    @SubscribeEvent
    public static void threshold(RenderLevelStageEvent event) {
        // The veil is drawn twice per frame: once after solid blocks with false, then after cutout
        // blocks with true, followed by the threshold itself.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) {
            ThresholdView.renderVeil(
                    event.getPoseStack(), event.getProjectionMatrix(), event.getCamera(), false);
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return;
        ThresholdView.renderVeil(
                event.getPoseStack(), event.getProjectionMatrix(), event.getCamera(), true);
        ThresholdView.render(event.getPoseStack(), event.getProjectionMatrix(),
                event.getCamera());
    }

    /** Carries movement, view and position from the old player to the new one across a crossing. */
    @SubscribeEvent
    public static void clone(ClientPlayerNetworkEvent.Clone event) {
        // Runs on every player replacement; the hand-over below applies only while ThresholdView
        // says a crossing is suppressing the loading screens.
        ThresholdView.enteredWorld();
        if (!ThresholdView.suppressLoading()) return;

        LocalPlayer old = event.getOldPlayer();
        LocalPlayer p = event.getNewPlayer();

        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(
                        ModSounds.THRESHOLD_CROSS.get(), 1.0F, 0.8F));

        // Copies movement-related fields and view angles from the old player so the new one
        // continues mid-stride without a visible jump.
        p.f_19787_ = old.f_19787_;
        p.f_19867_ = old.f_19867_;
        p.f_19788_ = old.f_19788_;
        p.f_36100_ = old.f_36100_;
        p.f_36099_ = old.f_36099_;
        p.f_108586_ = old.f_108586_;
        p.f_108588_ = old.f_108588_;
        p.f_108585_ = old.f_108585_;
        p.f_108587_ = old.f_108587_;
        p.m_146926_(old.m_146909_());
        p.f_19860_ = old.f_19860_;
        // Velocity is rotated by the crossing's yaw change, so walking forward through the door
        // stays walking forward on the other side.
        p.m_20256_(ThresholdGate.rotate(old.m_20184_(), lastCrossYaw));
        p.m_6858_(old.m_20142_());
        if (crossDoor != null) {
            Direction walk = Direction.m_122407_(crossWalk);
            Vec3 world = ThresholdGate.toRealm(old.m_20182_(), crossDoor, walk);
            // keep the arrival height within just above the gate's floor
            double deck = ThresholdGate.GATE.m_123342_();
            // The mapped height is clamped to between the gate floor and 1.1 blocks above it, so a
            // jump or drop at the door cannot place the player inside the floor or high in the
            // air.
            world = new Vec3(world.f_82479_, Mth.m_14008_(world.f_82480_, deck, deck + 1.1), world.f_82481_);
            p.m_6034_(world.f_82479_, world.f_82480_, world.f_82481_);
            // Previous and old positions are set equal to the new one, so the first rendered frame
            // does not interpolate from the old world's coordinates.
            p.f_19854_ = p.f_19790_ = world.f_82479_;
            p.f_19855_ = p.f_19791_ = world.f_82480_;
            p.f_19856_ = p.f_19792_ = world.f_82481_;
            // The arrival facing is the old yaw turned by the crossing; renderTick() holds it for
            // up to 1.5 seconds.
            expectYaw = old.m_146908_() + lastCrossYaw;
            expectYawUntil = System.currentTimeMillis() + 1500L;
        }
    }

    // facing to hold after a crossing, until a wall-clock deadline
    private static float expectYaw;
    private static long expectYawUntil;

    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        // Works on wall-clock time, so the hold window lasts 1.5 seconds regardless of frame or
        // tick rate.
        if (System.currentTimeMillis() > expectYawUntil) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // override only while the yaw still sits at -180; once it changes, stop holding
        if (p.m_146908_() == -180.0F) {
            p.m_146922_(expectYaw);
            p.f_19859_ = expectYaw;
            p.f_20885_ = p.f_20886_ = expectYaw;
            p.f_20883_ = p.f_20884_ = expectYaw;
        } else expectYawUntil = 0L;
    }

    @SubscribeEvent
    public static void loggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        ThresholdView.enteredWorld();
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ThresholdView.logout();
        // The sound engine drops every sound on leaving the world without marking the track
        // stopped, so it is let go here and music starts afresh on the next join.
        track = null;
    }

    /** Hides the level loading screens while a crossing suppresses them. */
    @SubscribeEvent
    public static void screen(ScreenEvent.Opening event) {
        if ((event.getNewScreen() instanceof ReceivingLevelScreen
                || event.getNewScreen() instanceof ProgressScreen)
                && ThresholdView.suppressLoading()) {
            // Cancelling opening of both level-loading screens keeps the crossing seamless; they
            // open normally when no crossing is suppressing them.
            event.setCanceled(true);
        }
    }

    /** World-space effects drawn after particles (see ClientFx). */
    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Drawn after particles so ClientFx world effects are layered over them.
        ClientFx.renderWorld(event.getPoseStack(), event.getCamera(), event.getPartialTick());
    }

    /**
     * At most one music instance is held; a new one starts only once this one has stopped and been
     * cleared.
     */
    private static BossTrack track;
    /** Music cues. */
    private static final int C_NONE = 0;
    private static final int C_REALM = 1;
    private static final int C_INDOOR = 2;
    private static final int C_DREAD = 3;
    private static final int C_LULLABY = 4;
    private static final int C_HUNT = 5;
    private static final int C_PRESENCE = 6;
    private static final int C_CHASE = 7;
    private static final int C_BLOOM = 8;
    private static final int C_SLAIN = 9;
    private static final int C_MERCY = 10;
    private static final int C_ASH = 11;
    private static final int C_DEVOURED = 12;
    private static final int C_SAFE = 13;
    /** player tick before which no new ambient tune starts after one has ended */
    private static int silenceUntil;
    private static int ambientPlays;

    private static void music(Minecraft mc) {
        // Leaving the realm fades the music out and resets lastEndingCue, so ending cues may play
        // again on a later visit.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !RealmTravel.isRealm(mc.f_91073_)) {
            stop();
            lastEndingCue = -1;
            return;
        }
        LocalPlayer p = mc.f_91074_;
        BlossomColossusEntity boss = null;
        BlossomColossusEntity near = null;
        // The search box is 110 blocks to each side horizontally and 170 vertically around the
        // player's block.
        for (BlossomColossusEntity c : mc.f_91073_.m_45976_(BlossomColossusEntity.class,
                new AABB(p.m_20183_()).m_82377_(110.0, 170.0, 110.0))) {
            if (!c.m_6084_()) continue;
            // The first engaged colossus, or one in APPEAR within 150 blocks, wins and ends the
            // search; any other just updates near.
            if (c.isEngaged() || (c.getAction() == ColossusRig.APPEAR && c.m_20270_(p) < 150.0F)) {
                boss = c;
                break;
            }
            // A colossus closer than 80 blocks counts as near unless its action is a ceiling one;
            // at any distance it counts when it is appearing or watching.
            if (c.m_20270_(p) < 80.0F && !ColossusRig.ceiling(c.getAction())) near = c;
            else if (c.getAction() == ColossusRig.APPEAR || c.getAction() == ColossusRig.WATCH) near = c;
        }
        int ending = ClientFx.cineEnding;
        int want;
        // Cues are tried in priority order; an ending maps to one of four cues: ending 0 gives
        // SLAIN, 1 MERCY, 2 ASH, and 3 or higher DEVOURED.
        if (ending >= 0) want = C_SLAIN + Math.min(3, ending);
        else
        if (boss != null && (boss.getAction() == ColossusRig.CAPTURE || boss.getAction() == ColossusRig.UNMAKE)) want = C_BLOOM;
        else if (boss != null && !ColossusRig.finale(boss.getAction())) want = C_CHASE;
        else if (near != null || ClientFx.alertStage >= 1) want = C_PRESENCE;
        else {
            List<BoardlingEntity> pursuers = mc.f_91073_.m_6443_(BoardlingEntity.class,
                    p.m_20191_().m_82400_(28.0),
                    x -> x.m_6084_() && x.isAngry() && !x.isApparition());
            if (!pursuers.isEmpty()) want = C_HUNT;
            else if (nearLantern(mc)) want = C_SAFE;
            else if (ClientFx.dreadLevel() > 0.62F)
                want = !mc.f_91073_.m_45527_(p.m_20183_().m_7494_()) && ClientFx.dreadLevel() > 0.8F
                        ? C_LULLABY : C_DREAD;
            else want = mc.f_91073_.m_45527_(p.m_20183_().m_7494_()) ? C_REALM : C_INDOOR;
        }
        boolean ambient = want == C_REALM || want == C_INDOOR;
        // an ending cue plays only once until the realm is left
        if (want >= C_SLAIN && want <= C_DEVOURED && lastEndingCue == want
                && (track == null || track.kind != want)) want = C_NONE;
        if (ambient) {
            // An ambient tune that is still playing keeps its own kind, so walking under cover
            // does not cut a REALM tune for INDOOR; once it ends, silenceUntil holds off the next
            // one.
            if (track != null && !track.m_7801_() && (track.kind == C_REALM || track.kind == C_INDOOR))
                want = track.kind; // an ambient tune already playing keeps going
            else if (p.f_19797_ < silenceUntil) want = C_NONE;
        }

        if (track != null && (track.m_7801_() || track.kind != want)) {
            if (track.m_7801_()) {
                if (track.kind == C_REALM || track.kind == C_INDOOR)
                    silenceUntil = p.f_19797_ + 800 + p.m_217043_().m_188503_(1000);
                track = null;
            } else {
                // Hunt and later cues replace the current track fast: 0.05 per tick fades full
                // level in 20 ticks, against about 84 ticks at 0.012.
                track.fadeOut(want >= C_HUNT ? 0.05F : 0.012F);
            }
        }
        // Started only once the old track has been cleared, so two music tracks never overlap.
        if (want != C_NONE && track == null) {
            // ambient tunes and endings play once; the rest loop
            track = new BossTrack(cue(want), want, !ambient && (want < C_SLAIN || want > C_DEVOURED));
            mc.m_91106_().m_120367_(track);
            // keep vanilla music from playing over it
            mc.m_91397_().m_120186_();
            if (want >= C_SLAIN && want <= C_DEVOURED) lastEndingCue = want;
        }
        // If the wanted cue comes back while its track is fading, keep() cancels the fade and the
        // track swells again.
        if (track != null && track.kind == want) track.keep();
        // ClientFx.silence() of 1 lowers the volume to 0.15 of normal; 0 leaves it untouched.
        if (track != null) track.duck = 1.0F - 0.85F * ClientFx.silence();
    }

    // last ending cue started, so it isn't replayed
    private static int lastEndingCue = -1;

    private static SoundEvent cue(int want) {
        // NONE never reaches here, since a track is created only for a real cue; REALM is the
        // default branch.
        return switch (want) {
            case C_PRESENCE -> ModSounds.MUSIC_COLOSSUS_PRESENCE.get();
            case C_CHASE -> ModSounds.MUSIC_COLOSSUS_CHASE.get();
            case C_BLOOM -> ModSounds.MUSIC_BLOOM.get();
            case C_HUNT -> ModSounds.MUSIC_BOARDLING_HUNT.get();
            case C_DREAD -> ModSounds.MUSIC_DREAD.get();
            case C_LULLABY -> ModSounds.MUSIC_LULLABY.get();
            case C_SAFE -> ModSounds.MUSIC_SAFE.get();
            case C_SLAIN -> ModSounds.MUSIC_ENDING_SLAIN.get();
            case C_MERCY -> ModSounds.MUSIC_ENDING_MERCY.get();
            case C_ASH -> ModSounds.MUSIC_ENDING_ASH.get();
            case C_DEVOURED -> ModSounds.MUSIC_ENDING_DEVOURED.get();
            case C_INDOOR -> ModSounds.MUSIC_INDOOR.get();
            default -> ModSounds.MUSIC_REALM.get();
        };
    }

    /**
     * Last answer of nearLantern(), reused on ticks that do not re-scan.
     */
    private static boolean lanternCache;

    /** Re-scanned every tenth tick; the cached answer is used in between. */
    private static boolean nearLantern(Minecraft mc) {
        // Scans only when the player's tick count is a multiple of 10.
        if (mc.f_91074_.f_19797_ % 10 != 0) return lanternCache;
        BlockPos c = mc.f_91074_.m_20183_();
        lanternCache = false;
        // The scanned box spans 6 blocks each way horizontally and 2 vertically around the player,
        // 13 by 5 by 13 blocks.
        lanternCache = BlockScan.any(mc.f_91073_,
                c.m_7918_(-6, -2, -6), c.m_7918_(6, 2, 6), s -> s.m_60713_(ModContent.WHISPERING_LANTERN.get()));
        return lanternCache;
    }

    private static void stop() {
        if (track != null) {
            track.fadeOut(0.03F);
            // Called each tick outside the realm; the track is cleared only once its fade has
            // brought it to a stop.
            if (track.m_7801_()) track = null;
        }
    }

    /** Music instance that fades itself in and out. */
    private static final class BossTrack extends AbstractTickableSoundInstance {
        /** the music cue this instance plays */
        final int kind;
        /**
         * Fade level from 0 to 1 that scales the volume; a new track starts at 0 and swells in.
         */
        private float level;
        private float fadeRate = 0.02F;
        private boolean fading;
        /** volume multiplier, lowered by ClientFx.silence() */
        float duck = 1.0F;

        BossTrack(SoundEvent event, int kind, boolean loop) {
            // Created as music with no positional attenuation, so it plays at the same volume
            // wherever the player stands.
            super(event, SoundSource.MUSIC, SoundInstance.m_235150_());
            this.kind = kind;
            this.f_119578_ = loop;
            this.f_119579_ = 0;
            // Starts nearly silent; the first tick sets the real volume from level, base and duck.
            this.f_119573_ = 0.01F;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        /** Cancels a pending fade-out. */
        void keep() { fading = false; }

        void fadeOut(float rate) { fading = true; fadeRate = rate; }

        @Override
        public void m_7788_() {
            // hunt, presence, chase and bloom swell in faster than the rest
            float swell = kind >= C_HUNT && kind <= C_BLOOM ? 0.04F : 0.008F;
            // At 0.04 a fast cue reaches full level in 25 ticks; the others take 125 ticks at
            // 0.008.
            level = Mth.m_14036_(level + (fading ? -fadeRate : swell), 0.0F, 1.0F);
            float base = (kind == C_REALM || kind == C_INDOOR) ? 0.55F
                    : (kind == C_DREAD || kind == C_LULLABY) ? 0.7F : 0.9F;
            // A chase cue at full level with no ducking plays at 0.9; ambient tunes top out at
            // 0.55, dread and lullaby at 0.7, and volume never drops below 0.001.
            f_119573_ = Math.max(0.001F, level * base * duck);
            // Once faded to zero the track stops itself, which music() and stop() then read as
            // finished.
            if (fading && level <= 0.0F) m_119609_();
        }
    }
}
