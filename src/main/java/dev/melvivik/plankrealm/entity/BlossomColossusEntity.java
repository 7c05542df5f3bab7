package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

// The boss: a multipart colossus that can hang in the ceiling of its arena
// or walk on resolved feet. Actions and their ticks are synced entity data,
// so the client derives the same pose curves as the server.
public class BlossomColossusEntity extends Monster {

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<BlockPos> HOME =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135038_);
    // set while the colossus lives in the ceiling of its arena
    private static final EntityDataAccessor<Boolean> RESIDENT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    // accumulated travel: the walk cycle runs off this value
    private static final EntityDataAccessor<Float> GAIT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> STRIDE =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_X =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_Z =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OPENING_FROM =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> AGITATED =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> LULLED =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    // escalation level; together with the phase it tints the eyes
    private static final EntityDataAccessor<Integer> FURY =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossBar = (ServerBossEvent) new ServerBossEvent(
            Component.m_237115_("entity.plankrealm.blossom_colossus"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10)
            .m_7003_(true);

    private float coreDamageThisBloom;

    // --- palette ---
    public static final int AMBER = 0xFFFFA531;
    public static final int EMBER_RED = 0xFFFF5A1E;
    public static final int PALE = 0xFFFFE9B0;
    public static final int LULL_COLOR = 0xFFFFF2C8;
    /**
     * The number of lulls the code compares against; getLulls reads the synced count.
     */
    public static final int LULL_NEEDED = 3;

    // health fractions at which the later phases begin
    public static final float PHASE2_AT = 0.60F;
    /**
     * Phase thresholds are fractions of max health, so the later phase must use the smaller
     * fraction.
     */
    public static final float PHASE3_AT = 0.25F;

    public final ColossusFeet.State feet = new ColossusFeet.State();
    private final ColossusGround ground = this::groundAt;
    private final ColossusSurface probe = this::castSurface;

    private double lastX, lastY, lastZ;
    private float lastYawFeet;
    private float steer;
    private int huntCooldown = 80;
    private int sightLost;
    private int pullTicks;
    private UUID unmaking;
    // optional client hook for foot steps; null unless set
    public static BiConsumer<BlossomColossusEntity, double[]> CLIENT_STEP;

    private final ColossusPart[] parts;
    private final ColossusRig.State rigState = new ColossusRig.State();
    private final ColossusRig.Pose rigPose = new ColossusRig.Pose();

    // --- logic ---
    private BlockPos arenaOrigin;

    private int cooldown = 60;
    private int attackSequence;
    private int aloneTicks;
    private int rageCombo;
    private int lullCooldown;
    private float lockedAttackYaw;
    private float corePressure;
    private boolean chargeHit;
    private boolean sweepHit;

    private boolean harmedByPlayer;

    private UUID captive;
    private double captureFloor;
    private double crawlPhase;

    private final List<Vec3> pending = new ArrayList<>();

    // --- derived pose state ---
    private float gaitPrevious;
    private float stridePrevious;
    private float lagX, lagXo, lagZ, lagZo;
    private float velX, velZ;
    private float turn, turnO;
    private float flinch, flinchO;
    private float lastYaw;
    // game time of the last far stomp sent to players
    private long lastStomp;

    // boss state -------------------------------------------------------------
    // wake awareness thresholds
    public static final double TERRITORY = 96.0;
    public static final float STIR = 25.0F;
    public static final float LISTEN = 55.0F;
    public static final float AWAKE = 100.0F;
    private float alert;
    private int alertStage;
    private long sleepUntil;
    private DamageSource killedBy;
    private int lastHurtSeen;
    private float coreStrikes;
    private int deflectCooldown;

    public BlossomColossusEntity(EntityType<? extends BlossomColossusEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 160;
        this.m_21530_();
        this.m_274367_(1.5F);

        this.parts = new ColossusPart[24];
        for (int i = 0; i < 6; i++) this.parts[i] = new ColossusPart(this, i, 3.1f, 5.0f, 0.8f);
        this.parts[6] = new ColossusPart(this, 6, 3.1f, 4.0f, 0.8f);
        this.parts[7] = new ColossusPart(this, 7, 3.1f, 4.0f, 0.8f);
        this.parts[8] = new ColossusPart(this, 8, 4.6f, 5.2f, 1.0f);
        for (int i = 9; i < 21; i++) this.parts[i] = new ColossusPart(this, i, 4.2f, 5.0f, 0.8f);
        this.parts[21] = new ColossusPart(this, 21, 3.8f, 5.0f, 0.8f);
        this.parts[22] = new ColossusPart(this, 22, 3.8f, 5.0f, 0.8f);
        // Part 23 is by far the largest hitbox of the set.
        this.parts[23] = new ColossusPart(this, 23, 10.4f, 11.35f, 0.9f);

        // Parts take the ids right after the colossus's own id. The id override below keeps this
        // numbering when the id is reassigned later.
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].m_20234_(this.m_19879_() + i + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 420.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.16)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    // body yaw is locked to the entity yaw
    @Override
    protected float m_5632_(float yBodyRotT, float yHeadRot) {
        this.f_20883_ = this.m_146908_();
        return yHeadRot;
    }
    @Override
    public void m_5618_(float yBodyRot) { super.m_5618_(this.m_146908_()); }
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int pos, boolean t) {
        // The interpolation step count is capped at 1, so clients jump straight to each synced
        // position instead of lerping over several ticks.
        super.m_6453_(x, y, z, yaw, pitch, Math.min(pos, 1), t);
    }

    @Override
    protected void m_8099_() {
        // no goals
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, 1);
        this.f_19804_.m_135372_(ACTION, 0);
        this.f_19804_.m_135372_(ACTION_TICK, 0);
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(HOME, BlockPos.f_121853_);
        this.f_19804_.m_135372_(RESIDENT, false);
        this.f_19804_.m_135372_(GAIT, 0.0F);
        this.f_19804_.m_135372_(STRIDE, 0.0F);
        this.f_19804_.m_135372_(DESCENT_X, 0.0F);
        // DESCENT_Z starts at 18 rather than zero.
        this.f_19804_.m_135372_(DESCENT_Z, 18.0F);
        this.f_19804_.m_135372_(OPENING_FROM, 0.0F);
        this.f_19804_.m_135372_(AGITATED, false);
        this.f_19804_.m_135372_(LULLED, 0);
        // Fury and phase both start at 1, so the eye tint begins neutral.
        this.f_19804_.m_135372_(FURY, 1);
    }

    // --- accessors ----------------------------------------------------------

    public int getPhase() { return this.f_19804_.m_135370_(PHASE); }
    public int getAction() { return this.f_19804_.m_135370_(ACTION); }
    public int getActionTick() { return this.f_19804_.m_135370_(ACTION_TICK); }
    public int getVariant() { return this.f_19804_.m_135370_(VARIANT); }
    public int getLulls() { return this.f_19804_.m_135370_(LULLED); }
    public int getFury() { return this.f_19804_.m_135370_(FURY); }
    public boolean coreExposed() {
        int a = getAction();
        // The core counts as exposed for all of actions 6 and 22, but only from tick 44 onward in
        // action 7.
        return a == 6 || a == 22
                || (a == 7 && getActionTick() >= 44);
    }
    public boolean isEngaged() {
        // Surface actions never count as engaged, even while agitated.
        if (ColossusRig.surface(getAction())) return false;
        return f_19804_.m_135370_(AGITATED) || getAction() != 0;
    }

    public void setArenaOrigin(BlockPos pos) {
        this.arenaOrigin = pos.m_7949_();
        this.f_19804_.m_135381_(HOME, this.arenaOrigin);
    }

    // falls back to the current block position while no home is set
    public BlockPos getArenaOrigin() {
        BlockPos home = this.f_19804_.m_135370_(HOME);
        // The zero position means "no home set". A home that really lies at the origin is
        // therefore treated as unset and replaced by the current block position.
        return home.equals(BlockPos.f_121853_) ? this.m_20183_() : home;
    }

    public float getGait(float partial) {
        return Mth.m_14179_(partial, this.gaitPrevious, this.f_19804_.m_135370_(GAIT));
    }

    public float getStride(float partial) {
        return Mth.m_14179_(partial, this.stridePrevious, this.f_19804_.m_135370_(STRIDE));
    }

    public float getSurfacePitch(float partial) {
        return ColossusRig.surfacePitch(getAction(), getActionTick() + partial);
    }

    public float springLagX(float partial) { return Mth.m_14179_(partial, this.lagXo, this.lagX); }
    public float springLagZ(float partial) { return Mth.m_14179_(partial, this.lagZo, this.lagZ); }
    public float springTurn(float partial) { return Mth.m_14179_(partial, this.turnO, this.turn); }
    public float springFlinch(float partial) { return Mth.m_14179_(partial, this.flinchO, this.flinch); }

    // opening (0 to 1) from the synced action tick
    public float getOpening(float partial) {
        float t = getActionTick() + partial;
        int a = getAction();
        if (a == 11)
            return this.f_19804_.m_135370_(OPENING_FROM) * (1.0F - ColossusRig.sm(t / 75.0F));
        if (a == 6) {
            // In action 6, variant 1 holds the core open until tick 90 and others until tick 60.
            // The last 16 ticks blend toward the resting opening: 0.96 from phase 2, closed in
            // phase 1.
            float expose = getVariant() == 1 ? 90 : 60;
            float base = getPhase() >= 2 ? 0.96F : 0.0F;
            // The first 10 ticks open from the stored OPENING_FROM value to fully open, so the
            // motion starts wherever the previous action left the opening.
            float windPeak = Mth.m_14179_(ColossusRig.win(t, 0, 10), this.f_19804_.m_135370_(OPENING_FROM), 1.0F);
            return Mth.m_14179_(ColossusRig.win(t, expose - 16, expose), windPeak, base);
        }
        if (a == 18) {
            if (getVariant() == 1) return Mth.m_14179_(ColossusRig.win(t, 0, 20), this.f_19804_.m_135370_(OPENING_FROM), 0.96F);
            return Mth.m_14179_(ColossusRig.win(t, 0, 20), this.f_19804_.m_135370_(OPENING_FROM), 0.6F);
        }
        if (a == 19)
            return Mth.m_14179_(ColossusRig.win(t, 20, 160), this.f_19804_.m_135370_(OPENING_FROM), 0.0F);
        return ColossusRig.defaultOpening(a, t, getPhase(), this.f_19797_ + partial);
    }

    // eye glow intensity, 0 (dark) to 1 (full)
    public float getEyeIntensity(float partial) {
        float t = getActionTick() + partial;
        int a = getAction();
        if (a == 11) {
            float bloom = ColossusRig.sm(t / 75.0F);
            return Mth.m_14179_(bloom, getPhase() >= 2 ? 1.0F : 0.4F, 0.3F);
        }
        if (a == 18) {
            if (getVariant() == 1) return 1.0F;
            float window = Math.max(0, 1.0F - ColossusRig.win(t, 60, 150));
            // After tick 100, the eyes flicker to half brightness for 3 of every 6 ticks while the
            // window fades out between ticks 60 and 150.
            float gasp = t > 100f && ((int) t % 6) < 3 ? 0.5F : 1.0F;
            return window * gasp;
        }
        if (a == 19)
            return Mth.m_14179_(ColossusRig.win(t, 0, 200), 1.0F, 0.12F);
        if (a == 6)
            return 0.3F + 0.25F * Mth.m_14031_(t * 0.9F);
        // From phase 2, the eyes burn fully in every non-ceiling action except action 1. This
        // check comes before the per-action curves below it, so they only apply in phase 1 or on
        // the ceiling.
        if (getPhase() >= 2 && !ColossusRig.ceiling(a) && a != 1)
            return 1.0F;
        if (a == 10) return 0.35F + ColossusRig.sm(t / 120.0F) * 0.5F;
        if (a == 1) return 0.7F + ColossusRig.sm(t / 300.0F) * 0.3F;
        float windup = 0;
        if (a == 3) windup = ColossusRig.bell(t, 20, 40, 52, 60);
        else if (a == 2) windup = ColossusRig.bell(t, 10, 20, 28, 34);
        // Ceiling actions stay dim regardless of any windup computed above.
        if (ColossusRig.ceiling(a)) return 0.3F;
        return Math.min(1.0F, (f_19804_.m_135370_(AGITATED) ? 0.82F : 0.4F) + windup * 0.18F);
    }

    // eye colour multiplier; warmer with higher phase or fury
    public float[] getEyeTint() {
        if (getAction() == 19) return new float[]{1.0F, 0.95F, 0.80F};
        // The tint takes the higher of phase and fury, so fury can warm the eyes early. Action 19
        // overrides both.
        int f = Math.max(getPhase(), getFury());
        if (f >= 3) return new float[]{1.0F, 0.55F, 0.32F};
        if (f == 2) return new float[]{1.0F, 0.85F, 0.62F};
        return new float[]{1.0F, 1.0F, 1.0F};
    }

    public float getWebStrength(float partial) {
        float t = getActionTick() + partial;
        int a = getAction();
        if (a == 1) {
            // The web fades in over 40 ticks starting at tick 72, and fades out over 30 ticks
            // starting at tick 300. Its strength never exceeds 0.42.
            return 0.42F * ColossusRig.sm((t - 72f) / 40f)
                    * (1.0F - ColossusRig.sm((t - 300f) / 30f));
        }
        if (a == 11)
            return 0.42F * ColossusRig.sm((t - 20f) / 30f)
                    * (1.0F - ColossusRig.sm((t - 248f) / 30f));
        if (a == 8) return 0.28F;
        if (a == 10) return 0.45F;
        return 0.0F;
    }

    // fixed ceiling point the web hangs from
    public Vec3 getWebAnchor() {
        BlockPos home = this.getArenaOrigin();
        // The web anchor sits at a fixed height of 194.1, 43.5 blocks toward negative Z from home,
        // independent of where the body currently is.
        return new Vec3(home.m_123341_() + 0.5D, 194.1D, home.m_123343_() - 43.5D);
    }

    public Vec3 getWebAttachment(float partial) {
        return transformModelPoint(0.0D, 12.8D, 6.5D, getSurfacePitch(partial));
    }

    public Vec3 corePosition() {
        // Part 8 carries the core, which sits 2.6 blocks above that part's position.
        return this.parts[8].m_20182_().m_82520_(0.0D, 2.6D, 0.0D);
    }

    public void initializeCeilingHome(BlockPos floor) {
        setArenaOrigin(floor);
        this.f_19804_.m_135381_(RESIDENT, true);
        setAction(8);
        // The ceiling post is at a fixed height of 194, 18.5 blocks toward positive Z from the
        // floor origin. The body floats and ignores collision while it hangs there.
        this.m_7678_(floor.m_123341_() + 0.5D, 194.0D, floor.m_123343_() + 18.5D, 0.0F, 0.0F);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    // --- multipart ----------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return this.parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // The superclass constructor can assign the id before this class's field initialisers run,
        // so parts may still be null here.
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                // Part ids always follow the parent id consecutively (id+1 to id+24). This must
                // stay in step with the numbering done in the constructor.
                this.parts[i].m_20234_(id + i + 1);
            }
        }
    }

    // --- tick ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        // Previous gait and stride are captured before any update this tick, so getGait and
        // getStride can interpolate between last tick and now.
        this.gaitPrevious = this.f_19804_.m_135370_(GAIT);
        this.stridePrevious = this.f_19804_.m_135370_(STRIDE);

        // No gravity and no clipping are forced again every tick, before the superclass tick runs.
        // This means nothing else can leave the body falling or colliding.
        this.m_20242_(true);
        this.f_19794_ = true;
        super.m_8119_();

        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            serverBossTick((ServerLevel) this.m_9236_());
            this.f_19804_.m_135381_(AGITATED, this.m_5448_() != null);
            // gait advances with the distance actually travelled this tick
            double mx = this.m_20182_().m_82546_(new Vec3(this.f_19854_, this.f_19855_, this.f_19856_)).m_82553_();
            // Speed is five times the distance moved, clamped to 0 to 0.8. For example, 0.1 blocks
            // gives 0.5, and anything from 0.16 blocks up gives 0.8.
            float speed = (float) Mth.m_14008_(mx * 5.0D, 0.0D, 0.80D);
            float gait = this.f_19804_.m_135370_(GAIT) + (float) mx * 1.6F;
            this.f_19804_.m_135381_(GAIT, gait);
            // Stride eases 24% of the way toward the current speed each tick, so sudden stops and
            // starts blend over several ticks instead of snapping.
            this.f_19804_.m_135381_(STRIDE, Mth.m_14179_(0.24F, this.f_19804_.m_135370_(STRIDE), speed));
        }

        // Body yaw is locked to the entity yaw again after the superclass tick, which may have
        // turned it.
        this.f_20883_ = this.m_146908_();
        this.f_20884_ = this.f_19859_;

        this.tickFeet();
        this.updateParts();
        if (this.m_9236_().f_46443_) this.clientTick();
    }

    // step sound, throttled far stomp for distant players, dust and a shockwave
    private void footfall(ServerLevel sl, double x, double y, double z) {
        sl.m_6263_(null, x, y, z, ModSounds.COLOSSUS_STEP.get(), SoundSource.HOSTILE,
                3.2F, 0.78F + this.f_19796_.m_188501_() * 0.14F);
        long now = sl.m_46467_();
        // At most one far stomp goes out every 9 game ticks, however many feet land in that time.
        if (now - lastStomp >= 9) {
            lastStomp = now;
            for (ServerPlayer p : sl.m_6907_()) {
                double dx = x - p.m_20185_(), dy = y - p.m_20186_(), dz = z - p.m_20189_();
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Players within 18 blocks already hear the normal step, players beyond 150 get
                // nothing, and spectators are skipped.
                if (d < 18.0 || d > 150.0 || p.m_5833_()) continue;
                // louder the closer; played at most 12 blocks from the player in the step's direction
                double g = 1.0 - d / 150.0;
                // The scale q puts the sound at most 12 blocks from the player along the line to
                // the foot. For example, at d = 60, q = 0.2. Since d ≥ 18 here, the division is
                // never by zero.
                double q = Math.min(d, 12.0) / d;
                p.f_8906_.m_9829_(new ClientboundSoundPacket(
                        BuiltInRegistries.f_256894_.m_263177_(ModSounds.COLOSSUS_STOMP_FAR.get()),
                        SoundSource.HOSTILE,
                        p.m_20185_() + dx * q, p.m_20188_() + dy * q, p.m_20189_() + dz * q,
                        (float) (0.25 + 0.9 * g * g), (float) (0.72 + 0.2 * g) + this.f_19796_.m_188501_() * 0.06f,
                        this.f_19796_.m_188505_()));
            }
        }
        sl.m_8767_((SimpleParticleType) ModParticles.DUST.get(),
                x, y + 0.2, z, 10, 1.1, 0.05, 1.1, 0.04);
        BlockState under = sl.m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
        // Block-break particles need a real block state, so air under the foot gets only the dust
        // and splinters.
        if (!under.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
                    x, y + 0.1, z, 18, 0.9, 0.05, 0.9, 0.12);
        }
        sl.m_8767_((SimpleParticleType) ModParticles.SPLINTER.get(),
                x, y + 0.3, z, 4, 0.7, 0.1, 0.7, 0.12);
        PlankNet.near(sl, x, y, z, 64.0, PlankNet.shockwave(x, y + 0.05, z,
                3.2F, 14, 0x60E8DDC5));
    }

    public boolean restsOnCeiling() {
        int action = getAction();
        // Resting on the ceiling also requires that no alert stage has been reached, so any
        // stirring ends the rest even if the action is unchanged.
        return f_19804_.m_135370_(RESIDENT)
                && (action == 8 || action == 9)
                && this.alertStage == 0;
    }

}
