package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.RealmEndings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {

    private static final EntityDataAccessor<Integer> ACTION = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> OPENING_FROM = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> LULLED = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FURY = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    /** once this many lulls land, the blossom is soothed */
    private static final int LULLS_NEEDED = 3;

    private UUID unmaking;
    private int aloneTicks;
    private int lullCooldown;
    private boolean harmedByPlayer;
    private UUID captive;
    private double captureFloor;
    private final List<Vec3> pending = new ArrayList<>();
    private long sleepUntil;
    private float coreStrikes;

    /**
     * Bolt phase: small arcs play around the core until tick 38, then each queued spot in pending
     * gets its own strike, 7 ticks apart.
     */
    private void tickLightning(ServerLevel level, int t) {
        hover(0, 0, ColossusRig.hoverHeight(15, t, getPhase(), 0));
        Vec3 core = corePosition();

        if (t < 38 && t % 2 == 0) {
            level.m_8767_(ModParticles.ARC.get(), core.f_82479_, core.f_82480_ + 1, core.f_82481_, 4, 2.5, 2.5, 2.5, 0.1);
            if (t % 8 == 0) {
                strikeBolt(level, core, core.m_82520_((f_19796_.m_188500_() - 0.5) * 10, 3 + f_19796_.m_188500_() * 5, (f_19796_.m_188500_() - 0.5) * 10), true);
            }
        }

        for (int i = 0; i < pending.size(); i++) {
            // Spot i lands at tick 38 + 7i, so with three spots the strikes fall at ticks 38, 45
            // and 52. A spot whose tick falls after the attack duration never fires.
            if (t == 38 + i * 7) {
                Vec3 spot = pending.get(i);
                strikeBolt(level, core.m_82520_(0, 4, 0), spot, false);
                level.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        ModSounds.COLOSSUS_LIGHTNING_STRIKE.get(), SoundSource.HOSTILE, 5f, 0.9f + f_19796_.m_188501_() * 0.2f);
                level.m_8767_(ModParticles.ARC.get(), spot.f_82479_, spot.f_82480_ + 0.4, spot.f_82481_,
                        14, 1.2, 0.4, 1.2, 0.2);
                level.m_8767_(ModParticles.EMBER.get(), spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_,
                        20, 1.2, 0.3, 1.2, 0.15);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50745_.m_49966_()),
                        spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 16, 1.0, 0.2, 1.0, 0.15);
                PlankNet.near(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, 96.0,
                        PlankNet.scorch(spot.f_82479_, spot.f_82480_, spot.f_82481_, 3.2f, 1200));
                PlankNet.near(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, 96.0,
                        PlankNet.shockwave(spot.f_82479_, spot.f_82480_, spot.f_82481_, 5f, 10, 0xFFFFE9B0));
                for (Player p : level.m_6443_(Player.class,
                        new AABB(spot, spot).m_82377_(3, 4, 3), pp -> pp.m_6084_() && !pp.m_7500_() && !pp.m_5833_())) {
                    // Damage is 12 from phase 3 on and 9 before that. Only a hit that was actually
                    // accepted sets fire, knocks back and marks harmedByPlayer.
                    if (p.m_6469_(m_269291_().m_269548_(), getPhase() >= 3 ? 12 : 9)) {
                        p.m_20254_(2); knockAway(p, 0.4, 0.3); harmedByPlayer = true;
                    }
                }
            }
        }
        if (t >= ColossusRig.duration(15, getPhase(), 0)) finishAttack();
    }

    private void markShelters(ServerLevel level, double floor) {
        for (int i = 0; i < 4; i++) {
            // The angles are 45, 135, 225 and 315 degrees, so each shelter sits on a diagonal of
            // the arena origin, about 18.4 blocks out on each axis.
            double a = i * Math.PI / 2 + Math.PI / 4;
            double sx = getArenaOrigin().m_123341_() + 0.5 + Math.cos(a) * 26;
            double sz = getArenaOrigin().m_123343_() + 0.5 + Math.sin(a) * 26;
            PlankNet.near(level, sx, floor, sz, 128.0, PlankNet.pillar(sx, floor, sz, 2.2f, 12f, 160, 0xC0FFF2C8));
        }
    }

    /**
     * Overbloom: a 160-tick charge pulls embers inward and speeds up the heartbeat, then one burst
     * at tick 160 hits every player in range.
     */
    private void tickOverbloom(ServerLevel level, int t) {
        hover(0, 0, ColossusRig.hoverHeight(16, t, getPhase(), 0));
        Vec3 core = corePosition();

        // p rises from 0 to 1 across the charge. The ember ring shrinks from radius 30 to 15 as it
        // does; at t = 80, p = 0.5 and r = 22.5.
        float p = t / 160f;
        if (t < 160) {
            if (t % 2 == 0) {
                for (int i = 0; i < 4; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    double r = 30 * (1 - p * 0.5);
                    Vec3 from = core.m_82520_(Math.cos(a) * r, (f_19796_.m_188500_() - 0.5) * 12, Math.sin(a) * r);
                    Vec3 d = core.m_82546_(from).m_82490_(0.05);
                    level.m_8767_(ModParticles.EMBER.get(), from.f_82479_, from.f_82480_, from.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.0);
                }
            }
            if (t % 20 == 0) level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 4, 0.6f + p);
            if (t % 30 == 0) PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.shake(0.1f + p * 0.25f, 25));
            if (t == 100) m_5496_(ModSounds.COLOSSUS_PULSE_CHARGE.get(), 6f, 1.3f);
            // In the last 40 ticks of the charge, a bolt runs every 10 ticks from the core down to
            // the arena floor height at a random spot within 15 blocks.
            if (t > 120 && t % 10 == 0) strikeBolt(level, core, core.m_82520_((f_19796_.m_188500_() - 0.5) * 30, getArenaOrigin().m_123342_() - core.f_82480_, (f_19796_.m_188500_() - 0.5) * 30), true);
        }

        if (t == 160) {
            m_5496_(ModSounds.COLOSSUS_OVERBLOOM.get(), 8f, 1.0f);
            double floor = getArenaOrigin().m_123342_() + 0.1;
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160.0, PlankNet.flash(0xFFFFF0D0, 26, 0.8f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160.0, PlankNet.shake(1.0f, 60));
            PlankNet.near(level, m_20185_(), floor, m_20189_(), 160.0,
                    PlankNet.shockwave(m_20185_(), floor, m_20189_(), 40, 30, 0xFFFF5A1E));
            level.m_8767_(ModParticles.PETAL.get(), core.f_82479_, core.f_82480_, core.f_82481_, 80, 6, 3, 6, 0.5);
            level.m_8767_(ModParticles.EMBER.get(), core.f_82479_, core.f_82480_, core.f_82481_, 120, 8, 4, 8, 0.6);
            for (Player pl : playersWithin(level, 40)) {
                // The burst only hurts players the blossom can see, so cover blocks it.
                // markShelters places four pillars, 26 blocks out on the diagonals, that may serve
                // as that cover.
                if (m_21574_().m_148306_(pl) && pl.m_6469_(m_269291_().m_269333_(this), 22)) { pl.m_20254_(5); knockAway(pl, 1.2, 0.6); harmedByPlayer = true; }
            }
        }
        if (t >= ColossusRig.duration(16, getPhase(), 0)) finishAttack();
    }


    private void strikeBolt(ServerLevel level, Vec3 from, Vec3 to, boolean small) {
        PlankNet.near(level, to.f_82479_, to.f_82480_, to.f_82481_, 128.0,
                PlankNet.bolt(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_,
                small ? 4 : 7, small ? 0xFFFFD27A : 0xFFFFB347));
    }

    /**
     * leaves a boardling named after the captured victim near the capture
     * site; skipped when eight or more boardlings are already nearby.
     */
    private void leaveWoodenEcho(ServerLevel level, Player victim) {
        // The spawn is capped at fewer than eight boardlings within 64 blocks of the blossom's
        // box, so repeated captures don't pile up echoes.
        if (level.m_45976_(dev.melvivik.plankrealm.entity.BoardlingEntity.class,
                m_20191_().m_82400_(64)).size() >= 8) return;
        var echo = ModEntities.BOARDLING.get().m_20615_(level);
        if (echo == null) return;
        BlockPos base = BlockPos.m_274561_(victim.m_20185_(), captureFloor, victim.m_20189_());
        // Up to five spots are tried along the row two blocks in z from the victim, with x offsets
        // -2 to +2. The first spot that passes canSpawn is used, and the method ends there even if
        // adding the entity fails.
        for (int tries = 0; tries < 5; tries++) {
            BlockPos at = base.m_7918_(tries - 2, 0, 2);
            if (!dev.melvivik.plankrealm.entity.BoardlingEntity.canSpawn(
                    ModEntities.BOARDLING.get(), level, MobSpawnType.EVENT, at, f_19796_)) continue;
            echo.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, m_146908_(), 0);
            echo.m_6593_(Component.m_237110_("entity.plankrealm.wooden_echo", victim.m_7755_()));
            if (level.m_45786_(echo)) {
                level.m_7967_(echo);
                level.m_8767_(ModParticles.WISP.get(), at.m_123341_() + 0.5, at.m_123342_() + 1.5,
                        at.m_123343_() + 0.5, 12, 0.4, 0.8, 0.4, 0.03);
            }
            return;
        }
    }

    /** ends a capture and frees the held player, if any. */
    private void releaseCapture() {
        // Only the server has a captive to free. captive is cleared on every path, so a call on
        // the client or with no captive still leaves it null.
        if (captive != null && m_9236_() instanceof ServerLevel level) {
            Player pl = level.m_46003_(captive);
            if (pl != null && pl.m_6084_()) {
                // Fall distance is zeroed so that a player dropped from the hold takes no fall
                // damage on landing.
                pl.f_19789_ = 0;
                pl.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, true, true));
            }
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.tether(-1, -1, 1));
        }
        captive = null;
    }

    /** breaking a capture always staggers the blossom. */
    public boolean breakCapture(Player breaker) {
        // Only actions 7 and 22 count as a capture that can be broken. Clearing unmaking before
        // the release stops the held player's unmaking from carrying on.
        if (getAction() != 7 && getAction() != 22) return false;
        unmaking = null;
        releaseCapture();
        stagger(1);
        m_5496_(ModSounds.COLOSSUS_STAGGER.get(), 5f, 1.1f);
        breaker.m_5661_(Component.m_237115_("message.plankrealm.capture_broken"), true);
        return true;
    }

    /**
     * a lull only lands on a staggered blossom; enough landed lulls soothe it.
     * not available during finale or surface actions.
     */
    public boolean lull(ServerPlayer by) {
        // Lulls are rate-limited by a 60-tick cooldown. The cooldown is set only once a lull
        // actually lands, so a refused lull costs nothing.
        if (lullCooldown > 0 || ColossusRig.finale(getAction()) || ColossusRig.surface(getAction())) return false;
        boolean staggered = getAction() == 7 || getAction() == 6;
        if (!staggered) {
            by.m_5661_(Component.m_237115_("message.plankrealm.lull_need_stagger"), true);
            return false;
        }
        lullCooldown = 60;

        // The count is synced through LULLED, so clients see the progress. Reaching LULLS_NEEDED
        // (3) soothes the blossom at once.
        int notes = getLulls() + 1;
        f_19804_.m_135381_(LULLED, notes);
        ServerLevel level = by.m_284548_();
        m_5496_(ModSounds.COLOSSUS_SOOTHE.get(), 5f, 0.9f + notes * 0.1f);

        Vec3 core = corePosition();
        level.m_8767_(ModParticles.GLOW_MOTE.get(), core.f_82479_, core.f_82480_, core.f_82481_,
                40, 3, 3, 3, 0.05);
        level.m_8767_(ModParticles.PETAL.get(), core.f_82479_, core.f_82480_ + 2, core.f_82481_,
                20, 4, 2, 4, 0.03);
        PlankNet.near(level, m_20185_(), getArenaOrigin().m_123342_() + 0.1, m_20189_(), 96.0,
                PlankNet.shockwave(m_20185_(), getArenaOrigin().m_123342_() + 0.1, m_20189_(), 20, 30, 0xFFFFF2C8));

        for (Player watch : playersWithin(level, 64)) {
            watch.m_5661_(Component.m_237110_("message.plankrealm.lull_progress", notes, LULLS_NEEDED), true);
        }
        if (notes >= LULLS_NEEDED) {
            beginSoothed(by);
        } else if (getAction() == 7) {
            stagger(0);
            m_5496_(ModSounds.COLOSSUS_PETAL_CLOSE.get(), 5f, 1.2f);
        }
        return true;
    }

    private void stagger(int variant) {
        setAction(6);
        f_19804_.m_135381_(VARIANT, variant);
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 c = corePosition();
            level.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_, 40, 3, 2, 3, 0.3);
            level.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 40, 2, 2, 2, 0.4);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.flash(0xFFFFE9B0, 6, 0.25f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.shake(0.5f, 20));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 64.0, PlankNet.tether(-1, -1, 1));
        }
    }

    /**
     * part 8 is the core: while it is exposed, hits there go to the core.
     * everything else takes the normal damage path.
     */
    public boolean hurtPart(int part, DamageSource source, float amount, float xzScale) {
        // Core hits are worked out only on the server and never during a finale action. If the
        // core is closed, part 8 takes the normal damage path.
        if (part == 8 && coreExposed() && !ColossusRig.finale(getAction()) && !m_9236_().f_46443_) {
            return hurtCore(source, amount);
        }
        return m_6469_(source, amount);
    }

    // --- the mercy ending: lulled to rest ------------------------------

    /**
     * the last lull: frees any captive, folds the blossom into its soothed
     * action, drops its target and grants the mercy ending.
     */
    private void beginSoothed(ServerPlayer by) {
        releaseCapture();
        // The current opening is stored first, so the soothed action can start from however far
        // the petals were open.
        f_19804_.m_135381_(OPENING_FROM, getOpening(0));
        f_19804_.m_135381_(ACTION, 19);
        f_19804_.m_135381_(ACTION_TICK, 0);
        // Clearing the target makes the blossom stop pursuing anyone for the rest of the soothed
        // action.
        m_6710_(null);
        RealmEndings.grantMercy(by);
    }

    private void tickSoothed(ServerLevel level, int t) {
        stopMotion();
        Vec3 core = corePosition();
        if (t == 10) m_5496_(ModSounds.COLOSSUS_LULLABY.get(), 6f, 1.0f);
        if (t % 3 == 0) level.m_8767_(ModParticles.PETAL.get(), core.f_82479_, core.f_82480_ + 3, core.f_82481_,
                3, 6, 2, 6, 0.01);
        if (t % 5 == 0) level.m_8767_(ModParticles.GLOW_MOTE.get(), m_20185_(), m_20186_() + 6, m_20189_(),
                4, 8, 4, 8, 0.01);
        if (t == 120) {
            m_5496_(ModSounds.COLOSSUS_LULLED_HOME.get(), 6f, 0.95f);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128.0, PlankNet.flash(0xFFFFF2C8, 40, 0.5f));
            for (Player watch : playersWithin(level, 96)) {
                watch.m_5661_(Component.m_237115_("message.plankrealm.lulled_home"), false);
            }
        }
        // Every tick from 160 on repeats this reset until setAction(0) moves it out of action 19.
        // The sleep is measured from game time: at time 5000 it lasts until 23000.
        if (t >= 160) {
            // rests: lulls and core strikes reset, back to idle and asleep for 18000 ticks
            f_19804_.m_135381_(LULLED, 0);
            coreStrikes = 0;
            // FURY goes back to 1 rather than 0.
            f_19804_.m_135381_(FURY, 1);
            setAction(0);
            m_6710_(null);
            // aloneTicks starts at 1000, so the idle logic treats the blossom as having been alone
            // a long time.
            aloneTicks = 1000;
            sleepUntil = level.m_46467_() + 18000L;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // only this damage type without an attacker really kills it
        if (source.m_276093_(DamageTypes.f_286979_) && source.m_7639_() == null) {
            releaseCapture(); super.m_6667_(source); return;
        }
        // any other death is undone by healing back to full
        m_21153_(m_21233_());
    }

}
