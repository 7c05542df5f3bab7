package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {

    private float lockedAttackYaw;

    private boolean sweepHit;

    private boolean harmedByPlayer;

    private UUID captive;

    private double captureFloor;

    /**
     * Ground points queued by a plan method and read by the matching tick method. Rupture stores
     * them line by line, nine per line, so index l * 9 + i is point i of line l.
     */
    private final List<Vec3> pending = new ArrayList<>();

    private void tickClawSlam(ServerLevel level, int t) {
        holdPosition();
        Vec3 forward = Vec3.m_82498_(0f, lockedAttackYaw);
        Vec3 impact = m_20182_().m_82549_(forward.m_82490_(12.0));
        double floor = getArenaOrigin().m_123342_() + 0.1;

        if (t < 50 && t % 5 == 0) {
            localRing(level, impact.f_82479_, floor + 0.2, impact.f_82481_,
                    9.0 * (0.3 + 0.7 * t / 50.0), (ParticleOptions) ModParticles.EMBER.get());
        }
        if (t == 30) m_5496_((SoundEvent) ModSounds.CREAK.get(), 4f, 0.6f);
        if (t == 48)
            m_5496_((SoundEvent) ModSounds.COLOSSUS_CLAW_SWING.get(), 4f, 0.75f);

        if (t == 56) {
            for (Player p : playersWithin(level, 21.0)) {
                Vec3 off = p.m_20182_().m_82546_(impact).m_82542_(1, 0, 1);
                // Horizontal distance squared against 81, a 9-block radius. That matches the
                // widest telegraph ring, which grows from 2.7 to 9 blocks over the first 50 ticks.
                if (off.m_82556_() > 81.0) continue;
                float dmg = getPhase() >= 3 ? 18f
                        : getPhase() == 2 ? 16f
                                : 14f;
                if (p.m_6469_(m_269291_().m_269333_(this), dmg)) {
                    knockAway(p, 0.85, 0.55);
                    harmedByPlayer = true;
                }
            }
            m_5496_((SoundEvent) ModSounds.COLOSSUS_SLAM.get(), 5f, 0.85f);
            level.m_8767_((SimpleParticleType) ModParticles.SPLINTER.get(), impact.f_82479_,
                    floor + 0.35, impact.f_82481_, 70, 6.0, 0.12, 6.0, 0.28);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_50652_.m_49966_()), impact.f_82479_, floor, impact.f_82481_, 50, 7.0, 0.08, 7.0, 0.16);
            level.m_8767_((SimpleParticleType) ModParticles.DUST.get(), impact.f_82479_,
                    floor + 0.3, impact.f_82481_, 30, 5.0, 0.3, 5.0, 0.06);
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.shockwave(
                    impact.f_82479_, floor, impact.f_82481_, 14f, 18, -5712));
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.scorch(
                    impact.f_82479_, floor, impact.f_82481_, 6f, 900));
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.shakeAt(
                    impact.f_82479_, floor, impact.f_82481_, 0.85f, 40f, 30));
            if (getPhase() >= 2) for (int k = 0; k < 3; k++) {
                strikeBolt(level, impact.m_82520_(0, 12, 0), impact.m_82520_((f_19796_.m_188500_() - 0.5) * 10,
                        0, (f_19796_.m_188500_() - 0.5) * 10), false);
            }
        }
        if (t > 56 && t < 70 && t % 3 == 0) {
            level.m_8767_((SimpleParticleType) ModParticles.DUST.get(), impact.f_82479_, floor + 0.5,
                    impact.f_82481_, 5, 4.0, 0.5, 4.0, 0.03);
        }
        if (t == 70) m_5496_((SoundEvent) ModSounds.CREAK.get(), 3f, 0.9f);

        if (t >= ColossusRig.duration(3, getPhase(), 0)) finishAttack();
    }

    private void tickSweep(ServerLevel level, int t) {
        holdPosition();
        Vec3 fwd = Vec3.m_82498_(0f, lockedAttackYaw);
        Vec3 centre = m_20182_().m_82549_(fwd.m_82490_(6.0));
        double floor = getArenaOrigin().m_123342_() + 0.1;

        if (t == 26) m_5496_((SoundEvent) ModSounds.COLOSSUS_CLAW_SWING.get(), 5f, 0.95f);

        if (t >= 27 && t <= 36) {
            float k = (t - 27) / 9f;
            int lead = getVariant();
            // The arc swings through 200 degrees across ticks 27 to 36, from +100 to -100 around
            // the locked yaw. The variant chooses which side it starts from.
            float ang = (float) Math.toRadians(lockedAttackYaw
                    + (lead == 0 ? 1 : -1) * (100 - 200 * k));
            for (int r = 4; r <= 17; r += 2) {
                double px = centre.f_82479_ - Math.sin(ang) * r;
                double pz = centre.f_82481_ + Math.cos(ang) * r;
                level.m_8767_(ParticleTypes.f_123766_, px, floor + 1.5, pz, 1, 0, 0, 0, 0);
                level.m_8767_((SimpleParticleType) ModParticles.EMBER.get(), px, floor + 1.2, pz, 1, 0.2, 0.2, 0.2, 0.02);
            }
        }

        if (t == 31 && !sweepHit) {
            sweepHit = true;
            for (Player p : playersWithin(level, 22)) {
                Vec3 off = p.m_20182_().m_82546_(centre).m_82542_(1, 0, 1);
                double dist = off.m_82553_();
                // Only the ring the arc covers is hit, 3.5 to 17.5 blocks from the centre. The
                // flames are drawn from 4 to 16 blocks. Players well above the floor clear the
                // sweep.
                if (dist < 3.5 || dist > 17.5) continue;
                if (p.m_20186_() >= floor + 4.5) continue;
                if (p.m_6469_(m_269291_().m_269333_(this),
                        getPhase() >= 3 ? 14f
                                : 11f)) {
                    // The knockback is sideways to the facing, in the same direction the arc
                    // travels for this variant.
                    Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_)
                            .m_82490_(getVariant() == 0 ? -1.0 : 1.0);
                    p.m_5997_(side.f_82479_ * 1.3, 0.35, side.f_82481_ * 1.3);
                    // Marks the velocity change so it reaches the client; otherwise the push would
                    // not be felt.
                    p.f_19864_ = true;
                    harmedByPlayer = true;
                }
            }
            PlankNet.near(level, m_20185_(), floor, m_20189_(), 80, PlankNet.shake(0.35f, 20));
        }

        if (t >= ColossusRig.duration(13, getPhase(), 0)) {
            sweepHit = false;
            finishAttack();
        }
    }

    private void planRupture(ServerLevel level, double floor) {
        pending.clear();
        Vec3 from = m_20182_();
        Vec3 to = m_5448_() != null ? m_5448_().m_20182_()
                : from.m_82549_(Vec3.m_82498_(0f, lockedAttackYaw).m_82490_(24.0));
        // Vertical offset is dropped before normalising, so height differences never tilt the
        // line. If the target stands exactly above the boss, the flattened vector is zero and
        // every point falls on one spot.
        Vec3 dir = to.m_82546_(from).m_82542_(1, 0, 1).m_82541_();
        int lines = getPhase() >= 2 ? 3 : 1;

        for (int l = 0; l < lines; l++) {
            // The lines fan out evenly around the aim. With three lines the offsets are -0.38, 0
            // and 0.38 radians, about 22 degrees apart. A single line gets 0.
            double spread = (l - (lines - 1) / 2.0) * 0.38;
            // rotate the aim line around y for the side lines
            Vec3 d = new Vec3(dir.f_82479_ * Math.cos(spread) - dir.f_82481_ * Math.sin(spread), 0,
                    dir.f_82479_ * Math.sin(spread) + dir.f_82481_ * Math.cos(spread));
            for (int i = 0; i < 9; i++) {
                // Points start 6 blocks out and are 3.4 apart, so the ninth sits 6 + 8 * 3.4 =
                // 33.2 blocks from the boss.
                Vec3 p = from.m_82549_(d.m_82490_(6.0 + i * 3.4));
                pending.add(new Vec3(p.f_82479_, floor, p.f_82481_));
                PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.circle(
                        p.f_82479_, floor, p.f_82481_, 2.4f, 32 + i * 5, -42466));
            }
        }
    }

    private void tickRupture(ServerLevel level, int t) {
        holdPosition();
        int lines = getPhase() >= 2 ? 3 : 1;

        for (int i = 0; i < 9; i++) {
            // Point i erupts at tick 32 + i * 5, the same delay planRupture sent with its warning
            // circle, so each marker runs out as its eruption lands. Point 8 goes at tick 72.
            if (t != 32 + i * 5) continue;

            for (int l = 0; l < lines; l++) {
                // Matches the layout built in planRupture: with three lines, line 1, point 4 is
                // index 13. The size check skips points that were never planned, such as when the
                // phase rose after planning and lines went from 1 to 3.
                int idx = l * 9 + i;
                if (idx >= pending.size()) continue;
                Vec3 p = pending.get(idx);
                level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_,
                        (SoundEvent) ModSounds.COLOSSUS_RUPTURE.get(), SoundSource.HOSTILE, 2.5f,
                        0.9f + i * 0.03f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50705_.m_49966_()), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                        30, 1.2, 0.8, 1.2, 0.25);
                level.m_8767_((SimpleParticleType) ModParticles.SPLINTER.get(), p.f_82479_,
                        p.f_82480_ + 0.8, p.f_82481_, 20, 0.8, 1.2, 0.8, 0.35);
                level.m_8767_((SimpleParticleType) ModParticles.DUST.get(), p.f_82479_,
                        p.f_82480_ + 0.3, p.f_82481_, 6, 1.2, 0.2, 1.2, 0.04);
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 80, PlankNet.pillar(
                        p.f_82479_, p.f_82480_, p.f_82481_, 1.3f, 5.5f, 14, -23247));
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 80, PlankNet.scorch(
                        p.f_82479_, p.f_82480_, p.f_82481_, 2.5f, 700));
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 40, PlankNet.shakeAt(
                        p.f_82479_, p.f_82480_, p.f_82481_, 0.25f, 16f, 10));
                for (Player hit : level.m_6443_(Player.class, new AABB(p, p).m_82377_(2.4, 3, 2.4),
                        pl -> pl.m_6084_() && !pl.m_7500_() && !pl.m_5833_())) {
                    if (hit.m_6469_(m_269291_().m_269333_(this),
                            getPhase() >= 3 ? 12f
                                    : 9f)) {
                        hit.m_5997_(0, 0.85, 0);
                        hit.f_19864_ = true;
                        harmedByPlayer = true;
                    }
                }
            }
        }
        if (t >= ColossusRig.duration(14, getPhase(), 0)) finishAttack();
    }

    // ===================================================================== core pulse

    private void tickCorePulse(ServerLevel level, int t) {
        holdPosition();
        double radius = pulseRadius();
        double floor = getArenaOrigin().m_123342_() + 0.1;
        Vec3 c = corePosition();

        // energy sucked INTO the core over the windup
        if (t < 62 && t % 3 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = radius * (0.6 + f_19796_.m_188500_() * 0.4);
                Vec3 from = new Vec3(m_20185_() + Math.cos(a) * r,
                        floor + 1 + f_19796_.m_188500_() * 6, m_20189_() + Math.sin(a) * r);
                // Each mote gets 6% of the vector to the core as its velocity. With a count of 0,
                // the three offsets act as a direction and 1.0 as the speed.
                Vec3 v = c.m_82546_(from).m_82490_(0.06);
                level.m_8767_((SimpleParticleType) ModParticles.GLOW_MOTE.get(), from.f_82479_, from.f_82480_,
                        from.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
            // From tick 30 the ring shrinks toward the core: 3.6 blocks at tick 30 down to 2.0 at
            // tick 62.
            if (t >= 30) localRing(level, c.f_82479_, c.f_82480_, c.f_82481_,
                    2.0 + (62 - t) * 0.05, (ParticleOptions) ModParticles.CORE_SPARK.get());
        }

        if (t == 64) {
            for (Player p : playersWithin(level, radius)) {
                // Only players the boss can see are hit, so cover blocks the pulse.
                if (!m_21574_().m_148306_(p)) continue;
                if (p.m_6469_(m_269291_().m_269333_(this), getPhase() >= 3
                        ? 15f
                        : getPhase() == 2 ? 13f
                        : 10f)) {
                    knockAway(p, 0.75, 0.35);
                    harmedByPlayer = true;
                }
            }
            m_5496_((SoundEvent) ModSounds.COLOSSUS_PULSE_BLAST.get(), 6f,
                    getPhase() >= 3 ? 1.1f : 0.9f);
            PlankNet.near(level, m_20185_(), floor, m_20189_(), 128, PlankNet.shockwave(
                    m_20185_(), floor, m_20189_(), (float) radius, 20, -23247));
            // a flash, then the harder shake
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(
                    -23247, 10, 0.3f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.shake(0.55f, 30));
            level.m_8767_((SimpleParticleType) ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                    60, 2, 2, 2, 0.6);
            level.m_8767_((SimpleParticleType) ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                    20, 3, 1, 3, 0.3);
        }

        if (t >= ColossusRig.duration(4, getPhase(), 0)) finishAttack();
    }

    // ===================================================================== lantern capture

    private void tickCapture(ServerLevel level, int t) {
        holdPosition();
        double floor = getArenaOrigin().m_123342_() + 0.1;

        if (t < 48 && t % 5 == 0) {
            ring(level, 24.0, (ParticleOptions) ModParticles.GLOW_MOTE.get(), floor + 0.3);
        }
        if (t == 20) PlankNet.near(level, m_20185_(), floor, m_20189_(), 96, PlankNet.ring(
                m_20185_(), floor, m_20189_(), 24f, 22f, 28, -5712));
        if (t == 30)
            m_5496_((SoundEvent) ModSounds.COLOSSUS_CAPTURE.get(), 5f,
                    getPhase() >= 3 ? 1.1f : 0.9f);

        // the grab: the closest visible player is taken
        if (t == 48) {
            Player chosen = playersWithin(level, 24.0).stream()
                    .filter(p -> m_21574_().m_148306_(p))
                    .min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (chosen != null) {
                captive = chosen.m_20148_();
                // The player's height at the moment of the grab. The hold lifts them relative to
                // this, not to the arena floor.
                captureFloor = chosen.m_20186_();
                chosen.m_5661_(Component.m_237115_("message.plankrealm.capture_warning"), true);
                PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                        PlankNet.tether(m_19879_(), chosen.m_19879_(), 62));
                // The cast is safe on the server, where every Player is a ServerPlayer.
                PlankNet.to((ServerPlayer) chosen, PlankNet.flash(-5712, 12, 0.25f));
                level.m_5594_(null, chosen.m_20183_(),
                        (SoundEvent) ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 1.5f, 1f);
            }
        }

        // Checked every tick, even outside the hold window. A captive who dies, leaves, goes
        // creative or spectator, moves more than 32 blocks away (32 squared is 1024) or drops out
        // of sight is let go at once.
        Player victim = captive == null ? null : level.m_46003_(captive);
        if (victim != null && (victim.m_7500_() || victim.m_5833_() || !victim.m_6084_()
                || victim.m_20280_(this) > 1024.0
                || !m_21574_().m_148306_(victim))) {
            releaseCapture();
            victim = null;
        }

        // the hold: ease them ahead of the boss and up off the floor, damage after a beat
        if (victim != null && t >= 48 && t < 110) {
            Vec3 forward = Vec3.m_82498_(0f, lockedAttackYaw);
            Vec3 goal = new Vec3(m_20185_() + forward.f_82479_ * 11, captureFloor + 2.2,
                    m_20189_() + forward.f_82481_ * 11);
            // blend their velocity toward the goal, clamped so the pull stays gentle
            Vec3 delta = goal.m_82546_(victim.m_20182_());
            Vec3 old = victim.m_20184_();
            // Keeps 60% of the old velocity and adds a share of the remaining distance. Each axis
            // is clamped: horizontal to ±0.16, vertical to -0.04..0.14. That gives a slow drift
            // rather than a teleport, and it can only sink gently.
            victim.m_20334_(
                    Mth.m_14008_(old.f_82479_ * 0.6 + delta.f_82479_ * 0.045, -0.16, 0.16),
                    Mth.m_14008_(old.f_82480_ * 0.6 + delta.f_82480_ * 0.09, -0.04, 0.14),
                    Mth.m_14008_(old.f_82481_ * 0.6 + delta.f_82481_ * 0.045, -0.16, 0.16));
            // Resets fall distance, so being dropped from the lift does not cause fall damage.
            victim.f_19789_ = 0f;
            victim.f_19864_ = true;
            // the wires: glow motes from the core to them, so you can trace exactly who it has
            if (t % 3 == 0) {
                Vec3 from = corePosition();
                Vec3 to = victim.m_146892_();
                for (int i = 0; i < 12; i++) {
                    Vec3 p = from.m_165921_(to, i / 11.0);
                    level.m_8767_((SimpleParticleType) ModParticles.GLOW_MOTE.get(), p.f_82479_, p.f_82480_,
                            p.f_82481_, 1, 0.07, 0.07, 0.07, 0);
                }
                // and a wisp around them
                level.m_8767_((SimpleParticleType) ModParticles.WISP.get(), to.f_82479_, to.f_82480_, to.f_82481_, 1, 0.2, 0.2, 0.2, 0.02);
            }
            // a heartbeat that rises in pitch as the hold goes on
            if (t % 20 == 8)
                level.m_5594_(null, victim.m_20183_(), (SoundEvent) ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 1.2f, 1f + (t - 48) / 60f);
            // Two 4-point hits at fixed ticks, inside the 48 to 110 hold.
            if (t == 80 || t == 100) {
                if (victim.m_6469_(m_269291_().m_269333_(this),
                        4f)) {
                    harmedByPlayer = true;
                    // a captive killed in the hold leaves a wooden echo
                    if (!victim.m_6084_()) {
                        leaveWoodenEcho(level, victim);
                        releaseCapture();
                    }
                }
            }
        }

        // the release: whoever is still held is dropped
        if (t == 110) releaseCapture();
        if (t == 104)
            m_5496_((SoundEvent) ModSounds.COLOSSUS_PETAL_CLOSE.get(), 4f, 1f);
        if (t >= ColossusRig.duration(7, getPhase(), 0)) finishAttack();
    }

    // ===================================================================== lightning planting

    private void planLightning(ServerLevel level, double floor) {
        pending.clear();
        List<Player> targets = playersWithin(level, 40.0);
        int strikes = getPhase() >= 3 ? 8
                : 5;
        for (int i = 0; i < strikes; i++) {
            Vec3 p;
            // Even strikes aim at players, taking turns through the list. Odd strikes, and all
            // strikes when nobody is in range, land at random 8 to 32 blocks from the boss.
            if (!targets.isEmpty() && i % 2 == 0) {
                // read the player's movement and aim where they are heading
                Player pl = targets.get((i / 2) % targets.size());
                // Predicts 18 ticks ahead from horizontal velocity. Walking at 0.2 blocks per tick
                // puts the strike about 3.6 blocks ahead, plus up to ±1.5 of jitter.
                Vec3 lead = pl.m_20184_().m_82542_(1, 0, 1).m_82490_(18);
                p = pl.m_20182_().m_82549_(lead)
                        .m_82520_((f_19796_.m_188500_() - 0.5) * 3, 0, (f_19796_.m_188500_() - 0.5) * 3);
            } else {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = 8 + f_19796_.m_188500_() * 24.0;
                p = new Vec3(m_20185_() + Math.cos(a) * r, floor, m_20189_() + Math.sin(a) * r);
            }
            // flatten to the floor
            p = new Vec3(p.f_82479_, floor, p.f_82481_);
            pending.add(p);
            // Strike i is telegraphed for 38 + i * 7 ticks, so strikes are staggered. The fifth
            // lands at tick 66 and the eighth at 87.
            PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.circle(
                    p.f_82479_, floor, p.f_82481_, 3f, 38 + i * 7,
                    -23247));
            PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.pillar(
                    p.f_82479_, floor, p.f_82481_, 0.5f, 18f,
                    38 + i * 7, -2130712144));
        }
    }

}
