package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlossomColossusEntity extends Monster {

    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RESIDENT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);

    /** Leg state shared by the walking and climbing gaits. */
    public final ColossusFeet.State feet = new ColossusFeet.State();
    private final ColossusGround ground = this::groundAt;
    private final ColossusSurface probe = this::castSurface;

    /** Position and yaw from the previous tick, used to derive this tick's motion for the feet. */
    private double lastX, lastY, lastZ;
    private float lastYawFeet;

    /** The player currently being unmade, or null. */
    private UUID unmaking;

    /** Client-side footstep hook, called with the foot position when a leg lands off the server. */
    public static BiConsumer<BlossomColossusEntity, double[]> CLIENT_STEP;

    private BlockPos arenaOrigin;
    private int cooldown = 60;
    private int attackSequence;
    private int rageCombo;
    private float lockedAttackYaw;

    /**
     * Holds the captured player under the core while the effects build up, unmakes them at
     * tick 56 and ends the capture once the action has run its course or the victim is lost.
     */
    private void tickUnmake(ServerLevel level, int t) {
        stopMotion();
        Player victim = unmaking == null ? null : level.m_46003_(unmaking);
        // The capture ends as soon as the victim dies, leaves, or switches to creative or
        // spectator mode.
        if (victim != null && victim.m_6084_() && !victim.m_7500_() && !victim.m_5833_()) {
            Vec3 core = corePosition();
            Vec3 hold = core.m_82520_(0.0, -1.2, 0.0);
            Vec3 pull = hold.m_82546_(victim.m_20182_());
            // A quarter of the offset per tick eases the victim toward a point 1.2 below the core
            // instead of snapping there.
            victim.m_20256_(pull.m_82490_(0.25));
            victim.f_19864_ = true;
            // Resetting fall distance each tick keeps the lift from causing fall damage when the
            // victim is released.
            victim.f_19789_ = 0.0F;
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 6, false, false));
            Vec3 chest = victim.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // Effect intensity ramps from 0 at tick 10 to 1 at tick 56, so particle counts grow
            // from 3 and 1 to 13 and 7.
            float progress = ColossusRig.win(t, 10.0F, 56.0F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), chest.f_82479_,
                    chest.f_82480_, chest.f_82481_, 3 + (int) (progress * 10.0F), 0.35, 0.7, 0.35, 0.05 + progress * 0.15);
            level.m_8767_(ModParticles.SPLINTER.get(), chest.f_82479_, chest.f_82480_, chest.f_82481_,
                    1 + (int) (progress * 6.0F), 0.4, 0.8, 0.4, 0.12 + progress * 0.2);
            if (t % 3 == 0) {
                Vec3 mote = chest.m_165921_(core, f_19796_.m_188500_());
                level.m_8767_(ModParticles.WISP.get(), mote.f_82479_, mote.f_82480_, mote.f_82481_, 2, 0.2,
                        0.2, 0.2, 0.01);
            }
            if (t % 6 == 0) {
                level.m_8767_(ModParticles.RUNE.get(), chest.f_82479_, chest.f_82480_ + 1.2, chest.f_82481_, 2,
                        0.8, 0.6, 0.8, 0.02);
            }
            if (t == 20 || t == 38) {
                m_5496_(ModSounds.CREAK.get(), 5.0F, 0.6F + t * 0.01F);
            }
            if (t == 56) {
                // Marked before dealing damage so the flag is already set while the killing blow
                // resolves.
                harmedByPlayer = true;
                // Float.MAX_VALUE is meant to kill outright through ordinary armour and health.
                victim.m_6469_(unmadeSource(), Float.MAX_VALUE);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), chest.f_82479_,
                        chest.f_82480_, chest.f_82481_, 140, 0.6, 1.0, 0.6, 0.45);
                level.m_8767_(ModParticles.SPLINTER.get(), chest.f_82479_, chest.f_82480_, chest.f_82481_, 60,
                        0.5, 0.9, 0.5, 0.5);
                PlankNet.near(level, chest.f_82479_, chest.f_82480_, chest.f_82481_, 96.0,
                        PlankNet.shockwave(m_20185_(), m_20186_() + 0.1, m_20189_(), 18.0F, 24, 0xFFFFE9B0));
                // The echo is only left if the blow actually killed; a victim that survived it
                // gets none.
                if (!victim.m_6084_()) {
                    leaveWoodenEcho(level, victim);
                }
            }
            // The capture can outlast the killing tick; it is held until the action's full length
            // has passed.
            if (t >= ColossusRig.duration(22, 1, 0)) {
                unmaking = null;
                releaseCapture();
                setAction(21);
            }
            return;
        }
        unmaking = null;
        releaseCapture();
        setAction(21);
    }

    /** The "plankrealm:unmade" damage source, or a plain mob attack if that type is not registered. */
    private DamageSource unmadeSource() {
        Registry<DamageType> reg = m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("plankrealm", "unmade"));
        // Falls back to an ordinary mob attack so a data pack that removes the damage type does
        // not break the kill.
        return reg.m_203636_(key).map(h -> new DamageSource(h, this))
                .orElseGet(() -> m_269291_().m_269104_(this, this));
    }

    /**
     * Height of the floor under (x, z), searched from 12 blocks above 'near' down to 24 below
     * it; returns 'near' when no floor is found.
     */
    public float groundAt(double x, double z, float near) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int top = Mth.m_14143_(near) + 12;
        int bottom = Mth.m_14143_(near) - 24;
        int x0 = Mth.m_14107_(x), z0 = Mth.m_14107_(z);
        // Examine the column from the top down and take the first solid block with open air
        // directly above.
        if (footing(p.m_122178_(x0, top + 1, z0))) return top + 2.0f; // solid above the search range: stand on its top
        boolean airAbove = true;
        // airAbove starts true, so a solid block at 'top' counts as footing even though the cell
        // above it was just found not to be footing.
        for (int y = top; y >= bottom; y--) {
            p.m_122178_(x0, y, z0);
            boolean solid = footing(p);
            if (solid && airAbove) {
                return y + 1.0f;
            }
            // A non-footing cell counts as air for the next block down, so thin blocks such as
            // slabs or carpets never stop the search.
            airAbove = !solid;
        }
        // Nothing found within the 37-block window: the caller's estimate stands, so a foot over a
        // void keeps its current height.
        return near;
    }

    // A block counts as footing when its collision shape reaches higher than 0.4 and is more
    // than half a block tall.
    private boolean footing(BlockPos.MutableBlockPos p) {
        BlockState s = m_9236_().m_8055_(p);
        VoxelShape shape = s.m_60812_(m_9236_(), p);
        // Both tests are needed: a bottom slab fails the height check and a thin ledge high in the
        // cell fails the span check.
        return !shape.m_83281_() && shape.m_83297_(Direction.Axis.Y) > 0.4
                && shape.m_83215_().m_82362_() > 0.5;
    }

    /** Whether the legs follow the ground gait for the current action. */
    public boolean walksOnGround() {
        int a = getAction();
        // Action 18 is excluded from both gaits, matching the early return in tickFeet.
        return !ColossusRig.surface(a) && a != 18;
    }

    /**
     * Casts from the foot along (nx, ny, nz) for a solid surface reached after open space;
     * returns the point on its face, or null if none lies within reach.
     */
    public double[] castSurface(double fx, double fy, double fz, double nx, double ny, double nz, double reach) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // A foot starting inside a solid block must first leave it; without this flag the very
        // first sample would report a surface at the foot itself.
        boolean sawGap = false;
        double lastClear = 0.0;
        // Samples every quarter block, so a reach of 4 takes 17 samples; surfaces thinner than a
        // quarter block can be stepped over.
        for (double d = 0.0; d <= reach; d += 0.25) {
            double sx = fx + nx * d, sy = fy + ny * d, sz = fz + nz * d;
            p.m_122178_(Mth.m_14107_(sx), Mth.m_14107_(sy), Mth.m_14107_(sz));
            boolean solid = footing(p);
            if (solid && sawGap) {
                // Bisect between the previous sample and the solid one to find the face.
                double lo = lastClear, hi = d;
                // Four halvings narrow the quarter-block interval to about 1/64 of a block.
                for (int k = 0; k < 4; k++) {
                    double mid = (lo + hi) * 0.5;
                    p.m_122178_(Mth.m_14107_(fx + nx * mid), Mth.m_14107_(fy + ny * mid),
                            Mth.m_14107_(fz + nz * mid));
                    if (!footing(p)) lo = mid; else hi = mid;
                }
                // The returned point is the last clear sample, so it lies just outside the face
                // rather than inside the block.
                return new double[]{fx + nx * lo, fy + ny * lo, fz + nz * lo};
            }
            sawGap |= !solid;
            // lastClear is updated even for solid samples before the gap, but is only read once a
            // gap has been seen, so it always holds the preceding sample then.
            lastClear = d;
        }
        return null;
    }

    /**
     * Advances the feet for this tick's body motion and plays the landing and joint effects
     * for the legs reported in the returned event mask.
     */
    private void tickFeet() {
        int a = getAction();
        // Motion is measured from last tick's stored position rather than from velocity, so
        // teleports and pushes also move the feet.
        double dx = m_20185_() - lastX, dy = m_20186_() - lastY, dz = m_20189_() - lastZ;
        float dyaw = Mth.m_14177_(m_146908_() - lastYawFeet);
        // The stored pose is refreshed before any early return, so resuming after action 18 does
        // not see the whole elapsed displacement as one tick's motion.
        lastX = m_20185_(); lastY = m_20186_(); lastZ = m_20189_(); lastYawFeet = m_146908_();
        int events;
        if (a == 18) {
            // Action 18 uses neither gait; clearing ready lets the feet re-plant when another gait
            // resumes.
            feet.ready = false;
            return;
        }
        if (ColossusRig.surface(a)) {
            float motion = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // For actions 1 and 11 the stride follows speed, e.g. motion 0.4 gives 0.4/0.08 = 5,
            // clamped to 1.6..16.
            float stride = a == 1 || a == 11 ? Mth.m_14036_(motion / 0.08f, 1.6f, 16.0f)
                    : a == 9 ? 1.5f : 1.2f;
            // Progress along the climbing path, counted backwards for action 11; -1 when not on it.
            float growth = a == 1 ? getActionTick() : a == 11 ? 320 - getActionTick() : -1f;
            feet.corner = growth >= 0f && ColossusRig.bridging(growth) > 0.02f;
            events = ColossusFeet.climbTick(feet, m_20185_(), m_20186_(), m_20189_(), m_146908_(), getSurfacePitch(0f),
                    dx, dy, dz, dyaw, probe, stride);
        } else {
            // Switching from climbing to walking must first detach the feet from the wall before
            // the ground gait runs.
            if (feet.climb) ColossusFeet.land(feet);
            // Horizontal speed only: 0.072 per tick gives stride 1.0, and anything from 0.144 up
            // is capped at 2.0.
            float stride = (float) Mth.m_14008_(Math.sqrt(dx * dx + dz * dz) / 0.072, 1.0, 2.0);
            events = ColossusFeet.tick(feet, m_20185_(), m_20186_(), m_20189_(), m_146908_(), dx, dz, dyaw, ground, stride);
        }
        if (events == 0) return;
        // Bits 0-5 mark a landed foot, bits 8-13 a moving joint.
        for (int leg = 0; leg < 6; leg++) {
            double[] fp = feet.foot[leg];
            boolean clinging = feet.climb || feet.grip[leg];
            if ((events & (1 << leg)) != 0) {
                // Servers play effects for every viewer; on the client the hook runs instead, and
                // only if one has been installed.
                if (m_9236_() instanceof ServerLevel s) {
                    if (clinging) gripfall(s, fp[0], fp[1], fp[2]); else footfall(s, fp[0], fp[1], fp[2]);
                } else if (CLIENT_STEP != null) {
                    CLIENT_STEP.accept(this, fp);
                }
            }
            if ((events & (1 << (8 + leg))) != 0 && m_9236_() instanceof ServerLevel s) {
                s.m_6263_(null, fp[0], fp[1] + 3.0, fp[2], ModSounds.COLOSSUS_JOINT.get(), SoundSource.HOSTILE,
                        clinging ? 1.4f : 2.2f, 0.75f + f_19796_.m_188501_() * 0.2f);
                s.m_8767_(ModParticles.DUST.get(), fp[0], fp[1] + 0.2, fp[2], 3, 0.4, 0.4, 0.4, 0.02);
            }
        }
    }

    /** Effects for a clinging foot landing on a surface. */
    private void gripfall(ServerLevel s, double x, double y, double z) {
        s.m_6263_(null, x, y, z, ModSounds.COLOSSUS_GRIP.get(), SoundSource.HOSTILE, 2.6f, 0.8f + f_19796_.m_188501_() * 0.2f);
        BlockState bark = s.m_8055_(BlockPos.m_274561_(x, y, z));
        BlockParticleOption shards = new BlockParticleOption(ParticleTypes.f_123794_,
                bark.m_60795_() ? Blocks.f_50741_.m_49966_() : bark);
        s.m_8767_(shards, x, y, z, 14, 0.5, 0.5, 0.5, 0.15);
        s.m_8767_(ModParticles.SPLINTER.get(), x, y, z, 5, 0.4, 0.4, 0.4, 0.14);
        // The groan plays on about one grip in four.
        if (f_19796_.m_188503_(4) == 0) {
            s.m_6263_(null, x, y, z, ModSounds.BUILDING_GROAN.get(), SoundSource.HOSTILE, 2.0f, 0.6f + f_19796_.m_188501_() * 0.25f);
        }
    }

    private void announce(ServerLevel s, int phase, SoundEvent call) {
        m_5496_(call, 6.0f, 1.0f);
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.title(phase, 70));
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.shake(0.6f, 50));
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(phase == 2 ? 0xFFFF5A1E : 0xFFFFA531, 18, 0.4f));
        // A phase change frees any captured player.
        releaseCapture();
    }

    /**
     * Keeps no target while asleep, drops a target that has left the territory, and picks the
     * nearest eligible player when the current target is missing, dead, in creative or
     * spectator mode, or more than 96 blocks away.
     */
    private void retarget(ServerLevel s) {
        // While asleep the target is cleared every tick, so nothing else can hold one.
        if (s.m_46467_() < sleepUntil) { m_6710_(null); return; }
        if (m_5448_() instanceof Player p && f_19804_.m_135370_(RESIDENT) && !inTerritory(p)) {
            // A resident colossus gives up on players outside its territory.
            if (p instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.left_territory"), true);
            }
            m_6710_(null);
        }
        // The territory check above may already have cleared the target, in which case a new one
        // is chosen at once.
        if (m_5448_() == null || !m_5448_().m_6084_()
                || (m_5448_() instanceof Player mp && (mp.m_7500_() || mp.m_5833_()))
                || m_5448_().m_20280_(this) > 96.0 * 96.0) {
            final boolean res = f_19804_.m_135370_(RESIDENT);
            // The search box is 72 blocks wide but the current target is only dropped past 96, so
            // a held target can be farther than any newly picked one.
            List<Player> pool = s.m_6443_(Player.class, m_20191_().m_82377_(72, 48, 72),
                    p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_() && (!res || inTerritory(p)));
            // No eligible player leaves the target null, which sends tickIdle to hold position.
            m_6710_(pool.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null));
        }
    }

    private boolean everHurtPlayer() { return harmedByPlayer; }

    // Set once the colossus has dealt the unmaking blow to a player.
    private boolean harmedByPlayer;

    // Game time before which the colossus keeps no target.
    private long sleepUntil;

    private void tickIdle(ServerLevel s) {
        if (cooldown > 0) cooldown--;
        if (m_5448_() == null) { holdPosition(); return; }
        turnToward(m_5448_().m_20185_(), m_5448_().m_20189_(), getPhase() >= 3 ? 2.2f : 1.4f);
        double dist = Math.sqrt(m_20280_(m_5448_()));
        Vec3 toward = m_5448_().m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // Close in from range, faster in later phases; back off when too near from phase 2 on.
        double speed = dist > 20 ? (getPhase() >= 3 ? 0.20 : getPhase() == 2 ? 0.16 : 0.12)
                : dist < 9 && getPhase() >= 2 ? -0.06 : 0;
        // More than 42 blocks from the arena centre: head back toward it instead.
        if (m_20182_().m_82557_(Vec3.m_82512_(arenaOrigin)) > 42 * 42) {
            toward = Vec3.m_82512_(arenaOrigin).m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        }
        if (getPhase() >= 2) {
            // The sideways drift swings slowly between -0.06 and 0.06 with game time, so the
            // colossus orbits its target.
            Vec3 circle = new Vec3(-toward.f_82481_, 0, toward.f_82479_).m_82490_(Math.sin(f_19797_ * 0.02) * 0.06);
            hover((speed) * toward.f_82479_ + circle.f_82479_, (speed) * toward.f_82481_ + circle.f_82481_,
                    ColossusRig.hoverHeight(0, 0f, getPhase(), 0));
        } else {
            // Vertical velocity is kept so gravity and falls still apply in phase 1.
            m_20334_(speed * toward.f_82479_, m_20184_().f_82480_, speed * toward.f_82481_);
        }
        if (f_19797_ % 90 == 0) {
            m_5496_(ModSounds.COLOSSUS_CHITTER.get(), 2.5f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
        if (cooldown == 0) chooseAttack(dist);
    }

    private void chooseAttack(double dist) {
        int phase = getPhase();
        // Each phase draws from its own deck in turn; phases 1 and 2 use a close-range deck
        // within 16 blocks.
        int[] pool;
        if (phase == 1) {
            pool = dist < 16
                    ? new int[]{3, 13, 4, 3, 7, 13}
                    : new int[]{2, 14, 2, 7};
        } else if (phase == 2) {
            pool = dist < 16
                    ? new int[]{3, 13, 4, 15, 7}
                    : new int[]{15, 2, 14, 15, 7};
        } else {
            pool = new int[]{16, 15, 3, 14, 13, 2, 4, 15, 13};
        }
        // The counter is shared across phases and ranges, so switching decks resumes at whatever
        // position the counter has reached.
        int pick = pool[attackSequence++ % pool.length];
        // attackSequence has already been incremented here, so the swap depends on the count after
        // this draw.
        if (pick == 16 && attackSequence % 2 == 0) pick = 15; // every other draw of 16 becomes 15
        // Lock the facing the attack is aimed along.
        lockedAttackYaw = m_146908_();
        begin(pick);
        // Action 13 alternates its variant between draws.
        f_19804_.m_135381_(VARIANT, pick == 13 ? attackSequence & 1 : 0);
        // In phase 3, two in three attacks other than 16 set up a follow-up.
        rageCombo = phase >= 3 && pick != 16 && f_19796_.m_188503_(3) > 0 ? 1 : 0;
    }

    private void begin(int attack) {
        setAction(attack);
        // The action is set on both sides, but sounds and telegraphs are only sent from the
        // server.
        if (!(m_9236_() instanceof ServerLevel s)) return;
        float tone = getPhase() >= 3 ? 1.15f : getPhase() == 2 ? 1.0f : 0.85f;
        Vec3 fwd = Vec3.m_82498_(0, lockedAttackYaw);
        // Telegraphs are drawn just above the arena floor, not at the colossus's own height, so
        // they stay flat while it hovers.
        double floorY = getArenaOrigin().m_123342_() + 0.05;
        switch (attack) {
            case 2 -> {
                // Telegraph the charge lane along the locked facing.
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone * 0.9f);
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.line(m_20185_(), floorY, m_20189_(),
                        lockedAttackYaw, 34, 9, ColossusRig.windup(getPhase()) + 6, 0xFFFFA531));
            }
            case 3 -> {
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone);
                Vec3 mark = m_20182_().m_82549_(fwd.m_82490_(12));
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.circle(mark.f_82479_, floorY, mark.f_82481_, 9f, 56, 0xFFFFA531));
            }
            case 4 -> {
                m_5496_(ModSounds.COLOSSUS_PULSE_CHARGE.get(), 4, tone);
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.ring(m_20185_(), floorY, m_20189_(),
                        (float) pulseRadius(), 3, 64, 0xFFFFA531));
            }
            case 7 -> m_5496_(ModSounds.COLOSSUS_PETAL_OPEN.get(), 4, tone);
            case 12 -> m_5496_(ModSounds.COLOSSUS_ROAR.get(), 5, tone);
            case 13 -> {
                // The swing's ring is centred six blocks ahead of the colossus.
                m_5496_(ModSounds.COLOSSUS_CLAW_SWING.get(), 3, tone * 0.7f);
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.ring(m_20185_() + fwd.f_82479_ * 6, floorY,
                        m_20189_() + fwd.f_82481_ * 6, 17f, 4, 31, 0xFFFF5A1E));
            }
            case 14 -> {
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone * 0.75f);
                planRupture(s, floorY);
            }
            case 15 -> {
                m_5496_(ModSounds.COLOSSUS_LIGHTNING_CHARGE.get(), 4, tone);
                planLightning(s, floorY);
            }
            case 16 -> {
                // Announce the attack and mark the shelters across the arena.
                m_5496_(ModSounds.TENSION_STING.get(), 5, 0.9f);
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.title(9, 60));
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.ring(m_20185_(), floorY, m_20189_(), 34f, 0, 160, 0xFFFF5A1E));
                markShelters(s, floorY);
            }
            default -> { }
        }
    }

    private double pulseRadius() {
        // Radius grows with phase: 24, then 28, then 30 blocks.
        return getPhase() >= 3 ? 30 : getPhase() == 2 ? 28 : 24;
    }

}
