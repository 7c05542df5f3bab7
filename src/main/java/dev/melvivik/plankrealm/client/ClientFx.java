package dev.melvivik.plankrealm.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.world.RealmEndings;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client-side FX:
 * <ul>
 *   <li><b>Screen shake</b> — value-noise yaw/pitch/roll driven by one eased
 *       {@code trauma} value; footsteps add a quickly-decaying pitch kick.</li>
 *   <li><b>Screen FX</b> — flash, vignette, letterbox, FOV scale, titles,
 *       cinematic captions and the guardian alert eye.</li>
 *   <li><b>World FX</b> — ground decals and forked lightning bolts drawn as
 *       translucent quads.</li>
 *   <li><b>Fog</b> — realm mood tint and fog distance.</li>
 * </ul>
 */
public final class ClientFx {
    private ClientFx() {}

    private static final Random RNG = new Random();

    /** Title translation keys, indexed by title id. */
    public static final String[] TITLES = {
            "title.plankrealm.boss_awakens", "title.plankrealm.phase_two",
            "title.plankrealm.phase_three", "title.plankrealm.ending_slain",
            "title.plankrealm.ending_mercy", "title.plankrealm.ending_ash",
            "title.plankrealm.ending_devoured", "title.plankrealm.realm_enter",
            "title.plankrealm.boss_soothing", "title.plankrealm.boss_enraged",
    };

    // ============================================================
    // Shake + overlay state
    // ============================================================

    /** 0..1 shake driver; shake amplitude and FOV scale with its square. */
    private static float trauma;
    private static float traumaDecay = 0.04f;
    /** Footstep pitch kick, with its previous-tick value for interpolation. */
    private static float stepKick, stepKickO;

    private static int flashColor;
    private static int flashTicks, flashMax;
    private static float flashStrength;

    private static float vignette, vignetteTarget;
    private static int vignetteColor = 0xFF2A0E00;

    /** Cinematic: which ending + age ticks + total length; -1 = inactive. */
    public static int cineEnding = -1;
    public static int cineTicks, cineMax;
    public static int cineFocus = -1;
    /** Eased letterbox amount 0..1. */
    private static float letterbox;

    private static int titleId = -1, titleTicks, titleMax;

    /** Realm mood state pushed by the server; forced to 0 outside a realm. */
    public static int realmState;
    private static float fogMood;
    private static float fogTarget;

    /** Threat mood pushed by the server: eased level 0..1 and its target. */
    private static float dreadTarget, dread;            // dread = eased resting 0..1
    /** Brief fog dimming, 1 decaying to 0; triggered at random under high dread. */
    private static float flicker;
    /** Silence window: remaining ticks and total length. */
    private static int silenceTicks, silenceMax;
    /** Guardian approach alert: eased level, target and on-screen amount,
     *  the pushed stage, a watchdog countdown and the presence flag. */
    private static float alert;
    private static float alertTarget, alertShown;
    public static int alertStage;
    private static int alertSeen;
    private static boolean alertPresent;

    /** The felt threat level: whichever of dread and alert is stronger. */
    public static float dreadLevel() {
        // The alert counts at 90%, so a full alert with no dread reads 0.9.
        return Math.max(dread, alert * 0.9f);
    }

    public static float guardianAlert() {
        return alert;
    }

    /** Current silence-window amount 0..1 (bell-shaped over its length). */
    public static float silence() {
        if (silenceTicks <= 0) {
            return 0f;
        }
        // silenceTicks counts down from silenceMax, so t runs from 0 up to nearly 1. With
        // silenceMax 60 the window is full after about 10 ticks and fades over its last 20.
        float t = 1f - silenceTicks / (float) silenceMax;
        return Envelope.bell(t); /* fades in and out over the window */
    }

    static final class Envelope {
        /** Bump on t in [0,1]: rises over the first sixth, falls over the last third. */
        static float bell(float t) {
            // Product of two ramps, clamped to 0..1. t*6 reaches 1 at t = 1/6 and (1-t)*3 leaves 1
            // at t = 2/3. So t = 0.5 gives 1*1 = 1, and t = 0.9 gives 1*0.3 = 0.3.
            return Mth.m_14036_(t * 6f, 0f, 1f) * Mth.m_14036_((1f - t) * 3f, 0f, 1f);
        }
    }

    /** Per-channel RGB lerp; the result is opaque. */
    private static int lerpColor(int a, int b, float t) {
        int r = (int) Mth.m_14179_(t, (a >> 16) & 255, (b >> 16) & 255);
        int g = (int) Mth.m_14179_(t, (a >> 8) & 255, (b >> 8) & 255);
        int blue = (int) Mth.m_14179_(t, a & 255, b & 255);
        // The alpha bytes of a and b are ignored; the result always has alpha 0xFF.
        return 0xFF000000 | r << 16 | g << 8 | blue;
    }

    // ============================================================
    // World FX (bolts + decals)
    // ============================================================

    private static final List<Decal> decals = new ArrayList<>();
    private static final List<Bolt> bolts = new ArrayList<>();
    public static int tetherBoss = -1;
    public static int tetherVictim = -1;
    public static int tetherTicks;

    private static final class Decal {
        final int type;
        final double x, y, z;
        final float a, b, c;
        final int color;
        int age;
        final int max;
        final int seed;
        Decal(FxPacket p) {
            type = p.type();
            x = p.x();
            y = p.y();
            z = p.z();
            a = p.a();
            b = p.b();
            c = p.c();
            color = p.color();
            max = Math.max(1, p.duration());
            seed = p.id();
        }
    }

    private static final class Bolt {
        final List<Vec3> points = new ArrayList<>();
        final List<List<Vec3>> forks = new ArrayList<>();
        int age;
        final int max, color;
        Bolt(Vec3 from, Vec3 to, int duration, int color, int seed) {
            this.max = duration;
            this.color = color;
            // Seeded from the packet id, so the same id always gives the same bolt shape and
            // forks.
            Random r = new Random(seed);
            build(points, from, to, 9, 2.4, r);
            /* Three short forks branching off the trunk. */
            for (int k = 0; k < 3; k++) {
                // The fork base index lies in [2, size-3], so forks never start at the pinned
                // trunk ends. With 9 segments there are 10 points, giving 2..7. The max(1) keeps
                // the bound of nextInt positive for short lists.
                int at = 2 + r.nextInt(Math.max(1, points.size() - 4));
                Vec3 start = points.get(at);
                Vec3 dir = to.m_82546_(from).m_82541_();
                Vec3 end = start.m_82549_(dir.m_82490_(4 + r.nextDouble() * 6))
                        .m_82520_((r.nextDouble() - 0.5) * 8, -2 - r.nextDouble() * 4,
                                (r.nextDouble() - 0.5) * 8);
                List<Vec3> f = new ArrayList<>();
                build(f, start, end, 4, 1.2, r);
                forks.add(f);
            }
        }
        /** Jittered polyline from a to b; the jitter peaks mid-span and is zero at the ends. */
        private static void build(List<Vec3> out, Vec3 a, Vec3 b, int segments, double jag,
                Random r) {
            for (int i = 0; i <= segments; i++) {
                double u = i / (double) segments;
                double w = Math.sin(u * Math.PI) * jag; /* pinned ends, wavy middle */
                // The first and last points get no jitter, so the polyline still starts and ends
                // exactly on a and b.
                Vec3 p = a.m_165921_(b, u).m_82549_(i == 0 || i == segments ? Vec3.f_82478_ : new Vec3(
                        (r.nextDouble() - 0.5) * w * 2, (r.nextDouble() - 0.5) * w,
                        (r.nextDouble() - 0.5) * w * 2));
                out.add(p);
            }
        }
    }

    // ============================================================
    // Packet dispatch
    // ============================================================

    public static void receive(FxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        switch (p.type()) {
            case FxPacket.SHAKE -> {
                /* Remote quakes scale to the player by distance (b = range);
                 * c <= 0 means the source wants full magnitude. */
                float amount = p.a();
                if (p.c() > 0 && mc.f_91074_ != null) {
                    double d = mc.f_91074_.m_20182_().m_82554_(new Vec3(p.x(), p.y(), p.z()));
                    // Linear falloff to zero at range b, for example b = 20 and d = 5 gives amount
                    // * 0.75. The range is floored at 1 so a zero or negative b cannot divide by
                    // zero or flip the sign.
                    amount *= (float) Mth.m_14008_(1 - d / Math.max(1f, p.b()), 0.0, 1.0);
                }
                // Trauma adds up across quakes but is capped at 1.
                trauma = Math.min(1f, trauma + amount);
                // The last quake sets the decay rate, so the whole shake drains in about duration
                // ticks. With duration 40 the decay is 0.025 per tick. Durations under 8 are
                // treated as 8, so the fastest decay is 0.125.
                traumaDecay = 1f / Math.max(8, p.duration());
            }
            case FxPacket.FLASH -> {
                flashColor = p.color();
                flashTicks = flashMax = Math.max(1, p.duration());
                flashStrength = p.a();
            }
            case FxPacket.TELE_CIRCLE, FxPacket.TELE_LINE, FxPacket.TELE_RING, FxPacket.SHOCKWAVE,
                    FxPacket.SCORCH, FxPacket.PILLAR -> {
                decals.add(new Decal(p));
                // At most 96 decals are kept; when the list is full the oldest is dropped first.
                if (decals.size() > 96) {
                    decals.remove(0);
                }
                if (p.type() == FxPacket.SHOCKWAVE) {
                    spawnShockDust(p);
                }
            }
            case FxPacket.BOLT -> {
                bolts.add(new Bolt(new Vec3(p.x(), p.y(), p.z()),
                        new Vec3(p.a(), p.b(), p.c()), Math.max(2, p.duration()), p.color(), p.id()));
                /* Lightning comes with its own crack: brief client flash + a
                 * touch of shake regardless of distance. */
                flashColor = 0xFFFFE9B0;
                // A bolt replaces any running flash rather than blending with it.
                flashMax = flashTicks = 4;
                flashStrength = 0.35f;
                trauma = Math.min(1f, trauma + 0.25f);
                /* ARC motes at the strike point. */
                if (mc.f_91073_ != null) {
                    for (int i = 0; i < 18; i++) {
                        mc.f_91073_.m_7106_(ModParticles.ARC.get(),
                                p.a() + (RNG.nextDouble() - 0.5) * 2.0,
                                p.b() + RNG.nextDouble() * 1.0,
                                p.c() + (RNG.nextDouble() - 0.5) * 2.0,
                                (RNG.nextDouble() - 0.5) * 0.5, RNG.nextDouble() * 0.3,
                                (RNG.nextDouble() - 0.5) * 0.5);
                    }
                }
            }
            case FxPacket.CINEMATIC -> {
                cineEnding = p.color();
                cineTicks = 0;
                cineMax = p.duration();
                cineFocus = p.id();
            }
            case FxPacket.TETHER -> {
                ClientFx.tetherBoss = p.color();
                ClientFx.tetherVictim = p.id();
                ClientFx.tetherTicks = p.duration();
            }
            case FxPacket.REALM_STATE -> {
                realmState = p.color();
                fogTarget = realmState == 0 ? 0f : 1f;
            }
            case FxPacket.TITLE -> {
                titleId = p.id();
                titleTicks = 0;
                titleMax = Math.max(20, p.duration());
            }
            case FxPacket.DREAD -> {
                /* Threat level arrives as a percentage; clamp to 0..1. */
                dreadTarget = Mth.m_14036_(p.a() / 100f, 0f, 1f);
            }
            case FxPacket.STING -> {
                if (p.color() == 0) { /* start of a silence window */
                    // Windows shorter than 20 ticks are stretched to 20. Packets with any other
                    // color value are ignored here.
                    silenceTicks = silenceMax = Math.max(20, p.duration());
                    if (p.duration() > 60) { /* long windows also cut ambient sounds */
                        // A null sound id with the AMBIENT source is passed so that every ambient
                        // sound stops, not one named sound.
                        Minecraft.m_91087_().m_91106_().m_120386_(null, SoundSource.AMBIENT);
                    }
                }
            }
            case FxPacket.GATE -> {
                /* Seed the threshold view and warm it up. */
                ThresholdView.setSeed(p.color());
                ThresholdView.warm();
            }
            case FxPacket.CROSS -> {
                /* The crossing moment: start the crossing view and record the
                 * yaw change, door position and walk direction. */
                ThresholdView.crossing(p.color());
                // p.a carries the walk direction as an index, used both for the direction lookup
                // and as crossWalk.
                ClientGameEvents.lastCrossYaw = ThresholdGate.deltaYaw(Direction.m_122407_((int) p.a()));
                ClientGameEvents.crossDoor = BlockPos.m_274561_(p.x(), p.y(), p.z());
                ClientGameEvents.crossWalk = (int) p.a();
            }
            case FxPacket.ALERT -> {
                /* Alert level arrives as a percentage; alertSeen is a 60-tick
                 * watchdog that clears the alert if pushes stop. */
                alertTarget = Mth.m_14036_(p.a() / 100f, 0f, 1f);
                alertStage = p.color();
                // Each push re-arms the watchdog, so pushes must arrive at least every 60 ticks to
                // keep the alert up.
                alertSeen = 60;
                // A positive b keeps the alert eye visible even when the level is near zero.
                alertPresent = p.b() > 0f;
            }
            default -> {
            }
        }
    }

    // ============================================================
    // Tick
    // ============================================================

    /** Footstep quake from a walker at (x, y, z): distance-attenuated shake and
     *  pitch kick out to 110 blocks, plus falling and kicked-up dust when close. */
    public static void footfall(double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        double d = mc.f_91074_.m_20182_().m_82554_(new Vec3(x, y, z));
        float k = (float) Mth.m_14008_(1 - d / 110.0, 0.0, 1.0);
        // The value is computed before the range check, but it is only used when d is 110 or less.
        float add = 0.03f + 0.17f * k * k * k; /* always-felt near, punchy close */
        if (d > 110) {
            return;
        }
        // Trauma rises toward a floor of 0.06 + 0.34k² but grows by at most add per footstep, and
        // it never drops. Right at the walker (k = 1) the floor is 0.4 and add is 0.2, so from 0
        // the first step gives 0.2 and the second gives 0.4.
        trauma = Math.min(Math.max(trauma, 0.06f + 0.34f * k * k), trauma + add);
        // Keeps footstep shake from lingering when an earlier slow quake set a small decay rate.
        traumaDecay = Math.max(traumaDecay, 0.05f);
        stepKick = Math.max(stepKick, 0.35f + 0.65f * k * k);
        // Dust is only spawned within about 93 blocks, where k >= 0.15.
        if (mc.f_91073_ != null && k >= 0.15f) {
            int n = (int) (2 + 10 * k * k); /* up to ~12 bursts, fading with distance */
            Vec3 e = mc.f_91074_.m_20182_();
            for (int i = 0; i < n; i++) {
                double ox = (RNG.nextDouble() - 0.5) * 9;
                double oz = (RNG.nextDouble() - 0.5) * 9;
                BlockPos top = BlockPos.m_274561_(e.f_82479_ + ox, e.f_82480_ + 2, e.f_82481_ + oz);
                int up = 0;
                // Walks up from 2 blocks above the player until the first non-air block, checking
                // at most 9 blocks. If none is found (up == 9), no falling dust is spawned for
                // that offset.
                while (up < 9 && mc.f_91073_.m_8055_(top.m_6630_(up)).m_60795_()) {
                    up++;
                }
                if (up < 9) {
                    /* dust falling from the first solid block above */
                    mc.f_91073_.m_7106_(ModParticles.DUST.get(),
                            e.f_82479_ + ox, top.m_123342_() + up - 0.05, e.f_82481_ + oz,
                            0, -0.02 - RNG.nextDouble() * 0.03, 0);
                }
                /* some dust kicked up from the ground, more when close */
                if (RNG.nextFloat() < 0.5f * k) {
                    mc.f_91073_.m_7106_(ModParticles.DUST.get(),
                            e.f_82479_ + ox * 0.6, e.f_82480_ + 0.05, e.f_82481_ + oz * 0.6,
                            0, 0.04 + 0.05 * k, 0);
                }
            }
            if (k > 0.55f && RNG.nextFloat() < 0.25f) {
                mc.f_91073_.m_7106_(ModParticles.SPLINTER.get(),
                        e.f_82479_ + (RNG.nextDouble() - 0.5) * 4, e.f_82480_ + 2.8,
                        e.f_82481_ + (RNG.nextDouble() - 0.5) * 4, 0, -0.05, 0);
            }
        }
    }

    private static void spawnShockDust(FxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        /* Dust thrown outward from the impact point. */
        for (int i = 0; i < 40; i++) {
            double ang = RNG.nextDouble() * Math.PI * 2;
            double r = RNG.nextDouble() * 2.5;
            mc.f_91073_.m_7106_(ModParticles.DUST.get(),
                    p.x() + Math.cos(ang) * r, p.y() + 0.2,
                    p.z() + Math.sin(ang) * r,
                    Math.cos(ang) * 0.45, 0.05 + RNG.nextDouble() * 0.06,
                    Math.sin(ang) * 0.45);
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        trauma = Math.max(0, trauma - traumaDecay);
        // The previous value is captured before decay so that cameraOffsets can interpolate
        // between the two ticks.
        stepKickO = stepKick;
        // Geometric decay with a small linear term so it reaches 0: 1 -> 0.71 -> 0.50 -> 0.35, and
        // so on.
        stepKick = Math.max(0, stepKick * 0.72f - 0.01f);
        if (flashTicks > 0) {
            flashTicks--;
        }

        /* Outside a realm the realm mood and threat mood are forced off. */
        boolean inRealm = mc.f_91073_ != null && RealmTravel.isRealm(mc.f_91073_);
        // These are cleared every tick outside a realm, so server pushes made there do not stick.
        if (!inRealm) {
            realmState = 0;
            fogTarget = 0f;
            dreadTarget = 0f;
        }
        /* Dread eases slowly toward its target. */
        dread += (dreadTarget - dread) * 0.01f;
        if (silenceTicks > 0) {
            silenceTicks--;
        }

        /* Flicker decays once triggered; above 0.55 dread it may fire at random. */
        if (flicker > 0) {
            flicker = Math.max(0f, flicker - 0.12f);
        } else if (inRealm && dread > 0.55f && RNG.nextFloat() < (dread - 0.55f) * 0.004f) {
            flicker = 1f;
        }

        fogMood += (fogTarget - fogMood) * 0.02f;
        /* Alert watchdog + easing: the alert clears itself if pushes stop. */
        if (alertSeen > 0 && --alertSeen == 0) {
            alertTarget = 0f;
            alertStage = 0;
            alertPresent = false;
        }
        // Unlike the watchdog, leaving a realm does not clear alertPresent.
        if (!inRealm) {
            alertTarget = 0f;
            alertStage = 0;
        }
        alert += (alertTarget - alert) * 0.08f;
        // alertShown eases toward 1 while anything about the alert is active, and back toward 0 at
        // 10% per tick. drawAlert is skipped below 0.02.
        alertShown += ((alertPresent || alert > 0.02f || alertStage > 0 ? 1f : 0f) - alertShown) * 0.1f;
        // The tremor chance is 2% per tick per stage, so stage 3 gives 6%.
        if (alertStage >= 1 && mc.f_91074_ != null && RNG.nextFloat() < 0.02f * alertStage) {
            trauma = Math.min(1f, trauma + 0.03f); /* occasional tremor while alerted */
        }

        /* Vignette target: realm state base, a pulse at low health, and in a
         * realm a dread level that breathes, plus silence and alert. */
        vignetteTarget = realmState == 1 ? 0.35f : realmState == 2 ? 0.6f : 0f;
        // The low-health pulse only applies in a realm, below 6 health.
        if (mc.f_91074_ != null && mc.f_91074_.m_21223_() < 6 && inRealm) {
            vignetteTarget = Math.max(vignetteTarget, 0.55f + 0.15f
                    * Mth.m_14031_(mc.f_91074_.f_19797_ * 0.3f));
        }
        // State 3 gets no dread, silence or alert darkening.
        if (inRealm && realmState != 3) {
            float breath = 0.06f * dread * (0.5f + 0.5f * Mth.m_14031_((mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) * 0.045f));
            // The floor is 0.18 in a realm even at zero dread. A full silence window alone adds
            // 0.45.
            vignetteTarget = Math.max(vignetteTarget, 0.18f + dread * 0.55f + breath + 0.45f * silence());
            /* The alert shares the same vignette, with a pulse from stage 2. */
            vignetteTarget = Math.max(vignetteTarget,
                    alert * 0.7f + (alertStage >= 2 ? 0.08f * Mth.m_14031_(
                            (mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) * 0.12f) : 0f));
        }
        vignette += (vignetteTarget - vignette) * 0.05f;
        int warm = 0xFF2A0E00, nearBlack = 0xFF050304; /* darkens toward near-black with dread */
        // Fully near-black at dread 0.77 and above, where 0.77 * 1.3 is about 1.
        vignetteColor = lerpColor(warm, nearBlack, Math.min(1f, dread * 1.3f));

        // cineTicks advances only while a cinematic is active. A cineMax of 0 or less ends it on
        // the first tick.
        if (cineEnding >= 0 && ++cineTicks >= cineMax) {
            cineEnding = -1;
        }
        float wantBars = cineEnding >= 0 ? 1f : 0f;
        letterbox += (wantBars - letterbox) * 0.06f;

        // The title stays up for titleMax + 1 ticks, because the test is strictly greater.
        if (titleId >= 0 && ++titleTicks > titleMax) {
            titleId = -1;
        }
        // The tether clears only when the countdown reaches 0 here. A packet with duration 0
        // leaves the ids set until another tether packet arrives.
        if (tetherTicks > 0 && --tetherTicks == 0) {
            tetherVictim = tetherBoss = -1;
        }

        /* Decals: age, expire, and sprinkle their particles client-side. */
        Iterator<Decal> it = decals.iterator();
        while (it.hasNext()) {
            Decal d = it.next();
            // Age is incremented before the test, so a decal lives max ticks. max is at least 1,
            // so decalParticles never divides by zero.
            if (++d.age > d.max) {
                it.remove();
                continue;
            }
            decalParticles(mc, d);
        }
        // Bolts are aged the same way. Their max is at least 2 from receive, which keeps the
        // divisor in renderWorld nonzero.
        bolts.removeIf(b -> ++b.age > b.max);

        /* Ambient world particles while the player is in a realm. */
        if (inRealm && mc.f_91073_ != null && mc.f_91074_ != null) {
            ambient(mc);
        }
    }

    private static void decalParticles(Minecraft mc, Decal d) {
        if (mc.f_91073_ == null) {
            return;
        }
        // Runs from just above 0 up to 1 over the decal's life.
        float life = (float) d.age / d.max;
        if ((d.type == FxPacket.TELE_CIRCLE || d.type == FxPacket.TELE_RING) && d.age % 3 == 0) {
            /* Embers on the ring edge; for TELE_CIRCLE the ring grows with age. */
            float r = d.a * (d.type == FxPacket.TELE_RING ? 1f : 0.25f + 0.75f * life);
            for (int i = 0; i < 3; i++) {
                double ang = RNG.nextDouble() * Math.PI * 2;
                mc.f_91073_.m_7106_(ModParticles.EMBER.get(),
                        d.x + Math.cos(ang) * r, d.y + 0.15,
                        d.z + Math.sin(ang) * r, 0, 0.03 + life * 0.05, 0);
            }
        } else if (d.type == FxPacket.TELE_LINE && d.age % 2 == 0) {
            /* Embers along the lane edges, advancing with age. */
            double yaw = Math.toRadians(d.a);
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            // Points appear along the lane only up to the distance it has advanced, b * life.
            double u = RNG.nextDouble() * d.b * life;
            double side = (RNG.nextBoolean() ? 1 : -1) * d.c * 0.5;
            mc.f_91073_.m_7106_(ModParticles.EMBER.get(),
                    d.x + fx * u - fz * side, d.y + 0.15, d.z + fz * u + fx * side, 0, 0.05, 0);
        } else if (d.type == FxPacket.SCORCH && d.age % 6 == 0 && life < 0.6f) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123762_,
                    d.x + (RNG.nextDouble() - 0.5) * d.a, d.y + 0.1,
                    d.z + (RNG.nextDouble() - 0.5) * d.a, 0, 0.03, 0);
        } else if (d.type == FxPacket.PILLAR && d.age % 2 == 0) {
            double ang = RNG.nextDouble() * Math.PI * 2;
            mc.f_91073_.m_7106_(ModParticles.GLOW_MOTE.get(),
                    d.x + Math.cos(ang) * d.a, d.y + RNG.nextDouble() * d.b,
                    d.z + Math.sin(ang) * d.a, 0, 0.08, 0);
        }
    }

    private static void ambient(Minecraft mc) {
        LocalPlayer p = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        // More particles per tick in states 2 (6) and 4 (5); otherwise 2.
        int n = realmState == 2 ? 6 : realmState == 4 ? 5 : 2;
        for (int i = 0; i < n; i++) {
            double x = p.m_20185_() + (RNG.nextDouble() - 0.5) * 40;
            double y = p.m_20186_() + RNG.nextDouble() * 18 - 2;
            double z = p.m_20189_() + (RNG.nextDouble() - 0.5) * 40;
            switch (realmState) {
                case 2 -> level.m_7106_(ModParticles.EMBER.get(), x, y, z, 0.02, 0.04, 0);
                case 3 -> {
                    if (RNG.nextInt(3) == 0) {
                        level.m_7106_(ModParticles.PETAL.get(), x, y + 10, z, 0.02, -0.02, 0.01);
                    } else {
                        level.m_7106_(ModParticles.GLOW_MOTE.get(), x, y, z, 0, 0.01, 0);
                    }
                }
                case 4 -> level.m_7106_(ModParticles.ASH.get(), x, y + 8, z, 0.01, -0.02, 0.005);
                case 5 -> level.m_7106_(ModParticles.WISP.get(), x, y, z, 0, 0.02, 0);
                default -> {
                    /* Wisps under high dread, plus occasional ash or motes. */
                    if (dread > 0.45f && RNG.nextFloat() < dread * 0.08f) {
                        level.m_7106_(ModParticles.WISP.get(), x, y, z, 0, 0.004, 0);
                    }
                    if (RNG.nextInt(4) == 0) {
                        level.m_7106_(RNG.nextBoolean() ? ModParticles.ASH.get() : ModParticles.GLOW_MOTE.get(),
                        x, y + 4, z, 0.015, -0.005, 0.004);
                    }
                }
            }
        }
    }

    // ============================================================
    // Camera / FOV
    // ============================================================

    /** Rotation offsets in degrees {yaw, pitch, roll} to add to the camera:
     *  value-noise shake scaled by trauma squared, plus the step kick on pitch,
     *  both scaled by the screen-effect option. */
    public static float[] cameraOffsets(float partial) {
        Minecraft mc = Minecraft.m_91087_();
        float shake = trauma * trauma;
        if (mc.f_91066_ != null) {
            // The screen-effect option scales shake between 40% (option 0) and 100% (option 1), so
            // shake never fully disappears. The step kick below is scaled by the full option and
            // can reach 0.
            shake *= mc.f_91066_.m_231924_().m_231551_().floatValue() * 0.6f + 0.4f; /* visual-settings aware */
        }
        float time = (mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) + partial;
        // Each axis uses its own noise seed so yaw, pitch and roll do not move together.
        float yaw = shake * 4f * ColossusNoise.n(time * 0.9f, 1);
        /* Step kick eases between tick states too (partial-tick smooth) */
        float kick = Mth.m_14179_(partial, stepKickO, stepKick);
        if (mc.f_91066_ != null) {
            kick *= mc.f_91066_.m_231924_().m_231551_().floatValue();
        }
        // The kick is squared, so the pitch kick peaks at 1.1 degrees when kick = 1 and falls off
        // quickly.
        float pitch = shake * 3f * ColossusNoise.n(time * 0.9f, 2) + kick * kick * 1.1f;
        float roll = shake * 3.5f * ColossusNoise.n(time * 0.7f, 3);
        return new float[]{yaw, pitch, roll};
    }

    /** FOV multiplier: narrows with the letterbox, widens slightly with trauma. */
    public static double fovScale() {
        // A full letterbox with no trauma gives 0.94. Full trauma with no letterbox gives 1.04.
        return 1.0 - 0.06 * letterbox + trauma * trauma * 0.04;
    }

    // ============================================================
    // World fog — realm mood tints and pulls the horizon
    // ============================================================

    /** Fog distance for the current mood: states 0 and 1 pull it in with dread
     *  and flicker, then each realm state scales it by the eased fog mood. */
    public static float fogFar(float far) {
        if (realmState == 0 || realmState == 1) {
            // With full dread and a full flicker in state 0, far becomes 0.37 of its value before
            // the per-state scaling below.
            far *= 1f - 0.38f * dread - 0.25f * flicker;
        }
        return switch (realmState) {
            case 1 -> far * (1f - 0.2f * fogMood);
            case 2 -> far * (1f - 0.35f * fogMood);
            case 3 -> far * (1f + 0.3f * fogMood);     /* pushed back out */
            case 4 -> far * (1f - 0.45f * fogMood);
            case 5 -> far * (1f - 0.55f * fogMood);
            default -> far;
        };
    }

    /** Tint the fog toward the realm state's palette; states 0 and 1 also grey out with dread and dim with flicker. */
    public static float[] fogColor(float r, float g, float b) {
        float k = fogMood;
        float[] target = switch (realmState) {
            case 1 -> new float[]{0.78f, 0.4f, 0.16f};
            case 2 -> new float[]{0.85f, 0.32f, 0.1f};
            case 3 -> new float[]{0.95f, 0.7f, 0.45f};
            case 4 -> new float[]{0.42f, 0.38f, 0.35f};
            case 5 -> new float[]{0.3f, 0.22f, 0.26f};
            // Unlisted states target the input color, so the lerp below leaves it unchanged.
            default -> new float[]{r, g, b};
        };
        // The tint strength follows the eased fogMood, not the state, so a change of state fades
        // in at 2% per tick.
        float[] c = {Mth.m_14179_(k, r, target[0]), Mth.m_14179_(k, g, target[1]), Mth.m_14179_(k, b, target[2])};
        if (realmState == 0 || realmState == 1) {
            /* Ease toward a darkened, slightly cool grey with dread. */
            float d = dread * 0.75f;
            // The grey is the channel average darkened to 55%. Different weights per channel then
            // give it a slight blue cast.
            float grey = (c[0] + c[1] + c[2]) / 3f * 0.55f;
            c[0] = Mth.m_14179_(d, c[0], grey * 0.95f);
            c[1] = Mth.m_14179_(d, c[1], grey * 0.9f);
            c[2] = Mth.m_14179_(d, c[2], grey * 1.05f);
            float dim = 1f - 0.55f * flicker;
            c[0] *= dim;
            c[1] *= dim;
            c[2] *= dim;
        }
        return c;
    }

    // ============================================================
    // Overlay (GUI layer)
    // ============================================================

    public static void renderOverlay(GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        /* Vignette band — cheap radial fake via concentric translucent frames. */
        if (vignette > 0.01f) {
            int steps = 12;
            for (int i = 0; i < steps; i++) {
                float k = 1f - i / (float) steps;
                // Alpha falls off quadratically from the outer frame inward. At vignette 1 the
                // outermost frame has alpha 120 and frame 6 has 30. The frames overlap, so the
                // screen edge builds up darker still.
                int a = (int) (vignette * 120 * k * k);
                int c = (a << 24) | (vignetteColor & 0xFFFFFF);
                // Each frame reaches one sixtieth of the larger screen side further inward. The +2
                // below keeps even the first frame 2 px thick.
                int inset = i * Math.max(w, h) / 60;
                g.m_280509_(0, 0, w, inset + 2, c); /* top */
                g.m_280509_(0, h - inset - 2, w, h, c); /* bottom */
                g.m_280509_(0, 0, inset + 2, h, c); /* left */
                g.m_280509_(w - inset - 2, 0, w, h, c); /* right */
            }
        }
        if (flashTicks > 0) {
            float k = (float) flashTicks / flashMax;
            // Quadratic fade: at half the ticks left, alpha is a quarter of the start value.
            int a = (int) (255 * flashStrength * k * k);
            g.m_280509_(0, 0, w, h, (a << 24) | (flashColor & 0xFFFFFF));
        }
        if (letterbox > 0.01f) {
            // Bars reach 11% of the screen height at a full letterbox.
            int bar = (int) (h * 0.11f * letterbox);
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
            if (cineEnding >= 0) {
                cinematicCaption(g, w, h, bar);
            }
        }
        if (alertShown > 0.02f && mc.f_91074_ != null) {
            drawAlert(g, mc, w, h, partial);
        }
        // Ids outside TITLES are skipped, not drawn.
        if (titleId >= 0 && titleId < TITLES.length) {
            float t = titleTicks + partial;
            float in = Mth.m_14036_(t / 12f, 0f, 1f);
            // Fades in over 12 ticks and out over the last 16.
            float out = Mth.m_14036_((titleMax - t) / 16f, 0f, 1f);
            int a = (int) (255 * Math.min(in, out));
            if (a > 8) {
                Component c = Component.m_237115_(TITLES[titleId]);
                PoseStack pose = g.m_280168_();
                pose.m_85836_();
                float s = 2.4f + 0.2f * (1f - in);
                pose.m_252880_(w / 2f, h * 0.3f, 0);
                pose.m_85841_(s, s, 1f);
                int tw = mc.f_91062_.m_92852_(c);
                g.m_280614_(mc.f_91062_, c, -tw / 2, 0, (a << 24) | 0xFFC267, true);
                // The subtitle key is the title key plus ".sub". The extra scale is applied on top
                // of the title's own scale.
                Component sub = Component.m_237115_(TITLES[titleId] + ".sub");
                pose.m_85841_(0.42f, 0.42f, 1f);
                g.m_280614_(mc.f_91062_, sub, -mc.f_91062_.m_92852_(sub) / 2, 26, (a << 24) | 0xE8DDC5, true);
                pose.m_85849_();
            }
        }
    }

    /** The guardian alert: an eye low on screen whose opening grows with the
     *  alert level; from stage 2 it pulses and shows a pupil. */
    private static void drawAlert(GuiGraphics g, Minecraft mc, int w, int h, float partial) {
        int cx = w / 2, cy = h - 49;
        float a = Mth.m_14036_(alertShown, 0f, 1f);
        float k = Mth.m_14036_(alert, 0f, 1f);
        float t = mc.f_91074_.f_19797_ + partial;
        int half = 34;                  /* eye half-width in GUI px */
        // The eye opens up to about 4 or 5 px on each side of the lid line at full alert.
        int lid = Math.round(k * 4.5f); /* aperture at centre */
        int base = (int) (a * 150) << 24;
        g.m_280509_(cx - half, cy, cx + half, cy + 1, base | 0x1A0F07); /* closed lid line */
        for (int x = -half; x <= half; x++) { /* iris, domed by the parabola */
            // u is 1 at the centre and 0 at the ends, so the opening follows a parabola across the
            // 69 px width.
            float u = 1f - (x * x) / (float) (half * half);
            int open = Math.round(lid * u);
            if (open > 0) {
                float pulse = alertStage >= 2 ? 0.75f + 0.25f * Mth.m_14031_(t * 0.35f) : 0.9f;
                int r = 255;
                int gg = (int) Mth.m_14179_(k, 120f, 235f); /* amber -> pale as it rises */
                int b = (int) Mth.m_14179_(k, 30f, 190f);
                int col = (int) (a * 255 * pulse * (0.45f + 0.55f * u)) << 24
                        | r << 16 | gg << 8 | b;
                g.m_280509_(cx + x, cy - open, cx + x + 1, cy + open + 1, col);
            }
        }
        if (alertStage >= 2) { /* the pupil, widening with the alert */
            int pw = 2 + Math.round(k * 2f);
            // The pupil spans the lid aperture at the centre, and its width grows from 2 to 4 px
            // on each side.
            g.m_280509_(cx - pw, cy - lid + 1, cx + pw, cy + lid, (int) (a * 230) << 24 | 0x140804);
        }
    }

    private static void cinematicCaption(GuiGraphics g, int w, int h, int bar) {
        Minecraft mc = Minecraft.m_91087_();
        String key = switch (cineEnding) {
            case RealmEndings.SLAIN -> "slain";
            case RealmEndings.MERCY -> "mercy";
            case RealmEndings.ASH -> "ash";
            default -> "devoured";
        };
        // The cinematic is split into lines + 1 equal parts. The four captions use the first four
        // and the last part is blank. For cineMax 200, per is 40 and the lines show during ticks
        // 0-39, 40-79, 80-119 and 120-159.
        int lines = 4, per = Math.max(1, cineMax / (lines + 1));
        int idx = Math.min(lines - 1, cineTicks / per);
        float local = (cineTicks % per) / (float) per;
        // Each caption fades in over the first quarter of its slot and out over the last quarter.
        float a = Mth.m_14036_(Math.min(local * 4f, (1f - local) * 4f), 0f, 1f);
        if (cineTicks >= per * lines) {
            return; /* out after the last line */
        }
        // Caption keys end in 1..4. Any ending other than 0..2 uses the "devoured" set.
        Component c = Component.m_237115_("cinematic.plankrealm." + key + "." + (idx + 1));
        int tw = mc.f_91062_.m_92852_(c);
        g.m_280614_(mc.f_91062_, c, (w - tw) / 2, h - bar / 2 - 4, (int) (a * 255) << 24 | 0xE8DDC5, false);
    }

    // ============================================================
    // World render — decals + bolts as translucent quads
    // ============================================================

    public static void renderWorld(PoseStack pose, Camera camera, float partial) {
        if (decals.isEmpty() && bolts.isEmpty()) {
            return;
        }
        Vec3 cam = camera.m_90583_();
        // Blend, cull and depth-write changes are undone at the end of this method.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Depth writes are off so overlapping translucent quads do not hide each other.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        pose.m_85836_();
        // Vertices are given in world coordinates, so the pose is shifted by the camera position.
        pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        Matrix4f m = pose.m_85850_().m_252922_();

        for (Decal d : decals) {
            drawDecal(buf, m, d, partial);
        }
        // The decal batch is drawn before the blend function changes, since blending is applied
        // when a batch is drawn.
        Tesselator.m_85913_().m_85914_();

        /* Bolts use additive blending. */
        if (!bolts.isEmpty()) {
            // Additive blending: bolt quads brighten what is behind them.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (Bolt b : bolts) {
                float life = 1f - (b.age + partial) / b.max;
                // Odd ages draw the outer glow dimmer, which gives a per-tick flicker.
                float flicker = (b.age % 2 == 0) ? 1f : 0.6f;
                drawBolt(buf, m, b.points, 0.35f, b.color, life * flicker, cam);
                // A thinner white core is drawn over the colored glow, without the flicker.
                drawBolt(buf, m, b.points, 0.12f, 0xFFFFFF, life, cam);
                for (List<Vec3> f : b.forks) {
                    drawBolt(buf, m, f, 0.14f, b.color, life * 0.8f, cam);
                }
            }
            Tesselator.m_85913_().m_85914_();
            RenderSystem.defaultBlendFunc();
        }

        pose.m_85849_();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void drawDecal(BufferBuilder buf, Matrix4f m, Decal d, float partial) {
        float life = Mth.m_14036_((d.age + partial) / d.max, 0f, 1f);
        int base = d.color;
        float ca = ((base >>> 24) & 0xFF) / 255f;
        int r = (base >> 16) & 0xFF, g = (base >> 8) & 0xFF, b = base & 0xFF;
        float y = (float) d.y + 0.03f;
        float pulse = 0.65f + 0.35f * Mth.m_14031_((d.age + partial) * 0.6f);

        switch (d.type) {
            // Only decal types are handled below; any other type draws nothing.
            default -> { /* not a decal type */ }
            case FxPacket.TELE_CIRCLE -> {
                /* Filled disc + disc growing with age + bright rim. */
                float alpha = ca * (0.18f + 0.1f * pulse) * (life > 0.92f ? (1f - life) / 0.08f : 1f);
                disc(buf, m, d.x, y, d.z, 0, d.a, r, g, b, alpha * 0.6f);
                disc(buf, m, d.x, y + 0.005f, d.z, 0, d.a * life, r, g, b, alpha * 1.2f);
                // The rim is 0.6 blocks wide on the outer edge. With a below 0.6 the inner radius
                // is negative.
                disc(buf, m, d.x, y + 0.01f, d.z, d.a - 0.6f, d.a, 255, 220, 140, Math.min(1f, alpha * 3f));
            }
            case FxPacket.TELE_LINE -> { /* attack lane + bright centre strip advancing with age */
                double yaw = Math.toRadians(d.a);
                float fx = (float) -Math.sin(yaw), fz = (float) Math.cos(yaw);
                float hw = d.c * 0.5f, len = d.b;
                float alpha = ca * (0.2f + 0.15f * pulse) * (life > 0.9f ? (1f - life) / 0.1f : 1f);
                lane(buf, m, d.x, y, d.z, fx, fz, hw, len, r, g, b, alpha);
                lane(buf, m, d.x, y + 0.005f, d.z, fx, fz, hw * 0.35f, len * life, 255, 230, 160, alpha * 2f);
            }
            case FxPacket.TELE_RING -> { /* band between radius b and a, with bright rims on both edges */
                float alpha = ca * (0.25f + 0.15f * pulse) * (life > 0.9f ? (1f - life) / 0.1f : 1f);
                disc(buf, m, d.x, y, d.z, d.b, d.a, r, g, b, alpha);
                disc(buf, m, d.x, y + 0.01f, d.z, d.b, d.b + 0.5f, 255, 230, 160, alpha * 2f);
                disc(buf, m, d.x, y + 0.01f, d.z, d.a - 0.5f, d.a, 255, 230, 160, alpha * 2f);
            }
            case FxPacket.SHOCKWAVE -> { /* expanding ring with a bright edge */
                // Ease-out growth: at life 0.5 the radius is already at 75% of a.
                float e = 1f - (1f - life) * (1f - life);
                float radius = d.a * e;
                float alpha = ca * (1f - life) * 0.8f;
                disc(buf, m, d.x, y + 0.02f, d.z, Math.max(0, radius - 1.6f), radius, r, g, b, alpha);
                disc(buf, m, d.x, y + 0.03f, d.z, Math.max(0, radius - 0.5f), radius, 255, 245, 210, alpha);
                /* faint shrinking wall along the ring */
                wall(buf, m, d.x, y, d.z, radius, 0.9f * (1f - life) + 0.2f, r, g, b, alpha * 0.55f);
            }
            case FxPacket.SCORCH -> { /* scorched block squares scattered within radius a, embers early on */
                float alpha = 0.55f * (life < 0.8f ? 1f : (1f - life) / 0.2f);
                // Seeded per decal, so the scatter is the same every frame.
                Random rr = new Random(d.seed);
                for (int i = 0; i < 26; i++) {
                    double ang = rr.nextDouble() * Math.PI * 2;
                    // sqrt spreads the squares evenly over the disc area instead of bunching them
                    // at the centre.
                    double rad = Math.sqrt(rr.nextDouble()) * d.a;
                    float sx = (float) Math.floor(d.x + Math.cos(ang) * rad);
                    float sz = (float) Math.floor(d.z + Math.sin(ang) * rad);
                    float s = 0.5f + rr.nextFloat() * 0.5f;
                    // Each square sits 0.002 higher than the one before so overlapping squares do
                    // not z-fight.
                    square(buf, m, sx + 0.5f, y + 0.002f * i, sz + 0.5f, s, 26, 16, 8, alpha * (0.6f + rr.nextFloat() * 0.4f));
                    if (rr.nextInt(5) == 0 && life < 0.5f) {
                        square(buf, m, sx + 0.5f, y + 0.06f, sz + 0.5f, 0.2f, 255, 140, 40, (0.5f - life) * 1.6f);
                    }
                }
            }
            case FxPacket.PILLAR -> { /* light column fading in and out */
                float in = Mth.m_14036_(life * 6f, 0f, 1f);
                float out = Mth.m_14036_((1f - life) * 4f, 0f, 1f);
                float alpha = ca * Math.min(in, out) * (0.35f + 0.15f * pulse);
                column(buf, m, d.x, y, d.z, d.a * (0.6f + 0.4f * in), d.b, r, g, b, alpha);
                column(buf, m, d.x, y, d.z, d.a * 0.35f, d.b, 255, 245, 210, alpha * 1.4f);
            }
        }
    }

    // ---- quad primitives ------------------------------------------------

    private static void v(BufferBuilder b, Matrix4f m, double x, double y, double z, int r, int g, int bl, float a) {
        b.m_252986_(m, (float) x, (float) y, (float) z)
                .m_6122_(r, g, bl, (int) (Mth.m_14036_(a, 0f, 1f) * 255))
                .m_5752_();
    }

    private static void disc(BufferBuilder b, Matrix4f m, double x, float y, double z, float inner, float outer,
            int r, int g, int bl, float a) {
        // At least 16 segments; larger rings get about three per block of radius. When outer is 0
        // or less nothing is drawn.
        int n = Math.max(16, (int) (outer * 3));
        if (outer <= 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            v(b, m, x + Math.cos(a0) * inner, y, z + Math.sin(a0) * inner, r, g, bl, a);
            v(b, m, x + Math.cos(a0) * outer, y, z + Math.sin(a0) * outer, r, g, bl, a);
            v(b, m, x + Math.cos(a1) * outer, y, z + Math.sin(a1) * outer, r, g, bl, a);
            v(b, m, x + Math.cos(a1) * inner, y, z + Math.sin(a1) * inner, r, g, bl, a);
        }
    }

    private static void wall(BufferBuilder b, Matrix4f m, double x, float y, double z, float rad, float h,
            int r, int g, int bl, float a) {
        int n = Math.max(16, (int) (rad * 3));
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            v(b, m, x + Math.cos(a0) * rad, y, z + Math.sin(a0) * rad, r, g, bl, a);
            v(b, m, x + Math.cos(a1) * rad, y, z + Math.sin(a1) * rad, r, g, bl, a);
            // The top vertices have alpha 0, so the wall fades out upward.
            v(b, m, x + Math.cos(a1) * rad, y + h, z + Math.sin(a1) * rad, r, g, bl, 0f);
            v(b, m, x + Math.cos(a0) * rad, y + h, z + Math.sin(a0) * rad, r, g, bl, 0f);
        }
    }

    private static void column(BufferBuilder b, Matrix4f m, double x, float y, double z, float rad, float h,
            int r, int g, int bl, float a) {
        float[][] c = {{-rad, -rad}, {rad, -rad}, {rad, rad}, {-rad, rad}};
        for (int i = 0; i < 4; i++) {
            float[] p = c[i], q = c[(i + 1) % 4];
            v(b, m, x + p[0], y, z + p[1], r, g, bl, a);
            v(b, m, x + q[0], y, z + q[1], r, g, bl, a);
            // The top vertices have alpha 0, so the column fades out upward.
            v(b, m, x + q[0], y + h, z + q[1], r, g, bl, 0f);
            v(b, m, x + p[0], y + h, z + p[1], r, g, bl, 0f);
        }
    }

    private static void lane(BufferBuilder b, Matrix4f m, double x, float y, double z,
            float fx, float fz, float hw, float len, int r, int g, int bl, float a) {
        // The side vector is the forward direction turned 90° in the horizontal plane, scaled to
        // half the width.
        float sx = -fz * hw, sz = fx * hw;
        v(b, m, x + sx, y, z + sz, r, g, bl, a);
        v(b, m, x + sx + fx * len, y, z + sz + fz * len, r, g, bl, a);
        v(b, m, x - sx + fx * len, y, z - sz + fz * len, r, g, bl, a);
        v(b, m, x - sx, y, z - sz, r, g, bl, a);
    }

    private static void square(BufferBuilder b, Matrix4f m, float x, float y, float z, float s,
            int r, int g, int bl, float a) {
        float h = s * 0.5f;
        v(b, m, x - h, y, z - h, r, g, bl, a);
        v(b, m, x + h, y, z - h, r, g, bl, a);
        v(b, m, x + h, y, z + h, r, g, bl, a);
        v(b, m, x - h, y, z + h, r, g, bl, a);
    }

    /** Camera-facing ribbon along a polyline: each segment is widened
     *  perpendicular to both its direction and the view ray. */
    private static void drawBolt(BufferBuilder buf, Matrix4f m, List<Vec3> pts, float w, int color, float a, Vec3 cam) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        for (int i = 0; i + 1 < pts.size(); i++) {
            Vec3 p = pts.get(i), q = pts.get(i + 1);
            Vec3 dir = q.m_82546_(p);
            Vec3 view = p.m_82546_(cam);
            // The side vector is perpendicular to both the segment and the view ray, so the ribbon
            // faces the camera.
            Vec3 side = dir.m_82537_(view).m_82541_().m_82490_(w);
            // Segments whose side vector is not finite are skipped, so no broken quad is emitted.
            if (Double.isFinite(side.f_82479_)) {
                v(buf, m, p.f_82479_ - side.f_82479_, p.f_82480_ - side.f_82480_, p.f_82481_ - side.f_82481_, r, g, b, a);
                v(buf, m, p.f_82479_ + side.f_82479_, p.f_82480_ + side.f_82480_, p.f_82481_ + side.f_82481_, r, g, b, a);
                v(buf, m, q.f_82479_ + side.f_82479_, q.f_82480_ + side.f_82480_, q.f_82481_ + side.f_82481_, r, g, b, a);
                v(buf, m, q.f_82479_ - side.f_82479_, q.f_82480_ - side.f_82480_, q.f_82481_ - side.f_82481_, r, g, b, a);
            }
        }
    }

    /** Entity framed by the active cinematic, or null. */
    public static Entity cinematicFocus() {
        Minecraft mc = Minecraft.m_91087_();
        // Null unless a cinematic is active with a non-negative focus id and a level is loaded.
        return cineEnding >= 0 && cineFocus >= 0 && mc.f_91073_ != null ? mc.f_91073_.m_6815_(cineFocus) : null;
    }

    /** 0..1 through the active cinematic. */
    public static float cinematicProgress(float partial) {
        // Returns 0 when cineMax is 0 or less. The result can go past 1 by up to one partial tick.
        return cineMax <= 0 ? 0 : (cineTicks + partial) / cineMax;
    }

    // ---- value noise ----------------------------------------------------

    /** Cheap 1-D smooth value noise in [-1,1]: hashed lattice, smoothstep lerp. */
    static final class ColossusNoise {
        static float n(float x, int seed) {
            int i = Mth.m_14143_(x);
            float f = x - i;
            // The smoothstep weight gives a zero slope at lattice points, so the shake has no
            // visible kinks.
            float u = f * f * (3f - 2f * f);
            float a = hash(i, seed), b = hash(i + 1, seed);
            return Mth.m_14179_(u, a, b);
        }
        private static float hash(int i, int seed) {
            int h = i * 374761393 + seed * 668265263;
            h = (h ^ (h >>> 13)) * 1274126177;
            // The low 16 bits are mapped to [-1, 1]: 0 gives -1 and 65535 gives 1.
            return ((h ^ (h >>> 16)) & 0xFFFF) / 32767.5f - 1f;
        }
    }
}
