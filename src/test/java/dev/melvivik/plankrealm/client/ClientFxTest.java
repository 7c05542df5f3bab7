/*
 * Drives the single-player client through FxPackets sent with PlankNet.to and checks what ClientFx
 * makes of them. Camera shake is read back through the viewport events. Flashes, titles and
 * cinematic letterboxing are checked in the GUI, and decals and bolts in the after-particles
 * render stage. It also covers the colossus tether, the realm's fog, vignette, alert eye and
 * music, and the threshold crossing. Each test starts a new world with TestWorld.start and joins a
 * player, but ClientFx and the client keep static state across tests in the shared JVM, so most
 * tests call settle first. Effects advance only on host ticks, so each assertion is made a counted
 * number of ticks after its packet.
 */
package dev.melvivik.plankrealm.client;

import com.mojang.blaze3d.vertex.Tesselator;
import dev.melvivik.plankrealm.TestWorld;
import dev.melvivik.plankrealm.entity.BlossomColossusEntity;
import dev.melvivik.plankrealm.net.FxPacket;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.world.RealmTravel;
import dev.melvivik.plankrealm.world.ThresholdGate;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.*;

/** Job 17: FxPackets through the plankrealm:fx channel to ClientFx, shown by the single-player client. */
class ClientFxTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /** The client's state is static and the JVM is shared: let what earlier tests left run out. */
    private static void settle(Host host) {
        // A negative ClientFx.cineEnding means no cinematic is running. The loop waits at most 600
        // ticks for one to end, and the 120 ticks after it let shakes, flashes and decals from
        // earlier tests run out.
        for (int i = 0; i < 600 && ClientFx.cineEnding >= 0; i++) host.tick();
        host.tick(120);
    }

    /**
     * Renders one viewport at partial tick 0. The casts below show the array's order: camera
     * angles at 0, FOV at 1, fog at 2, fog colour at 3.
     */
    private static ViewportEvent[] view() { return MC.standinViewport(0f); }

    private static double fov() { return ((ViewportEvent.ComputeFov) view()[1]).getFOV(); }

    private static float yaw() { return ((ViewportEvent.ComputeCameraAngles) view()[0]).getYaw(); }

    /** Trauma one tick after the packet, read back from the FOV (70 * (1 + 0.04 trauma^2)); then let it decay. */
    private static double trauma(Host host, ServerPlayer p, FxPacket shake) {
        PlankNet.to(p, shake);
        host.tick();
        // Inverts the FOV formula. With fov 70 * (1 + 0.04 * 0.975^2), about 72.66, (72.66/70 -
        // 1)/0.04 gives 0.95, and its root gives 0.975. The max keeps a FOV just under 70 from
        // giving the root of a negative number.
        double t = Math.sqrt(Math.max(0, (fov() / 70 - 1) / 0.04));
        // Sixty ticks outlast the 40-tick shakes used here, so the next call starts with no
        // trauma.
        host.tick(60);
        return t;
    }

    private static String text(String key) { return Component.m_237115_(key).getString(); }

    private static List<String> strings() {
        return MC.standinRenderGui(0f, 320, 240).strings().stream().map(GuiGraphics.Draw::text).toList();
    }

    private static List<GuiGraphics.Draw> fills(int rgb) {
        // Masks off the alpha byte so fills are matched by colour alone, whatever their current
        // fade.
        return MC.standinRenderGui(0f, 320, 240).fills().stream().filter(d -> (d.color() & 0xFFFFFF) == rgb).toList();
    }

    private static SoundInstance playing(String id) {
        // Returns the first playing sound whose location is plankrealm:id, or null when none is
        // playing. The tests use null to mean the track has stopped.
        return MC.m_91106_().playing.stream().filter(s -> s.m_7904_().equals(new ResourceLocation("plankrealm", id)))
                .findFirst().orElse(null);
    }

    /**
     * Sends p into the level the server returns for RealmTravel.REALM, at 8.5, 63, 11.5 with no
     * rotation.
     */
    private static void toRealm(Host host, ServerPlayer p) { p.m_8999_(host.server().m_129880_(RealmTravel.REALM), 8.5, 63, 11.5, 0, 0); }

    @Test
    void shakeTurnsTheCameraWidensTheViewAndDecaysOverItsDuration() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Shaken");
        settle(host);
        // With nothing active, the view's yaw and FOV must be exactly the local player's own
        // values.
        assertEquals(MC.f_91074_.m_146908_(), yaw(), 1e-4);
        assertEquals(70, fov(), 0.05);

        PlankNet.to(p, PlankNet.shake(1f, 40));
        host.tick();
        ViewportEvent.ComputeCameraAngles cam = (ViewportEvent.ComputeCameraAngles) view()[0];
        assertTrue(Math.abs(cam.getYaw() - MC.f_91074_.m_146908_()) + Math.abs(cam.getPitch() - MC.f_91074_.m_146909_())
                + Math.abs(cam.getRoll()) > 0.05f, "camera shaken");
        // A shake of strength 1 lasting 40 ticks has lost 1/40 of its trauma after one tick, so
        // 0.975 is left. 70 * (1 + 0.04 * 0.975^2) is about 72.66.
        assertEquals(70 * (1 + 0.975 * 0.975 * 0.04), fov(), 0.05);
        // After 39 ticks in all the shake is still running. After 41 it has ended and the FOV is
        // back at 70.
        host.tick(38);
        assertTrue(fov() > 70.001, "still shaking before the duration ends");
        host.tick(2);
        assertEquals(70, fov(), 0.05);

        // Positional shakes fall off linearly to nothing at their radius (b = 20 here).
        Vec3 at = MC.f_91074_.m_20182_();
        // At the player's own spot there is no falloff, so the result matches the plain shake. Ten
        // blocks away with radius 20 gives 1 - 10/20 = 0.5, less the 0.025 lost in one tick, so
        // 0.475. Thirty blocks away is past the radius, so nothing.
        assertEquals(0.975, trauma(host, p, PlankNet.shakeAt(at.f_82479_, at.f_82480_, at.f_82481_, 1f, 20f, 40)), 0.02);
        assertEquals(0.475, trauma(host, p, PlankNet.shakeAt(at.f_82479_ + 10, at.f_82480_, at.f_82481_, 1f, 20f, 40)), 0.02);
        assertEquals(0, trauma(host, p, PlankNet.shakeAt(at.f_82479_ + 30, at.f_82480_, at.f_82481_, 1f, 20f, 40)), 0.02);
    }

    @Test
    void overlayDrawsFlashTitlesAndTheCinematicAndTurnsTheCamera() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Viewer");
        ServerPlayer focus = host.join("Focus");
        // The focus stands 10 blocks toward +x, so turning to face it gives a yaw of -90.
        focus.m_6034_(p.m_20185_() + 10, p.m_20186_(), p.m_20189_());
        settle(host);

        // A flash of colour 0xFFFF2000 lasting 20 ticks. One tick in it must cover the whole 320
        // by 240 GUI with alpha above 200. After 21 ticks it must be gone.
        PlankNet.to(p, PlankNet.flash(0xFFFF2000, 20, 1f));
        host.tick();
        GuiGraphics.Draw flash = fills(0xFF2000).get(0);
        assertEquals(List.of(0, 0, 320, 240), List.of(flash.x1(), flash.y1(), flash.x2(), flash.y2()));
        assertTrue((flash.color() >>> 24) > 200);
        host.tick(20);
        assertTrue(fills(0xFF2000).isEmpty(), "flash faded out");

        // Title index 7 is expected to be the realm-entry title with its subtitle. The
        // assertNotEquals checks that the key has a translation, so the comparison is made on real
        // text.
        PlankNet.to(p, PlankNet.title(7, 80));
        host.tick(20);
        assertNotEquals("title.plankrealm.realm_enter", text("title.plankrealm.realm_enter"));
        assertEquals(List.of(text("title.plankrealm.realm_enter"), text("title.plankrealm.realm_enter.sub")), strings());
        PlankNet.to(p, PlankNet.title(ClientFx.TITLES.length, 80)); // outside the table: replaces it, draws nothing
        host.tick(20);
        assertEquals(List.of(), strings());

        // Cinematic 1 lasts 100 ticks and faces the focus entity. At 25 ticks it shows a black top
        // bar more than 10 pixels tall, the mercy.2 caption, a yaw turned to the focus and a FOV
        // below 68.
        PlankNet.to(p, PlankNet.cinematic(1, 100, focus.m_19879_()));
        host.tick(25);
        assertTrue(fills(0).stream().anyMatch(d -> d.y1() == 0 && d.y2() > 10 && d.color() == 0xFF000000), "letterbox");
        assertEquals(List.of(text("cinematic.plankrealm.mercy.2")), strings());
        assertEquals(-90, yaw(), 2, "turned to the focus (+x)");
        assertTrue(fov() < 68, "letterbox narrows the view");
        // At 105 ticks the cinematic is over: no captions, and the yaw is the player's own again.
        host.tick(80);
        assertEquals(List.of(), strings(), "captions end with the cinematic");
        assertEquals(MC.f_91074_.m_146908_(), yaw(), 0.1);
    }

    @Test
    void decalsAndBoltsAreDrawnWithTheirParticlesAndAgeOut() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Ground");
        settle(host);
        List<?> parts = MC.f_91073_.standinParticles;
        // Keeps the list's size before the packets, so only particles spawned by these effects are
        // counted below.
        int from = parts.size();
        PlankNet.to(p, PlankNet.circle(0, 64, 0, 5, 20, 0xFFFF0000));
        PlankNet.to(p, PlankNet.line(0, 64, 0, 0, 10, 2, 20, 0xFFFF0000));
        PlankNet.to(p, PlankNet.ring(0, 64, 0, 8, 4, 20, 0xFFFF0000));
        PlankNet.to(p, PlankNet.shockwave(0, 64, 0, 10, 20, 0xFFFFFFFF));
        PlankNet.to(p, PlankNet.scorch(0, 64, 0, 4, 20));
        PlankNet.to(p, PlankNet.pillar(0, 64, 0, 1, 20, 20, 0xFFFFFF00));
        PlankNet.to(p, PlankNet.bolt(0, 80, 0, 0, 64, 0, 10, 0xFFFFFFFF));
        // Six ticks is enough for each effect to spawn its particles and still well inside every
        // lifetime of 10 or 20 ticks.
        host.tick(6);
        List<ParticleOptions> made = MC.f_91073_.standinParticles.subList(from, parts.size()).stream()
                .map(q -> q.options()).toList();
        // The bolt is expected to spawn exactly 18 arcs and the shockwave exactly 40 dust
        // particles. The other effects are only checked for at least one particle of their kind.
        assertEquals(18, made.stream().filter(o -> o == ModParticles.ARC.get()).count(), "bolt arcs");
        assertEquals(40, made.stream().filter(o -> o == ModParticles.DUST.get()).count(), "shockwave dust");
        assertTrue(made.contains(ModParticles.EMBER.get()), "embers of circle, line and ring");
        assertTrue(made.contains(ParticleTypes.f_123762_), "scorch smoke");
        assertTrue(made.contains(ModParticles.GLOW_MOTE.get()), "pillar motes");

        // The shared Tesselator keeps what it has drawn, so it is cleared before each render to
        // count only that pass's batches.
        Tesselator.m_85913_().drawn.clear();
        MC.standinRenderStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, 0f);
        assertEquals(2, Tesselator.m_85913_().drawn.size(), "decal batch and additive bolt batch");
        assertTrue(Tesselator.m_85913_().drawn.stream().allMatch(b -> b.vertexCount() > 0));
        // Eleven ticks after the packets the 10-tick bolt has expired, but the 20-tick decals have
        // not. After 21 ticks they have expired too.
        host.tick(5);
        Tesselator.m_85913_().drawn.clear();
        MC.standinRenderStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, 0f);
        assertEquals(1, Tesselator.m_85913_().drawn.size(), "the bolt aged out");
        host.tick(10);
        Tesselator.m_85913_().drawn.clear();
        MC.standinRenderStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, 0f);
        assertTrue(Tesselator.m_85913_().drawn.isEmpty(), "every decal aged out");
    }

    @Test
    void tetherLinksTheColossusToItsVictimForItsDuration() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Caught");
        ServerLevel level = (ServerLevel) p.m_9236_();
        BlossomColossusEntity boss = ModEntities.BLOSSOM_COLOSSUS.get().m_20615_(level);
        boss.m_6034_(10, 64, 10);
        level.m_7967_(boss);
        host.tick();
        // The render type built from the colossus silk texture. Tether vertices are counted in it.
        RenderType silk = RenderType.m_234338_(new ResourceLocation("plankrealm", "textures/entity/colossus_silk.png"));
        // The tether lasts 24 ticks. It is drawn one tick after the packet and gone once 25 ticks
        // have passed.
        PlankNet.to(p, PlankNet.tether(boss.m_19879_(), p.m_19879_(), 24));
        host.tick();
        MultiBufferSource.BufferSource buf = new MultiBufferSource.BufferSource();
        MC.standinRenderEntity(boss, 0f, buf);
        assertTrue(buf.vertices(silk) > 0, "tether drawn");
        host.tick(24);
        buf = new MultiBufferSource.BufferSource();
        MC.standinRenderEntity(boss, 0f, buf);
        assertEquals(0, buf.vertices(silk));
    }

    @Test
    void realmMoodSetsFogVignetteAlertEyeAndMusicAndSilenceDucksIt() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Wanderer");
        settle(host);
        // Outside the realm the mood is forced off: fog untouched, no vignette.
        PlankNet.to(p, PlankNet.realmState(2));
        host.tick(20);
        ViewportEvent.RenderFog fog = (ViewportEvent.RenderFog) view()[2];
        float far = MC.f_91066_.m_193772_() * 16f;
        assertFalse(fog.isCanceled());
        assertEquals(far, fog.getFarPlaneDistance());
        assertTrue(MC.standinRenderGui(0f, 320, 240).fills().isEmpty());

        toRealm(host, p);
        host.tick(3); // the server pushes its own state at realm tick 2
        // The realm's fog colour before state 2 is sent, to compare the tint against.
        float[] base = fogColor();
        PlankNet.to(p, PlankNet.realmState(2));
        PlankNet.to(p, PlankNet.dread(100));
        PlankNet.to(p, PlankNet.alert(60, 2));
        host.tick(40);
        fog = (ViewportEvent.RenderFog) view()[2];
        assertTrue(fog.isCanceled());
        assertTrue(fog.getFarPlaneDistance() < far * 0.85f, "fog pulled in: " + fog.getFarPlaneDistance());
        float[] c = fogColor();
        // State 2 should move the fog colour toward red 0.85 and blue 0.1. The test compares the
        // summed distance from those values before and after.
        assertTrue(Math.abs(c[0] - 0.85f) + Math.abs(c[2] - 0.1f) < Math.abs(base[0] - 0.85f) + Math.abs(base[2] - 0.1f),
                "fog tinted toward state 2");
        GuiGraphics g = MC.standinRenderGui(0f, 320, 240);
        // A 2-pixel strip across the top of the screen is taken as part of the vignette. It must
        // differ from 0x2A0E00, which dread is expected to darken.
        assertTrue(g.fills().stream().anyMatch(d -> d.y1() == 0 && d.x2() == 320 && d.y2() == 2
                && (d.color() & 0xFFFFFF) != 0x2A0E00), "vignette, darkened by dread");
        assertEquals(1, fills(0x1A0F07).size(), "alert eye lid");
        assertEquals(1, fills(0x140804).size(), "pupil at stage 2");

        // The alert wants the presence cue: it swells in as a fading track.
        SoundInstance music = playing("music.colossus_presence");
        assertNotNull(music);
        assertSame(net.minecraft.sounds.SoundSource.MUSIC, music.m_8070_());
        assertTrue(music.m_7769_() > 0.8f, "swelled: " + music.m_7769_());
        // The alert is sent again so the presence cue is still wanted while the stings below are
        // tested.
        PlankNet.to(p, PlankNet.alert(60, 2));
        List<String> stops = MC.m_91106_().stops;
        int mark = stops.size();
        // Sting 0 lasting 50 ticks is short. It ducks the music below 0.3 within 15 ticks but
        // stops no sounds.
        PlankNet.to(p, PlankNet.sting(0, 50));
        host.tick(15);
        assertTrue(music.m_7769_() < 0.3f, "ducked by the silence: " + music.m_7769_());
        assertEquals(mark, stops.size(), "short stings keep ambience");
        PlankNet.to(p, PlankNet.sting(0, 90));
        // A 90-tick sting stops sounds once, recorded as no sound id with the AMBIENT source.
        assertEquals(List.of("null|AMBIENT"), stops.subList(mark, stops.size()), "long stings stop ambient sounds");
        // The alert is re-sent during the 95 ticks of waiting so the cue stays wanted after the
        // silence ends.
        PlankNet.to(p, PlankNet.alert(60, 2));
        host.tick(50);
        PlankNet.to(p, PlankNet.alert(60, 2));
        host.tick(45);
        assertTrue(music.m_7769_() > 0.8f, "back after the silence: " + music.m_7769_());
        // Leaving drops every sound; on joining again the music starts afresh.
        host.leave(p);
        host.join("Wanderer");
        PlankNet.to(p, PlankNet.alert(60, 2));
        host.tick(5);
        assertNotNull(playing("music.colossus_presence"));

        // Leaving the realm fades the track out.
        p.m_8999_(host.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        host.tick(40);
        assertNull(playing("music.colossus_presence"));
    }

    private static float[] fogColor() {
        ViewportEvent.ComputeFogColor e = (ViewportEvent.ComputeFogColor) view()[3];
        return new float[] {e.getRed(), e.getGreen(), e.getBlue()};
    }

    @Test
    void gateAndCrossReachTheViewAndCarryThePlayerThroughTheClone() {
        Host host = TestWorld.start();
        ServerPlayer p = host.join("Crosser");
        host.tick();
        ResourceLocation cross = new ResourceLocation("plankrealm", "threshold_cross");
        // The index into the client's list of played sounds before the level changes, so only
        // sounds played afterward are searched.
        List<SoundInstance> played = MC.m_91106_().played;
        int mark = played.size();
        // A plain change of level is no crossing: the fresh player is kept.
        toRealm(host, p);
        // The plain level change plays no threshold_cross sound.
        assertTrue(played.subList(mark, played.size()).stream().noneMatch(s -> s.m_7904_().equals(cross)));
        p.m_8999_(host.server().m_129783_(), 0.5, 64, 0.5, 0, 0);
        host.tick();

        BlockPos door = new BlockPos(0, 64, 0); // the player stands in its doorway
        int seed = RealmTravel.citySeed(host.server()); // the server resends this gate on every change of level
        PlankNet.to(p, PlankNet.gate(seed, door));

        // The gate must already be known from the packet above. Receiving the cross sets
        // ThresholdView's loading suppression and veil at once, before any tick.
        PlankNet.to(p, PlankNet.cross(door, Direction.SOUTH.m_122416_(), seed));
        assertTrue(ThresholdView.suppressLoading() && ThresholdView.veiled());
        LocalPlayer old = MC.f_91074_;
        toRealm(host, p);
        // The level change after the cross builds a new LocalPlayer, plays threshold_cross, and
        // puts the new player within 1e-6 of ThresholdGate.gateCentre().
        assertNotSame(old, MC.f_91074_);
        assertTrue(played.subList(mark, played.size()).stream().anyMatch(s -> s.m_7904_().equals(cross)));
        assertTrue(MC.f_91074_.m_20182_().m_82554_(ThresholdGate.gateCentre()) < 1e-6, "placed in the gate");
    }
}
