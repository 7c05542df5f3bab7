package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmEndings;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {

    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(BlossomColossusEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(BlossomColossusEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> OPENING_FROM = SynchedEntityData.m_135353_(BlossomColossusEntity.class,
            EntityDataSerializers.f_135029_);

    private final ColossusPart[] parts;
    private float lockedAttackYaw;
    private float corePressure;
    private boolean chargeHit;
    private boolean sweepHit;
    private DamageSource killedBy;

    /** Death sequence, run every tick with {@code t} ticks elapsed since it began. */
    private void tickDying(ServerLevel level, int t) {
        // While something still drives the vehicle slot read here, the field is pinned at 100 each
        // tick of the dying sequence.
        if (f_20888_ != null) {
            f_20889_ = 100;
        }
        if (getPhase() >= 2) {
            hover(0, 0, ColossusRig.hoverHeight(18, t, getPhase(), getVariant()));
        } else {
            m_20334_(0, m_20184_().f_82480_, 0);
        }
        Vec3 c = corePosition();
        // Ground-level effects sit 0.1 above the arena origin, not at the body's own height,
        // because the body may be hovering.
        double floor = getArenaOrigin().m_123342_() + 0.1;
        boolean ash = getVariant() == 1;
        if (ash) {
            // Embers gather, the heart bursts at tick 40, then ash falls and the floor is scorched.
            if (t < 40 && t % 2 == 0) {
                level.m_8767_(ModParticles.EMBER.get(), c.f_82479_, c.f_82480_, c.f_82481_, 10,
                        3, 3, 3, 0.2);
            }
            if (t == 40) {
                m_5496_(ModSounds.ASHEN_HEART_BURST.get(), 8F, 0.9F);
                PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160, PlankNet.flash(-8016, 30, 0.85F));
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 160,
                        PlankNet.shockwave(m_20185_(), floor, m_20189_(), 44F, 34, -42466));
                PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160, PlankNet.shake(1F, 70));
                for (int i = 0; i < 8; i++) {
                    // The bolts go to 8 points spaced π/4 apart on a 26-block circle at floor
                    // level around the core.
                    double a = i * Math.PI / 4;
                    strikeBolt(level, c, c.m_82520_(Math.cos(a) * 26, floor - c.f_82480_, Math.sin(a) * 26), false);
                }
            }
            if (t > 40 && t % 2 == 0) {
                level.m_8767_(ModParticles.ASH.get(), m_20185_(), m_20186_() + 8, m_20189_(), 12,
                        6, 6, 6, 0.04);
                level.m_8767_(ModParticles.EMBER.get(), m_20185_(), m_20186_() + 6, m_20189_(),
                        6, 6, 5, 6, 0.05);
                level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 6, m_20189_(), 3, 5, 4, 5, 0.02);
            }
            if (t == 110) {
                m_5496_(ModSounds.COLOSSUS_DEATH.get(), 6F, 0.6F);
            }
            if (t > 110 && t % 4 == 0) {
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 120,
                        PlankNet.scorch(m_20185_() + (f_19796_.m_188500_() - 0.5) * 30, floor,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 30, 4F, 2400));
            }
        } else {
            // Sparks from the core, then each leg gives way in turn and the body crashes down.
            if (t < 24 && t % 3 == 0) {
                level.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                        16, 2, 2, 2, 0.4);
            }
            for (int k = 0; k < 6; k++) {
                // Legs 0 to 5 give way 8 ticks apart, at ticks 30, 38, …, 70. The parts array must
                // therefore hold at least 6 entries.
                if (t == 30 + k * 8) {
                    ColossusPart leg = parts[k];
                    level.m_6263_(null, leg.m_20185_(), floor, leg.m_20189_(),
                            ModSounds.COLOSSUS_HURT.get(), SoundSource.HOSTILE, 4F, 0.7F);
                    level.m_8767_(ModParticles.SPLINTER.get(), leg.m_20185_(), floor + 2,
                            leg.m_20189_(), 30, 1, 2, 1, 0.3);
                    level.m_8767_(ModParticles.DUST.get(), leg.m_20185_(), floor + 0.3,
                            leg.m_20189_(), 10, 1.5, 0.2, 1.5, 0.05);
                    PlankNet.near(level, leg.m_20185_(), floor, leg.m_20189_(), 80,
                            PlankNet.shakeAt(leg.m_20185_(), floor, leg.m_20189_(), 0.3F, 40F, 14));
                }
            }
            if (t > 60 && t < 112 && t % 4 == 0) {
                level.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_, 4, 3,
                        1, 3, 0.05);
            }
            if (t == 146) {
                m_5496_(ModSounds.COLOSSUS_LAND.get(), 8F, 0.75F);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), m_20185_(),
                        floor, m_20189_(), 120, 12, 0.3, 12, 0.15);
                level.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + 0.3, m_20189_(), 60,
                        12, 0.4, 12, 0.08);
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 160,
                        PlankNet.shockwave(m_20185_(), floor, m_20189_(), 36F, 30, -5712));
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 160, PlankNet.shake(0.9F, 60));
            }
            if (t > 160 && t % 3 == 0) {
                level.m_8767_(ModParticles.WISP.get(), m_20185_(), m_20186_() + 3, m_20189_(), 2,
                        8, 2, 8, 0.03);
            }
        }
        // The sequence ends only after the rig duration for action 18 in the current phase and
        // variant. Every effect tick above must fall before that duration or it will never play.
        if (t >= ColossusRig.duration(18, getPhase(), getVariant())) {
            // The ashen variant reports ending 2 and the base variant ending 0.
            RealmEndings.finish(this, ash ? 2 : 0);
            // Invulnerability is cleared before the real death call so that the call goes through.
            m_20331_(false);
            // The stored killing source is used when one was recorded. Otherwise a generic source
            // is used.
            DamageSource src = killedBy != null ? killedBy : m_269291_().m_269264_();
            super.m_6667_(src);
            level.m_8767_(ModParticles.SPLINTER.get(), m_20185_(), m_20186_() + 4, m_20189_(),
                    120, 10, 4, 10, 0.3);
            // The entity is discarded in the same tick, right after the final burst.
            m_146870_();
        }
    }

    @Override
    protected void m_7625_(net.minecraft.world.damagesource.DamageSource source, boolean hit) {
        // The ashen variant skips the default handling.
        if (getVariant() != 1) {
            super.m_7625_(source, hit);
        }
    }

    @Override
    protected void m_6153_() {
        // Finale actions run their own death sequence.
        if (!ColossusRig.finale(getAction())) {
            super.m_6153_();
        }
    }

    private java.util.List<net.minecraft.world.entity.player.Player> playersWithin(
            ServerLevel level, double radius) {
        // The search box reaches 8 blocks vertically. The final filter then keeps only living
        // players who are not in creative or spectator mode, within a flat horizontal circle of
        // the given radius.
        return level.m_6443_(net.minecraft.world.entity.player.Player.class,
                m_20191_().m_82377_(radius, 8.0, radius),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                        && p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82556_()
                        <= radius * radius);
    }

    /** Push a player horizontally away from the colossus, with the given lift. */
    private void knockAway(net.minecraft.world.entity.player.Player player,
            double strength, double lift) {
        // The push direction is flattened to horizontal and normalised. A player standing exactly
        // at the colossus position has a zero vector here.
        net.minecraft.world.phys.Vec3 away = player.m_20182_().m_82546_(m_20182_())
                .m_82542_(1, 0, 1).m_82541_();
        player.m_5997_(away.f_82479_ * strength, lift, away.f_82481_ * strength);
        // This flag sends the velocity change to the player's client.
        player.f_19864_ = true;
    }

    private void holdPosition() {
        // From phase 2 on, the body holds at the current action's hover height. Below that, it
        // only stops horizontal motion and lets gravity act.
        if (getPhase() >= 2) {
            hover(0, 0, ColossusRig.hoverHeight(getAction(), getActionTick(),
                    getPhase(), getVariant()));
        } else {
            stopMotion();
        }
    }

    /** Freeze horizontal motion while keeping vertical velocity. */
    private void stopMotion() {
        m_20334_(0, m_20184_().f_82480_, 0);
    }

    /**
     * Seek a height above the arena origin with a faint bob, keeping the given horizontal velocity.
     */
    private void hover(double vx, double vz, double desiredHeight) {
        double y = getArenaOrigin().m_123342_() + desiredHeight
                + Math.sin(f_19797_ * 0.055) * 0.18;
        // This is a proportional pull toward the target height, clamped so the body rises at most
        // 0.2 and sinks at most 0.25 per tick. A gap of 10 blocks gives 1.2, which is capped at
        // 0.2.
        double vy = (y - m_20186_()) * 0.12;
        m_20334_(vx, Mth.m_14008_(vy, -0.25, 0.2), vz);
    }

    private void turnToward(double x, double z, float rate) {
        // atan2 is converted to degrees and 90 is subtracted to match entity yaw, where 0 faces
        // +Z.
        float want = (float) (Mth.m_14136_(z - m_20189_(), x - m_20185_())
                * 180 / Math.PI) - 90;
        // Rate is given in tenths, so rate 100 allows at most 10 degrees per tick.
        m_146922_(Mth.m_14189_(rate / 10f, m_146908_(), want));
        f_20883_ = m_146908_();
        f_20885_ = m_146908_(); // the head is the whole body — nothing swivels
    }

    private void setAction(int action) {
        // These four actions store the current opening as their blend start, read before ACTION
        // changes. Setting it after the switch would sample the new action's opening instead.
        if (action == 6 || action == 11 || action == 18 || action == 19) {
            // these actions blend from the opening the body has right now
            f_19804_.m_135381_(OPENING_FROM, getOpening(0F));
        }
        // Leaving action 7 releases the capture. Re-entering 7 from 7 keeps it.
        if (getAction() == 7 && action != 7) releaseCapture();
        // Each new action restarts with zero core pressure and a zeroed action tick.
        corePressure = 0F;
        f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(ACTION_TICK, 0);
        // Hit-windows close when their move closes.
        if (action != 2) chargeHit = false;
        if (action != 13) sweepHit = false;
    }

    /** Smoothstep on [0, 1]. */
    private static double ease(double f) {
        f = Mth.m_14008_(f, 0, 1);
        // Smoothstep is 3f² − 2f³ on the clamped input, so 0.5 maps to 0.5 and 0.25 maps to
        // 0.15625.
        return f * f * (3 - 2 * f);
    }

    private void chargeLine(ServerLevel level) {
        double yaw = Math.toRadians(lockedAttackYaw);
        // Markers are placed every 2 blocks from 6 to 30 along the locked attack heading, giving
        // 13 points.
        for (int i = 6; i <= 30; i += 2) {
            level.m_8767_(ModParticles.EMBER.get(), m_20185_() - Math.sin(yaw) * i,
                    getArenaOrigin().m_123342_() + 0.3, m_20189_() + Math.cos(yaw) * i,
                    1, 0.3, 0, 0.3, 0);
        }
    }
    private void ring(ServerLevel level, double radius, ParticleOptions particle, double y) {
        localRing(level, m_20185_(), y, m_20189_(), radius, particle);
    }
    private static void localRing(ServerLevel level, double x, double y, double z, double radius,
            ParticleOptions particle) {
        // The ring has 32 points spaced π/16 apart around a full circle.
        for (int i = 0; i < 32; i++) {
            double a = i * Math.PI / 16;
            level.m_8767_(particle, x + Math.cos(a) * radius, y, z + Math.sin(a) * radius,
                    1, 0.03, 0.03, 0.03, 0);
        }
    }

    // =======================================================================================
    //  Client side
    // =======================================================================================

    // Client-side lean, turn and flinch smoothing.
    private float lagX, lagXo, lagZ, lagZo, velX, velZ;
    private float turn, turnO;
    private float flinch, flinchO;
    private float lastYaw;
    private int lastHurtSeen;

    private void clientTick() {
        int action = getAction();

        // Advance the lean, turn and flinch smoothing.
        lagXo = lagX;
        lagZo = lagZ;
        turnO = turn;
        flinchO = flinch;
        net.minecraft.world.phys.Vec3 w = m_20184_();
        double rad = Math.toRadians(f_20883_);
        float fwd = (float) (-w.f_82479_ * Math.sin(rad) + w.f_82481_ * Math.cos(rad));
        float side = (float) (w.f_82479_ * Math.cos(rad) + w.f_82481_ * Math.sin(rad));
        // Spring toward the lean target, then damp the spring so it does not oscillate.
        float tx = Mth.m_14036_(side * 30, -6, 6), tz = Mth.m_14036_(fwd * 30, -6, 6);
        // This is a spring with stiffness 0.08 and damping 0.86 per tick, so the lean settles
        // without ringing for long.
        velX += (tx - lagX) * 0.08F;
        velZ += (tz - lagZ) * 0.08F;
        velX *= 0.86F;
        velZ *= 0.86F;
        lagX += velX;
        lagZ += velZ;
        // The yaw change is wrapped into degrees before use, so crossing ±180 does not read as a
        // full spin.
        float dy = Mth.m_14177_(f_20883_ - lastYaw);
        lastYaw = f_20883_;
        // Turn eases 15% per tick toward twice the wrapped yaw change, which is capped at ±8.
        turn += (Mth.m_14036_(dy * 2, -8, 8) - turn) * 0.15F;
        flinch = Math.max(0, flinch - 0.06F);
        // A rise in the hurt timer since last tick restarts the flinch at 1. It then decays by
        // 0.06 per tick, to zero in about 17 ticks.
        if (f_20916_ > lastHurtSeen) flinch = 1;
        lastHurtSeen = f_20916_;

        // Particles only while alive.
        if (!m_6084_()) return;
        final float opening = getOpening(0F);

        // Chest-state effects.
        if (opening > 0.15F && f_19797_ % 2 == 0) {
            net.minecraft.world.phys.Vec3 c = corePosition();
            double a = f_19797_ * 0.41, r = 1 + f_19796_.m_188500_() * 1.8;
            m_9236_().m_7106_(ModParticles.CORE_SPARK.get(), c.f_82479_ + Math.cos(a) * r,
                    c.f_82480_ + (f_19796_.m_188500_() - 0.5) * 2.3, c.f_82481_ + Math.sin(a) * r,
                    Math.cos(a) * 0.08, 0.025, Math.sin(a) * 0.08);
            if (getPhase() >= 2 && f_19797_ % 6 == 0) {
                m_9236_().m_7106_(ModParticles.PETAL.get(), c.f_82479_ + (f_19796_.m_188500_() - 0.5) * 6,
                        c.f_82480_, c.f_82481_ + (f_19796_.m_188500_() - 0.5) * 6, 0, -0.02, 0);
            }
        }

        // Embers and smoke rise from random parts at high danger.
        int danger = Math.max(getPhase(), getFury());
        // The larger of phase and fury sets the danger level. Finale actions suppress these
        // effects so they do not clash with the death sequence.
        if (danger >= 3 && !ColossusRig.finale(action)) {
            for (int i = 0; i < 2; i++) {
                ColossusPart p = parts[f_19796_.m_188503_(parts.length)];
                m_9236_().m_7106_(ModParticles.EMBER.get(), p.m_20185_() + (f_19796_.m_188500_() - 0.5) * 2,
                        p.m_20186_() + f_19796_.m_188500_() * p.m_20206_(),
                        p.m_20189_() + (f_19796_.m_188500_() - 0.5) * 2, 0, 0.06, 0);
                if (f_19797_ % 4 == 0) {
                    m_9236_().m_7106_(ParticleTypes.f_123762_, p.m_20185_(),
                            p.m_20186_() + p.m_20206_(), p.m_20189_(), 0, 0.05, 0);
                }
            }
        }

        // Dust stirred on the arena floor beneath the raised body.
        if (getPhase() >= 2 && !ColossusRig.surface(action) && f_19797_ % 3 == 0) {
            double fy = getArenaOrigin().m_123342_() + 0.2;
            double a = f_19796_.m_188500_() * Math.PI * 2;
            m_9236_().m_7106_(ModParticles.DUST.get(), m_20185_() + Math.cos(a) * 3, fy,
                    m_20189_() + Math.sin(a) * 3, Math.cos(a) * 0.3, 0.01, Math.sin(a) * 0.3);
        }
        // Web: flecks along the strand between attachment and anchor.
        if (getWebStrength(0F) > 0.1F && f_19797_ % 4 == 0) {
            // The fleck is placed at a random point along the line from the attachment to the
            // anchor.
            net.minecraft.world.phys.Vec3 fibre = getWebAttachment(0F).m_165921_(getWebAnchor(), f_19796_.m_188500_());
            m_9236_().m_7106_(ModParticles.WEB_FLECK.get(), fibre.f_82479_, fibre.f_82480_, fibre.f_82481_,
                    (f_19796_.m_188500_() - 0.5) * 0.015, -0.03, 0.01);
        }

        // Action particles — each action owns its read.
        if (action == 7 || action == 22) {
            // Motes drawn in toward the core.
            net.minecraft.world.phys.Vec3 c = corePosition();
            // Action 22 draws 6 motes per tick. Action 7 draws 1, rising to 4 after tick 50.
            int n = action == 22 ? 6 : (getActionTick() > 50 ? 4 : 1);
            for (int i = 0; i < n; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2,
                        r = 8 + f_19796_.m_188500_() * 22,
                        h = (f_19796_.m_188500_() - 0.6) * 14;
                double px = c.f_82479_ + Math.cos(a) * r, py = c.f_82480_ + h, pz = c.f_82481_ + Math.sin(a) * r;
                // One mote in three, where i is a multiple of 3, is dust and the rest glow. Each
                // drifts 4% of its distance to the core per tick.
                m_9236_().m_7106_(i % 3 == 0 ? ModParticles.DUST.get() : ModParticles.GLOW_MOTE.get(),
                        px, py, pz, (c.f_82479_ - px) * 0.04, (c.f_82480_ - py) * 0.04,
                        (c.f_82481_ - pz) * 0.04);
            }
            if (f_19797_ % 3 == 0) {
                m_9236_().m_7106_(ModParticles.RUNE.get(), c.f_82479_ + (f_19796_.m_188500_() - 0.5) * 6,
                        c.f_82480_ + (f_19796_.m_188500_() - 0.5) * 6, c.f_82481_ + (f_19796_.m_188500_() - 0.5) * 6,
                        0, 0.01, 0);
            }
        }
        if (action == 6 && f_19797_ % 4 == 0) {
            net.minecraft.world.phys.Vec3 c = corePosition();
            m_9236_().m_7106_(ModParticles.RUNE.get(), c.f_82479_ + (f_19796_.m_188500_() - 0.5) * 4,
                    c.f_82480_ + 3, c.f_82481_ + (f_19796_.m_188500_() - 0.5) * 4, 0, 0.02, 0);
        }
        if (action == 19 && f_19797_ % 3 == 0) {
            m_9236_().m_7106_(ModParticles.GLOW_MOTE.get(), m_20185_() + (f_19796_.m_188500_() - 0.5) * 16,
                    m_20186_() + f_19796_.m_188500_() * 16, m_20189_() + (f_19796_.m_188500_() - 0.5) * 16,
                    0, 0.02, 0);
        }
        // Base variant sheds splinters from its parts late in action 18.
        if (action == 18 && getVariant() == 0 && getActionTick() > 60) {
            ColossusPart p = parts[f_19796_.m_188503_(parts.length)];
            m_9236_().m_7106_(ModParticles.SPLINTER.get(), p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5,
                    p.m_20189_(), (f_19796_.m_188500_() - 0.5) * 0.2, 0.1, (f_19796_.m_188500_() - 0.5) * 0.2);
        }
    }

    // =======================================================================================
    //  Rig state
    // =======================================================================================

    /** Foot placement state. */
    public final ColossusFeet.State feet = new ColossusFeet.State();

    /** Fill an animation state for the current frame. */
    public void fillRigState(ColossusRig.State st, float pt) {
        st.action = getAction();
        st.phase = getPhase();
        st.variant = getVariant();
        // The partial tick is added to the action tick and the age, so the animation time runs
        // smoothly between ticks.
        st.t = getActionTick() + pt;
        st.age = f_19797_ + pt;
        st.gait = getGait(pt);
        st.stride = getStride(pt);
        st.opening = getOpening(pt);
        // Slope is derived from the solved feet, so it agrees with the stance it tilts;
        // climbing leaves it at zero.
        st.planted = feet.ready && getAction() != 18;
        st.slopeRoll = 0;
        st.slopePitch = 0;
        if (st.planted) {
            // The position is interpolated between the previous and current tick, so the foot
            // solve matches the rendered body.
            double ex = Mth.m_14139_(pt, f_19854_, m_20185_());
            double ey = Mth.m_14139_(pt, f_19855_, m_20186_());
            double ez = Mth.m_14139_(pt, f_19856_, m_20189_());
            ColossusFeet.toLocal(feet, pt, ex, ey, ez, Mth.m_14189_(pt, f_19859_, m_146908_()),
                    getSurfacePitch(pt), st.feet, st.lift);
        }
        // A climbing stance keeps its solved feet but takes no slope tilt. Only a flat stance
        // derives slope from the feet.
        if (st.planted && !feet.climb) {
            float fore = (st.feet[0][1] + st.feet[3][1]) * 0.5F,
                    rear = (st.feet[2][1] + st.feet[5][1]) * 0.5F,
                    port = (st.feet[0][1] + st.feet[1][1] + st.feet[2][1]) / 3.0F,
                    starboard = (st.feet[3][1] + st.feet[4][1] + st.feet[5][1]) / 3.0F;
            // Pitch is the angle between the rear and fore foot heights over a baseline of 330,
            // clamped to ±0.25 rad and then scaled by 0.6. A rear pair 33 higher than the fore
            // pair gives atan2(33, 330) ≈ 0.0997, so the tilt is about 0.06 rad.
            st.slopePitch = Mth.m_14036_((float) Math.atan2(rear - fore, 330), -0.25F, 0.25F) * 0.6F;
            // Roll compares the mean heights of the three port and three starboard feet over a
            // wider baseline of 590, so equal height differences tilt it less than pitch. It is
            // clamped to ±0.20 rad before the same 0.6 scale.
            st.slopeRoll = Mth.m_14036_((float) Math.atan2(port - starboard, 590), -0.20F, 0.20F) * 0.6F;
        }
    }
}
