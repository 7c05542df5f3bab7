package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.ColossusNests;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {
    // ────────────────────────────────────────────────────────────────────────
    //  SYNCED FIELDS
    // ────────────────────────────────────────────────────────────────────────

    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(
        BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RESIDENT = SynchedEntityData.m_135353_(
        BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    // Fury 1..3, raised by core strikes; it speeds the stride and shortens
    // the wait between blooms.
    private static final EntityDataAccessor<Integer> FURY = SynchedEntityData.m_135353_(
            BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    // Named, notched boss bar shown to players within 72 blocks.
    private final ServerBossEvent bossBar = (ServerBossEvent) new ServerBossEvent(
        Component.m_237115_("entity.plankrealm.blossom_colossus"),
        BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10).m_7003_(true);
    public final ColossusFeet.State feet = new ColossusFeet.State();

    private BlockPos arenaOrigin;
    private int lullCooldown;
    private UUID captive;
    private double captureFloor;
    private long sleepUntil;


    // ────────────────────────────────────────────────────────────────────────
    //  SERVER LOGIC
    // ────────────────────────────────────────────────────────────────────────

    private void serverBossTick(ServerLevel level) {
        if (arenaOrigin == null) setArenaOrigin(m_20183_());
        // A resident whose nest no longer counts it as current removes itself
        if ((Boolean) f_19804_.m_135370_(RESIDENT) && f_19797_ % 40 == 7 && !ColossusNests.isCurrent(level, this)) {
            m_146870_(); return;
        }

        int action = getAction();
        int t = getActionTick();
        if (lullCooldown > 0) lullCooldown--;

        // Dying and soothed run before the peaceful check, so they play out even on peaceful
        // difficulty.
        if (action == 18) { tickDying(level, t); return; }
        if (action == 19) { tickSoothed(level, t); return; }
        // A resident in a surface action only runs ceiling logic, which means no hunting, no
        // retargeting and no aloneTicks counting.
        if ((Boolean) f_19804_.m_135370_(RESIDENT) && ColossusRig.surface(action)) { tickCeiling(level); return; }
        // On peaceful: let go of any captive, drop the target and walk home.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            releaseCapture();
            m_6710_(null);
            // Action 11 is left alone here, so walkHome does not restart an action that is already
            // under way.
            if (action != 11) walkHome(level);
            return;
        }

        retarget(level);
        // retarget may switch the action, so the action and its tick are read again before the
        // switch uses them.
        action = getAction();
        t = getActionTick();

        // Any tick with a target resets the count to zero, so only an unbroken stretch without one
        // reaches the 240 needed to go home.
        aloneTicks = m_5448_() == null ? aloneTicks + 1 : 0;

        switch (action) {
            case 6 -> {
                stopMotion();
                if (t % 5 == 0)
                    level.m_8767_((SimpleParticleType) ModParticles.PETAL.get(),
                        corePosition().f_82479_, corePosition().f_82480_ + 1.0, corePosition().f_82481_,
                        3, 2.0, 0.6, 2.0, 0.04);
                if (t % 8 == 0)
                    level.m_8767_((SimpleParticleType) ModParticles.CORE_SPARK.get(),
                        corePosition().f_82479_, corePosition().f_82480_, corePosition().f_82481_,
                        6, 1.0, 1.0, 1.0, 0.08);
                // The idle bloom in action 6 runs for the variant-specific duration, then hands
                // over to the petal close in action 21, like a finished bloom does.
                if (t >= ColossusRig.duration(6, 1, getVariant())) setAction(21);
            }
            case 7 -> tickBloom(level, t);
            case 21 -> {
                stopMotion();
                if (t == 2) m_5496_(ModSounds.COLOSSUS_PETAL_CLOSE.get(), 5.0f, 0.7f);
                if (t >= ColossusRig.duration(21, 1, 0)) {
                    setAction(0);
                    // Cooldown before the next bloom shortens with fury
                    huntCooldown = getFury() >= 3 ? 70 : getFury() == 2 ? 100 : 140;
                }
            }
            case 22 -> tickUnmake(level, t);
            default -> {
                // Every other action falls back to hunting and is reset to 0, so the tick counter
                // restarts.
                if (action != 0) setAction(0);
                tickHunt(level);
            }
        }
        // The tick only advances if the action is unchanged, so an action set during this tick
        // starts counting from the value setAction gave it. The cap at 100000 keeps a long-running
        // action from overflowing the counter.
        if (getAction() == action) f_19804_.m_135381_(ACTION_TICK, Math.min(t + 1, 100000));
    }

    // The boss bar: shown while the colossus has a target, is in a finale,
    // has taken core damage this bloom or is hurt; hidden on the surface
    // and in action 11.
    private float coreDamageThisBloom;

    private void tickBossBar(ServerLevel level, int action) {
        bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0f, 1f));
        int f = getFury();
        bossBar.m_6451_(f >= 3 ? BossEvent.BossBarColor.RED
            : f == 2 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.WHITE);
        boolean show = !ColossusRig.surface(action) && action != 11
            && (m_5448_() != null || ColossusRig.finale(action)
            || coreDamageThisBloom > 0f || m_21223_() < m_21233_());
        // The colour and progress update every tick, but the viewer list is only touched every 10
        // ticks.
        if (f_19797_ % 10 != 0) return;
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                m_20191_().m_82400_(72.0))) {
            if (show) bossBar.m_6543_(p);
            else bossBar.m_6539_(p);
        }
        // Drop players who left the level or went beyond 96 blocks
        for (ServerPlayer p : new ArrayList<>(bossBar.m_8324_()))
            if (!show || p.m_9236_() != level || p.m_20280_(this) > 96.0 * 96.0)
                bossBar.m_6539_(p);
    }

    @Override
    public void m_6452_(ServerPlayer p) {
        super.m_6452_(p);
        // The player is removed from the bar when they stop tracking the entity, so a bar is not
        // left behind on a client that can no longer see the colossus.
        bossBar.m_6539_(p);
    }

    // Accumulated core strikes drive the fury level.
    private float coreStrikes;

    private void updateFury(ServerLevel level) {
        // The thresholds are 60 for fury 2 and 140 for fury 3. Fury only ever rises: a lower want
        // returns before anything is sent.
        int want = coreStrikes >= 140f ? 3 : coreStrikes >= 60f ? 2 : 1;
        if (want <= getFury()) return;
        f_19804_.m_135381_(FURY, want);
        m_5496_(ModSounds.COLOSSUS_FURY.get(), 7.0f, want == 3 ? 1.05f : 0.92f);
        double floor = m_20186_() + 0.1;
        PlankNet.near(level, m_20185_(), floor, m_20189_(), 128,
            PlankNet.shockwave(m_20185_(), floor, m_20189_(), 26f, 30,
                want == 3 ? 0xFFFF5A1E : 0xFFFFA531));
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.flash(want == 3 ? 0xFFFF5A1E : 0xFFFFA531, 14, 0.35f));
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.shake(0.6f, 40));
        for (Player p : playersWithin(level, 64))
            p.m_5661_(Component.m_237115_("message.plankrealm.fury." + want), true);
    }

///  THE HUNT
    // The colossus turns toward its prey at a limited yaw rate and walks
    // faster the more squarely it faces it. When the bloom cooldown is over
    // and the prey is close, seen and ahead, it begins a bloom.

    private int huntCooldown = 80;
    // Obstacle steering: a signed yaw offset added to the heading while the
    // way ahead is blocked
    private float steer;
    // Ticks without a target; past 240 a resident walks home
    private int aloneTicks;

    private int sightLost;
    private int pullTicks;
    private UUID unmaking;

    private void tickHunt(ServerLevel level) {
        if (huntCooldown > 0) huntCooldown--;

        Player prey = m_5448_() instanceof Player p ? p : null;
        if (prey == null) {
            // A resident goes home once it has been alone long enough or
            // while it is drowsy; otherwise it stands still.
            boolean drowsy = level.m_46467_() < sleepUntil;
            if (aloneTicks > 240 || drowsy)
                if ((Boolean) f_19804_.m_135370_(RESIDENT)) { walkHome(level); return; }
            stopMotion();
            return;
        }

        double dx = prey.m_20185_() - m_20185_(), dz = prey.m_20189_() - m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Yaw convention: forward is (-sin(yaw), 0, cos(yaw)). Solve for yaw.
        float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0f;
        boolean sees = canSeeFromCore(prey);

        // Bloom trigger: in range, seen, and nearly straight ahead
        float direct = Mth.m_14177_(want - m_146908_());
        // The bloom needs all four at once: closer than 30 blocks, visible from the core, cooldown
        // done, and within 35° of straight ahead.
        if (dist < 30.0 && sees && huntCooldown == 0 && Math.abs(direct) < 35.0f) {
            steer = 0.0f; beginBloom(level); return;
        }

        // Steering re-plans every 10 ticks
        if (f_19797_ % 10 == 0)
            steer = dist < 14.0 ? 0.0f : steerAround(want);
        float diff = Mth.m_14177_(want + steer - m_146908_());
        // Turning is limited to 0.9° per tick, so a full 180° turn takes 200 ticks.
        float turn = Mth.m_14036_(diff, -0.9f, 0.9f);
        m_146922_(m_146908_() + turn);
        f_20883_ = f_20885_ = m_146908_();

        // Closing speed scales with fury
        double furyK = getFury() >= 3 ? 1.45 : getFury() == 2 ? 1.22 : 1.0;
        // Below 12 blocks the speed is 0, so the colossus holds position and waits for the bloom
        // rather than walking into the prey.
        double speed = dist > 40 ? 0.095 : dist > 20 ? 0.080 : dist > 12 ? 0.045 : 0.0;
        speed *= furyK;
        // The cosine falls to 0 at a 90° heading error and stays clamped there beyond it, so the
        // colossus never walks sideways or backwards.
        speed *= Mth.m_14008_(Math.cos(Math.toRadians(diff)), 0, 1); // wide turns crawl
        walk(speed);

        if (f_19797_ % 100 == 0)
            m_5496_(ModSounds.COLOSSUS_CHITTER.get(), 3.5f, 0.55f + f_19796_.m_188501_() * 0.1f);
        if (f_19797_ % 140 == 30)
            m_5496_(ModSounds.COLOSSUS_DRONE.get(), 4.0f, 0.9f + f_19796_.m_188501_() * 0.08f);
        if (f_19797_ % 40 == 0 && prey instanceof ServerPlayer sp && dist < 48) {
            level.m_5594_(null, sp.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE,
                (float) Mth.m_14008_(1.4 - dist / 48.0, 0.2, 1.0),
                0.9f + (float) (1.0 - dist / 48.0) * 0.3f);
        }
    }

    // Picks a yaw offset: if the current heading is blocked, the first clear
    // offset from a fixed fan; once the direct line is clear again, none.
    private float steerAround(float want) {
        if (blocked(want + steer, 1)) {
            for (float o : new float[]{0f, 30f, -30f, 55f, -55f, 85f, -85f, 120f, -120f})
                if (!blocked(want + o, 1)) return o;
            // If every offset in the fan is blocked, the current steer is kept rather than reset.
            return steer;
        }
        // Once the current heading is clear, steer is only dropped if the direct line is clear at
        // double reach. That gap stops it flipping back and forth at a corner.
        return Math.abs(steer) > 1.0f && !blocked(want, 2) ? 0.0f : steer;
    }

    // Probes a three-wide strip ahead at the given yaw; ground more than
    // 6.5 blocks above the body counts as a blocker.
    private boolean blocked(float yawDeg, int reach) {
        double a = Math.toRadians(yawDeg);
        double dx = -Math.sin(a), dz = Math.cos(a);
        double sx = -dz, sz = dx;
        // With reach 1, samples are taken at 4, 8 and 12 blocks ahead; with reach 2, out to 24.
        // Each distance has three lanes, 3 blocks either side of centre.
        for (int k = 1; k <= 3 * reach; k++) for (int w = -1; w <= 1; w++) {
            double d = 4.0 * k;
            double x = m_20185_() + dx * d + sx * w * 3.0;
            double z = m_20189_() + dz * d + sz * w * 3.0;
            if (groundAt(x, z, (float) m_20186_()) > m_20186_() + 6.5) return true;
        }
        return false;
    }

    // Moves forward along the yaw; the height eases toward the feet's
    // planted height by at most 0.08 per tick.
    private void walk(double speed) {
        double a = Math.toRadians(m_146908_());
        double vx = -Math.sin(a) * speed, vz = Math.cos(a) * speed;
        double goalY = ColossusFeet.plantedHeight(feet, m_20186_());
        // For example, a goal 5 blocks up gives 5 × 0.06 = 0.3, which is clamped to 0.08, so a
        // large step takes many ticks.
        double ny = m_20186_() + Mth.m_14008_((goalY - m_20186_()) * 0.06, -0.08, 0.08);
        m_6034_(m_20185_() + vx, ny, m_20189_() + vz);
        // Motion is zeroed because position is set directly, and leftover velocity would add extra
        // movement on top.
        m_20256_(Vec3.f_82478_);
    }

    // Walks to the descent point; once there, turns to face yaw 180, snaps
    // onto the point and begins the return.
    private void walkHome(ServerLevel level) {
        Vec3 foot = descentPoint(320f);
        double dx = foot.f_82479_ - m_20185_(), dz = foot.f_82481_ - m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.2) {
            m_146922_(Mth.m_14148_(m_146908_(), 180f, 1f));
            f_20883_ = f_20885_ = m_146908_();
            stopMotion();
            // The snap and return only happen once the yaw is within 1.5° of 180; until then the
            // colossus turns in place at 1° per tick.
            if (Math.abs(Mth.m_14177_(m_146908_() - 180f)) < 1.5f) {
                m_6034_(foot.f_82479_, foot.f_82480_, foot.f_82481_);
                beginReturn();
            }
            return;
        }
        float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0f;
        if (f_19797_ % 10 == 0) steer = dist < 14.0 ? 0.0f : steerAround(want);
        float diff = Mth.m_14177_(want + steer - m_146908_());
        m_146922_(m_146908_() + Mth.m_14036_(diff, -0.9f, 0.9f));
        f_20883_ = f_20885_ = m_146908_();
        // Speed tapers near the target, for example 0.02 at 1 block, so it does not overshoot the
        // 1.2-block arrival radius.
        walk(Math.min(0.060, dist * 0.02) * Mth.m_14008_(Math.cos(Math.toRadians(diff)), 0, 1));
    }

    // Line of sight: one ray from the core to the eye, ignoring fluids
    private boolean canSeeFromCore(Player p) {
        Vec3 from = corePosition();
        Vec3 to = p.m_146892_();
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A hit within 1 block of the eye still counts as sight, so a block right at the player's
        // head does not block it.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(to) < 1.0;
    }

///  THE PULL
    private void beginBloom(ServerLevel level) {
        setAction(7);
        pullTicks = 0;
        sightLost = 0;
        coreDamageThisBloom = 0f;
        for (Player p : playersWithin(level, 64))
            if (p instanceof ServerPlayer sp)
                unlockLore(sp, "bloom");
        m_5496_(ModSounds.COLOSSUS_BLOOM.get(), 6.0f, 1.0f);
        double floor = m_20186_() + 0.05;
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.ring(m_20185_(), floor, m_20189_(), 30f, 26f, 70, 0xFFFFE9B0));
        // Everyone within 40 blocks gets the warning
        for (Player p : playersWithin(level, 40))
            if (p instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.bloom_warning"), true);
                PlankNet.to(sp, PlankNet.realmState(2));
                level.m_5594_(null, sp.m_20183_(), ModSounds.TENSION_STING.get(),
                    SoundSource.HOSTILE, 1.4f, 0.7f);
            }
    }

    private void tickBloom(ServerLevel level, int t) {
        stopMotion();
        // Keep turning toward the prey while blooming
        Player prey = m_5448_() instanceof Player p ? p : null;
        if (prey != null) {
            float want = (float) (Mth.m_14136_(prey.m_20189_() - m_20189_(),
                prey.m_20185_() - m_20185_()) * 180.0 / Math.PI) - 90f;
            m_146922_(Mth.m_14148_(m_146908_(), want, 0.35f));
            f_20883_ = f_20885_ = m_146908_();
        }
        Vec3 core = corePosition();

        // The charge: the first 50 ticks
        if (t < 50 && t % 4 == 0)
            level.m_8767_((SimpleParticleType) ModParticles.GLOW_MOTE.get(),
                core.f_82479_, core.f_82480_, core.f_82481_, 6, 2.5, 2.5, 2.5, 0.02);
        if (t == 42) {
            m_5496_(ModSounds.COLOSSUS_CAPTURE.get(), 6.0f, 0.85f);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                PlankNet.flash(0xFFFFE9B0, 10, 0.22f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                PlankNet.shake(0.25f, 30));
        }
        // The drag and unmake checks only start at tick 50, after the charge. The flash and shake
        // at tick 42 warn just before it.
        if (t < 50) return;

///  THE DRAG
        // Every visible player within 34 blocks is pulled toward the core.
        boolean anyone = false;
        for (Player victim : playersWithin(level, 34.0)) {
            if (!canSeeFromCore(victim)) continue;
            anyone = true;
            Vec3 to = core.m_82546_(victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0));
            double d = to.m_82553_();
            if (d < 6.0) {
                // The first visible player who comes within 6 blocks of the core ends this tick
                // and is unmade; any later players are not pulled this tick.
                beginUnmake(level, victim);
                return;
            }
            // Pull strength grows over the bloom and is stronger up close
            double grow = ColossusRig.win(t, 50f, 120f);
            double near = Mth.m_14008_(1.35 - d / 34.0, 0.45, 1.15);
            double k = (0.060 + 0.110 * grow) * near;
            Vec3 dir = to.m_82541_();
            // Blend with the victim's momentum, damp the fall and add lift
            Vec3 old = victim.m_20184_();
            double lift = 0.085 + 0.050 * grow;
            double vx = old.f_82479_ * 0.82 + dir.f_82479_ * k;
            double vz = old.f_82481_ * 0.82 + dir.f_82481_ * k;
            // The fall is limited to -0.10 before the pull and lift are added, and the vertical
            // pull is weighted 1.4 times the horizontal.
            double vy = Math.max(old.f_82480_ * 0.75, -0.10) + dir.f_82480_ * k * 1.4 + lift;
            Vec3 v = new Vec3(vx, Mth.m_14008_(vy, -0.25, 0.55), vz);
            // The total speed is capped at 1.10 blocks per tick, so a pull cannot fling the
            // victim.
            if (v.m_82553_() > 1.10) v = v.m_82541_().m_82490_(1.10);
            victim.m_20256_(v);
            victim.f_19864_ = true;
            // Fall distance is cleared every tick, so a victim who is released does not take
            // damage for the height gained while being dragged.
            victim.f_19789_ = 0f;
            victim.m_6853_(false);
            // Lift a grounded victim off the floor
            if (victim.m_20096_() || (old.f_82480_ < 0.02 && victim.m_20186_() - victim.m_146904_() < 0.2))
                victim.m_6034_(victim.m_20185_(), victim.m_20186_() + 0.25 * grow + 0.05, victim.m_20189_());

            if (t % 24 == 0)
                level.m_5594_(null, victim.m_20183_(), ModSounds.COLOSSUS_PULL.get(),
                    SoundSource.HOSTILE, 1.6f, 0.85f + (float) grow * 0.3f);
            if (victim instanceof ServerPlayer sp) {
                // Refresh the tether from the colossus to the victim
                if (t % 20 == 0)
                    PlankNet.to(sp, PlankNet.tether(m_19879_(), sp.m_19879_(), 24));
            }
            // Wisps along the line from the victim's eyes to the core
            if (t % 2 == 0) {
                Vec3 e = victim.m_146892_();
                for (int i = 0; i < 6; i++) {
                    Vec3 q = e.m_165921_(core, f_19796_.m_188500_());
                    level.m_8767_((SimpleParticleType) ModParticles.WISP.get(),
                        q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.15, 0.15, 0.15, 0.0);
                }
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50705_.m_49966_()),
                    e.f_82479_, e.f_82480_ - 0.4, e.f_82481_, 2, 0.3, 0.5, 0.3, 0.02);
            }
            if (t % 16 == 0)
                level.m_5594_(null, victim.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE,
                    1.4f, 1.0f + ColossusRig.win(t, 50f, 300f) * 0.6f);
        }

        // Losing sight of everyone for more than 50 ticks ends the pull
        sightLost = anyone ? 0 : sightLost + 1;
        if (t % 30 == 0)
            m_5496_(ModSounds.COLOSSUS_DRONE.get(), 5.0f,
                1.1f + ColossusRig.win(t, 50f, 300f) * 0.3f);

        if (sightLost > 50 || t >= ColossusRig.duration(7, 1, 0)) {
            setAction(21);
            // A tether aimed at entity -1 tells nearby clients to fade any tether they are
            // showing.
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.tether(-1, -1, 1)); // fade
            for (ServerPlayer sp : level.m_45976_(ServerPlayer.class,
                    m_20191_().m_82400_(64)))
                PlankNet.to(sp, PlankNet.realmState(1));
        }
    }

    private void beginUnmake(ServerLevel level, Player victim) {
        setAction(22);
        unmaking = victim.m_20148_();
        // The captive and the floor height are recorded here so the unmake and releaseCapture can
        // find the same player again.
        captive = victim.m_20148_();
        captureFloor = victim.m_20186_();
        m_5496_(ModSounds.COLOSSUS_UNMAKE.get(), 7.0f, 1.0f);
        if (victim instanceof ServerPlayer sp) {
            PlankNet.to(sp, PlankNet.flash(0xFFFFF2D8, 16, 0.55f));
            PlankNet.to(sp, PlankNet.shake(0.7f, 60));
            PlankNet.to(sp, PlankNet.tether(m_19879_(), sp.m_19879_(), 70));
        }
    }

}
