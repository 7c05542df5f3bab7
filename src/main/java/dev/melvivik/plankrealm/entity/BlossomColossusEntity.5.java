package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import javax.annotation.Nullable;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * The Blossom Colossus boss.
 */
public class BlossomColossusEntity extends Monster {

    private static final EntityDataAccessor<Float> DESCENT_X =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_Z =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);

    // ─── State ──────────────────────────────────────────────────────────────
    private int cooldown = 60;

    private int aloneTicks;
    private int rageCombo;  // when positive, finishing an attack starts the next one at once

    /** The charge runs along this yaw. */
    private float lockedAttackYaw;
    /** Set once the charge has hit a player. */
    private boolean chargeHit;
    private boolean harmedByPlayer;

    /** Sounds, particles and client effects of the descent, keyed by its tick. */
    private void descentCues(ServerLevel sl, int t, @Nullable Player watcher) {
        Vec3 c = m_20182_();
        // ── t == 1: wake sound, client state for nearby players, first particle burst ──
        if (t == 1) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_ - 4, c.f_82481_, ModSounds.COLOSSUS_WAKE.get(), SoundSource.HOSTILE, 8.0F, 0.9F);
            // Everyone within 120 blocks horizontally and 180 vertically of the arena origin gets
            // the realm state, shake, flash and title packets at wake-up.
            for (ServerPlayer sp : sl.m_45976_(ServerPlayer.class, new net.minecraft.world.phys.AABB(getArenaOrigin()).m_82377_(120, 180, 120))) {
                dev.melvivik.plankrealm.net.PlankNet.to(sp, dev.melvivik.plankrealm.net.PlankNet.realmState(2));
                dev.melvivik.plankrealm.net.PlankNet.to(sp, dev.melvivik.plankrealm.net.PlankNet.shake(0.35f, 30));
                dev.melvivik.plankrealm.net.PlankNet.to(sp, dev.melvivik.plankrealm.net.PlankNet.flash(0xFF000000, 18, 0.45f));
                dev.melvivik.plankrealm.net.PlankNet.to(sp, dev.melvivik.plankrealm.net.PlankNet.title(0, 60));
                sl.m_5594_(null, sp.m_20183_(), ModSounds.TENSION_STING.get(), SoundSource.HOSTILE, 1.4F, 0.62F);
            }
            sl.m_8767_(ModParticles.DUST.get(), c.f_82479_, c.f_82480_ - 2, c.f_82481_, 60, 10, 1.0, 10, 0.03);
            // The debris radius, 96 blocks, is smaller than the state radius, 120, so far-off
            // players get the state without the debris overhead.
            for (ServerPlayer sp : sl.m_45976_(ServerPlayer.class, new net.minecraft.world.phys.AABB(getArenaOrigin()).m_82377_(96, 180, 96))) {
                // Falling debris above each player, sent to that player only.
                sl.m_8624_(sp, ModParticles.DUST.get(), true, sp.m_20185_(), sp.m_20186_() + 14, sp.m_20189_(), 70, 12, 3, 12, 0.02);
                sl.m_8624_(sp, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50741_.m_49966_()),
                        true, sp.m_20185_(), sp.m_20186_() + 12, sp.m_20189_(), 30, 10, 2, 10, 0.05);
                sl.m_8624_(sp, ModParticles.SPLINTER.get(), true, sp.m_20185_(), sp.m_20186_() + 10, sp.m_20189_(), 12, 8, 2, 8, 0.05);
            }
            Vec3 core = corePosition();
            sl.m_8767_(ModParticles.CORE_SPARK.get(), core.f_82479_, core.f_82480_, core.f_82481_, 40, 2.5, 2.5, 2.5, 0.25);
            sl.m_8767_(ModParticles.GLOW_MOTE.get(), core.f_82479_, core.f_82480_, core.f_82481_, 30, 3.0, 3.0, 3.0, 0.05);
        }
        if (t < 72 && t % 2 == 0)
            sl.m_8767_(ModParticles.WEB_FLECK.get(), c.f_82479_ + (f_19796_.m_188500_() - .5) * 10, c.f_82480_ - 1, c.f_82481_ + (f_19796_.m_188500_() - .5) * 10, 3, 1.5, .3, 1.5, 0.03);
        // ── scuttle sound while moving ──
        boolean running = t < 66 || (t > 128 && t < 244);
        if (running && t % 80 == 2) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.COLOSSUS_SCUTTLE.get(), SoundSource.HOSTILE, 6.0F, 0.85F + f_19796_.m_188501_() * 0.10F);
        }
        if (t < 72 && t % 3 == 0)
            sl.m_8767_(ModParticles.ASH.get(), c.f_82479_ + (f_19796_.m_188500_() - .5) * 14, c.f_82480_ - 2, c.f_82481_ + (f_19796_.m_188500_() - .5) * 14, 3, 1.0, .2, 1.0, 0.02);
        if (t == 72) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.BUILDING_GROAN.get(), SoundSource.HOSTILE, 6.0F, 0.5F);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.COLOSSUS_SILK.get(), SoundSource.HOSTILE, 4.0F, 0.7F);
        }
        if (t > 72 && t < 128 && t % 3 == 0) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50741_.m_49966_()),
                    c.f_82479_, c.f_82480_ - 1, c.f_82481_, 10, 6, 1.0, 2.0, 0.1);
            sl.m_8767_(ModParticles.ASH.get(), c.f_82479_, c.f_82480_ - 2, c.f_82481_, 6, 8, 1.0, 3.0, 0.02);
        }
        if (t == 128) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.COLOSSUS_CHITTER.get(), SoundSource.HOSTILE, 6.0F, 0.5F);
        }
        // ── 128 < t < 244: debris, groans and periodic camera shake ──
        if (t > 128 && t < 244) {
            if (t % 2 == 0)
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50741_.m_49966_()),
                        c.f_82479_, c.f_82480_ - 3, c.f_82481_ + 1.5, 6, 6.0, 3.0, 0.6, 0.08);
            if (t % 4 == 0)
                sl.m_8767_(ModParticles.DUST.get(), c.f_82479_ + (f_19796_.m_188500_() - .5) * 24, c.f_82480_ - 4, c.f_82481_ + 1, 2, 2, 2, 0.5, 0.0);
            if (t % 40 == 0) sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.BUILDING_GROAN.get(),
                    SoundSource.HOSTILE, 5.0F, 0.45F + f_19796_.m_188501_() * 0.15F);
            if (t % 20 == 0) dev.melvivik.plankrealm.net.PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 90,
                    dev.melvivik.plankrealm.net.PlankNet.shakeAt(c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 0.12f, 90, 14));
        }
        // ── t == 214: ground circle marking the landing spot ──
        if (t == 214) {
            dev.melvivik.plankrealm.net.PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 120, dev.melvivik.plankrealm.net.PlankNet.circle(c.f_82479_, getArenaOrigin().m_123342_() + .05, c.f_82481_ + 8.5, 13, 60, 0xFFFFA531));
        }
        // ── t == 272: touchdown ──
        if (t == 272) {
            double fy = getArenaOrigin().m_123342_() + 0.2;
            m_5496_(ModSounds.COLOSSUS_LAND.get(), 6.0F, 0.85F);
            // impact effects centred 6 blocks ahead on +Z
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()),
                    m_20185_(), fy, m_20189_() + 6.0, 90, 14, 0.18, 8, 0.09);
            sl.m_8767_(ModParticles.SPLINTER.get(), m_20185_(), fy + 0.3, m_20189_() + 6.0, 50, 12, 0.15, 7, 0.22);
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), fy, m_20189_() + 6.0, 50, 12, 0.2, 10, 0.06);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), fy, m_20189_(), 140,
                    dev.melvivik.plankrealm.net.PlankNet.shockwave(m_20185_(), fy, m_20189_() + 6.0, 30, 26, 0xFFFFE9B0));
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), fy, m_20189_(), 140,
                    dev.melvivik.plankrealm.net.PlankNet.shakeAt(m_20185_(), fy, m_20189_(), 0.9f, 80, 40));
            for (var p : playersWithin(sl, 16)) {
                knockAway(p, 0.9, 0.4);
                ((net.minecraft.world.entity.player.Player) p).m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 30, 1));
            }
        }
        // ── t == 304: roar ──
        if (t == 304) {
            m_5496_(ModSounds.COLOSSUS_ROAR.get(), 7.0F, 0.72F);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 120,
                    dev.melvivik.plankrealm.net.PlankNet.shakeAt(m_20185_(), m_20186_(), m_20189_(), 0.5f, 70, 30));
        }
    }

    // ── Descent helpers ─────────────────────────────────────────────
    private Vec3 descentPoint(float t) {
        double hx = getArenaOrigin().m_123341_() + 0.5, hz = getArenaOrigin().m_123343_() + 0.5;
        // The start point is offset from the arena centre by the synced DESCENT_X/Z values, so
        // clients and server follow the same path.
        double[] p = ColossusRig
                .descentPath(t, hx + f_19804_.m_135370_(DESCENT_X), hz + f_19804_.m_135370_(DESCENT_Z),
                        hx, 166 + 8 + 20, hz - 43.5, getArenaOrigin().m_123342_(), hz - 43.5 + 8.5 + 6.0);
        return new Vec3(p[0], p[1], p[2]);
    }

    private void moveKinematic(Vec3 goal, double maxStep) {
        Vec3 delta = goal.m_82546_(m_20182_());
        // Caps movement at maxStep blocks per tick; a shorter gap is covered in one tick. Velocity
        // is zeroed so physics adds no drift.
        if (delta.m_82553_() > maxStep) delta = delta.m_82541_().m_82490_(maxStep);
        m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    private void beginReturn() {
        releaseCapture();
        m_6710_(null);
        aloneTicks = 0;
        // Tick 320 of the descent path is taken as its end point, where the boss rests after
        // landing.
        Vec3 foot = descentPoint(320);
        // Not yet at the descent end point: float toward it.
        if (horizontalDistance(m_20182_(), foot) > 0.25 || Math.abs(m_20186_() - foot.f_82480_) > 0.5) {
            m_20242_(true);
            // Gravity is off and the body drifts toward the end point at 0.16 blocks per tick;
            // this method returns early and must be called again until the body arrives.
            m_20256_(foot.m_82546_(m_20182_()).m_82541_().m_82490_(0.16));
            return;
        }
        // Action 11 and the realm state of 0 are only set once the body is within tolerance of the
        // end point.
        setAction(11);
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)
            for (var sp : sl.m_45976_(net.minecraft.server.level.ServerPlayer.class, m_20191_().m_82400_(96))) dev.melvivik.plankrealm.net.PlankNet.to(sp, dev.melvivik.plankrealm.net.PlankNet.realmState(0));
    }

    /** Squared distance in the horizontal plane. */
    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double x = a.f_82479_ - b.f_82479_, z = a.f_82481_ - b.f_82481_;
        return x * x + z * z;
    }

    /** Ends the current attack: with a rage combo pending the next attack starts at once,
     *  otherwise a phase-dependent cooldown follows. */
    private void finishAttack() {
        // The combo only runs when there is a target; the target's distance is passed already
        // square-rooted, since m_20280_ gives a squared distance.
        if (rageCombo > 0 && m_5448_() != null) {
            // The combo is cleared before chooseAttack so the attack it starts does not chain
            // again on the same count.
            rageCombo = 0;
            cooldown = 0;
            setAction(0);
            chooseAttack(Math.sqrt(m_20280_(m_5448_())));
            return;
        }
        setAction(0);
        // Cooldown in ticks by phase: 45 in phase 1, 30 in phase 2, 18 in phase 3 and above.
        cooldown = getPhase() >= 3 ? 18 : (getPhase() == 2 ? 30 : 45);
    }

    /** Transition into phase 2. */
    private void tickTransition(ServerLevel sl, int t) {
        // Action 5 and phase 2 select the hover curve and the duration used below; they must be
        // kept in step with each other.
        hover(0, 0, ColossusRig.hoverHeight(5, t, 2, 0));
        double floor = getArenaOrigin().m_123342_() + 0.1;
        if (t == 20) { m_5496_(ModSounds.COLOSSUS_ROAR_PHASE.get(), 6F, 0.9F);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), floor, m_20189_(), 128, dev.melvivik.plankrealm.net.PlankNet.shockwave(m_20185_(), floor, m_20189_(), 26, 30, 0xFFFFA531)); }
        if (t == 42) { m_5496_(ModSounds.COLOSSUS_PETAL_OPEN.get(), 5F, 0.8F);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, dev.melvivik.plankrealm.net.PlankNet.flash(0xFFFFA531, 14, 0.35f)); }
        if (t > 40 && t < 90 && t % 3 == 0) {
            Vec3 c = corePosition();
            sl.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_, 8, 3, 1.5, 3, 0.12);
            sl.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 10, 1.5, 1.5, 1.5, 0.2);
        }
        if (t > 70 && t % 4 == 0) {
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + .2, m_20189_(), 12, 9, 0.1, 9, 0.08);
        }
        if (t % 6 == 0) ring(sl, 18, ModParticles.EMBER.get(), floor + .2);
        // One knockback at tick 24, shortly after the roar at tick 20.
        if (t == 24) for (var p : playersWithin(sl, 22)) knockAway(p, 1.0, 0.45);
        // After the phase-2 transition, action 12 follows with a 20-tick cooldown; the phase-3
        // transition uses 10.
        if (t >= ColossusRig.duration(5, 2, 0)) { setAction(12); cooldown = 20; }
    }

    /** Transition into phase 3: core implosion with bolts, knockback and fire. */
    private void tickTransition3(ServerLevel sl, int t) {
        hover(0, 0, ColossusRig.hoverHeight(17, t, 3, 0));
        Vec3 c = corePosition();
        if (t < 40 && t % 2 == 0) sl.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 12, .5, .5, .5, 0.25);
        if (t == 30) {
            m_5496_(ModSounds.COLOSSUS_CORE_IMPLODE.get(), 6F, 1.0F);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, dev.melvivik.plankrealm.net.PlankNet.flash(0xFFFF5A1E, 22, 0.55f));
            dev.melvivik.plankrealm.net.PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_() + 0.1, c.f_82481_, 128, dev.melvivik.plankrealm.net.PlankNet.shockwave(c.f_82479_, getArenaOrigin().m_123342_() + 0.1, c.f_82481_, 32, 30, 0xFFFF5A1E));
            // six bolts from the core to the arena floor, 60° apart
            for (int i = 0; i < 6; i++) {
                // i/3 of PI gives steps of 60 degrees; each bolt ends 22 blocks out horizontally
                // from the core.
                double a = Math.PI * i / 3;
                // The Y offset, -coreY + floorY, brings the bolt's end point to the arena floor
                // height whatever the core's height is.
                strikeBolt(sl, c, c.m_82520_(Math.cos(a) * 22, -c.f_82480_ + getArenaOrigin().m_123342_(), Math.sin(a) * 22), false);
            }
            // Players within 20 blocks are knocked away and set on fire for 3 seconds.
            for (var p : playersWithin(sl, 20)) { knockAway(p, 1.1, 0.5); ((net.minecraft.world.entity.player.Player)p).m_20254_(3); }
        }
        if (t > 30 && t % 2 == 0) sl.m_8767_(ModParticles.EMBER.get(), c.f_82479_, c.f_82480_, c.f_82481_, 6, 3, 2, 3, 0.06);
        if (t >= ColossusRig.duration(17, 3, 0)) { setAction(12); cooldown = 10; }
    }

    private void tickRoar(ServerLevel sl, int t) {
        holdPosition();
        if (m_5448_() != null) turnToward(m_5448_().m_20185_(), m_5448_().m_20189_(), 0.8F);
        if (t == 14) {
            m_5496_(ModSounds.COLOSSUS_SHOCKWAVE.get(), 6F, 0.9F);
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, dev.melvivik.plankrealm.net.PlankNet.shake(0.45f, 40));
            double floor = getArenaOrigin().m_123342_() + 0.1;
            dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), floor, m_20189_(), 128, dev.melvivik.plankrealm.net.PlankNet.shockwave(m_20185_(), floor, m_20189_(), 22, 26, 0xFFFFE9B0));
            for (var p : playersWithin(sl, 26)) {
                ((net.minecraft.world.entity.player.Player)p).m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 30, 0, false, false));
            }
        }
        if (t > 14 && t < 50 && t % 3 == 0)
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), getArenaOrigin().m_123342_() + 0.3, m_20189_(), 6, 8, 0.1, 8, 0.05);
        // Keeps any longer cooldown already set, but guarantees at least 20 ticks after the roar.
        if (t >= ColossusRig.duration(12, getPhase(), 0)) {
            setAction(0);
            cooldown = Math.max(cooldown, 20);
        }
    }

    private void tickCharge(ServerLevel sl, int t) {
        int windup = ColossusRig.windup(getPhase());
        // Ground-level effects use the arena floor, not the body's height.
        double floor = getArenaOrigin().m_123342_() + 0.1;
        if (t < windup) {
            holdPosition();
            // wind-up: dust and the charge line
            if (t % 4 == 0) {
                sl.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + .2, m_20189_(), 4, 4, 0.05, 4, 0.04);
                chargeLine(sl);
            }
            // warning sound shortly before the rush
            if (t == windup - 8) {
                m_5496_(ModSounds.CREAK.get(), 4F, 0.5F);
            }
        } else if (t <= windup + 24) {
            // The rush runs for 25 ticks, from windup through windup + 24; for a windup of 30 that
            // is ticks 30 to 54, and recovery effects fire at tick 55.
            if (t == windup) {
                m_5496_(ModSounds.COLOSSUS_CHARGE_RUSH.get(), 5F, getPhase() >= 3 ? 1.15F : 1.0F);
                dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 80, dev.melvivik.plankrealm.net.PlankNet.shake(0.3f, 30));
            }
            // Drive straight along the locked yaw.
            double yaw = Math.toRadians(lockedAttackYaw);
            double speed = getPhase() >= 3 ? 0.90 : (getPhase() == 2 ? 0.75 : 0.60);
            // With yaw 0 the charge moves along +Z; at yaw 90 it moves along -X. Speed is in
            // blocks per tick per axis.
            double vx = -Math.sin(yaw) * speed, vz = Math.cos(yaw) * speed;
            // Stop once more than 43 blocks from the arena centre.
            if (m_20182_().m_82557_(Vec3.m_82512_(getArenaOrigin())) > 1849.0) vx = vz = 0;
            // From phase 2 on, the charge glides at hover height 1.4; in phase 1 it keeps its
            // current vertical velocity, so gravity still acts on it.
            if (getPhase() >= 2) hover(vx, vz, 1.4);
            else m_20334_(vx, m_20184_().f_82480_, vz);
            if (t % 2 == 0) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), m_20185_(), floor, m_20189_(), 10, 4, 0.1, 4, 0.15);
                // dust trail behind the charge
                sl.m_8767_(ModParticles.DUST.get(), m_20185_() - vx * 6, floor + .3, m_20189_() - vz * 6, 4, 3, 0.2, 3, 0.04);
                if (t % 6 == 0) dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), floor, m_20189_(), 80, dev.melvivik.plankrealm.net.PlankNet.scorch(m_20185_(), floor, m_20189_(), 4, 400));
            }
            // chargeHit limits the charge to one successful hit; it is only set when damage
            // actually lands, so a blocked or ignored hit leaves the next player open.
            if (!chargeHit)
                for (var p : playersWithin(sl, 9)) {
                // Knockback, the hit flag, the slam sound and the personal shake apply only when
                // m_6469_ reports that the damage took effect.
                if (((net.minecraft.world.entity.player.Player)p).m_6469_(m_269291_().m_269333_(this), getPhase() >= 3 ? 15F : 12F)) {
                    knockAway(p, 1.3, 0.5);
                    chargeHit = true; harmedByPlayer = true;
                    m_5496_(ModSounds.COLOSSUS_SLAM.get(), 3F, 1.2F);
                    dev.melvivik.plankrealm.net.PlankNet.to((ServerPlayer) p, dev.melvivik.plankrealm.net.PlankNet.shake(0.7f, 25));
                }
            }
        } else {
            holdPosition();
            // recover — plant at the end of the run
            if (t == windup + 25) {
                sl.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + .3, m_20189_(), 30, 6, 0.2, 6, 0.08);
                m_5496_(ModSounds.COLOSSUS_STEP.get(), 4F, 0.7F);
                dev.melvivik.plankrealm.net.PlankNet.near(sl, m_20185_(), floor, m_20189_(), 80, dev.melvivik.plankrealm.net.PlankNet.shakeAt(m_20185_(), floor, m_20189_(), 0.4f, 40, 20));
            }
        }
        // The attack ends on total duration, not on the rush window, so the body holds still from
        // windup + 25 until that tick.
        if (t >= ColossusRig.duration(2, getPhase(), 0)) finishAttack();
    }

}
