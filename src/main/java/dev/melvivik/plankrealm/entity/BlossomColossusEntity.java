/*
 * Runs a multipart boss that can hang from the ceiling of an arena, drop to the floor and hunt, on
 * both server and client. On the server, serverBossTick sends each tick to one branch: the dying
 * or soothed finale, tickCeiling and tickAlert for a ceiling resident, walking home on peaceful,
 * or the hunt, bloom, pull and unmake chain on the ground. The current action and its tick count
 * live in synced data, so the client pose getters such as getOpening, getEyeIntensity and
 * getWebStrength compute the same curves from them. Every tick, on both sides, tickFeet advances
 * the leg solver and updateParts moves the 24 hitbox parts from the ColossusRig pose. Ordinary
 * hits are deflected; only the core part takes damage while exposed, raising fury and staggering a
 * bloom, and lulls on a staggered colossus lead to the soothed ending. NBT keeps what must survive
 * a reload, and a reloaded colossus resumes its saved action only when it is a ceiling resident in
 * a ceiling action or the descent.
 */
package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.block.RealmBlock;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModContent;
import dev.melvivik.plankrealm.registry.ModEntities;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import dev.melvivik.plankrealm.world.ColossusNests;
import dev.melvivik.plankrealm.world.RealmEndings;
import dev.melvivik.plankrealm.world.RealmLore;
import dev.melvivik.plankrealm.world.RealmTravel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.entity.PartEntity;

// The boss: a multipart colossus that can hang in the ceiling of its arena
// or walk on resolved feet. Actions and their ticks are synced entity data,
// so the client derives the same pose curves as the server.
/**
 * The Blossom Colossus boss.
 */
public class BlossomColossusEntity extends Monster {

    // ────────────────────────────────────────────────────────────────────────
    //  SYNCED FIELDS
    // ────────────────────────────────────────────────────────────────────────
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Current action id. The server branches on it, and clients feed it to the pose curves.
     * setAction is the helper that changes it along with its side effects: it resets ACTION_TICK,
     * releases a capture when leaving 7 and clears the hit flags.
     */
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks spent in the current action. Each server tick advances it once, at the end of
     * serverBossTick or tickCeiling, or at the start for actions 18 and 19. It is capped at
     * 100000, and clients add the partial tick to it.
     */
    private static final EntityDataAccessor<Integer> ACTION_TICK =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Sub-variant of the action. breakCapture staggers with 1 and lulls and core hits with 0.
     * Action 13 alternates 0 and 1 per draw, and in action 18 a value of 1 selects the ash
     * sequence. getOpening, getEyeIntensity and the tick durations branch on it.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Synced arena origin. While it still holds the default registered in the data setup,
     * getArenaOrigin reports the entity's own block position instead.
     */
    private static final EntityDataAccessor<BlockPos> HOME =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135038_);
    // set while the colossus lives in the ceiling of its arena
    private static final EntityDataAccessor<Boolean> RESIDENT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    // accumulated travel: the walk cycle runs off this value
    private static final EntityDataAccessor<Float> GAIT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Smoothed movement speed in 0..0.80. Each server tick eases it 24% of the way toward the
     * speed derived from this tick's travel, and getStride interpolates it for the renderer.
     */
    private static final EntityDataAccessor<Float> STRIDE =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * X offset of the descent start from the home block centre. It is recorded when the watching
     * colossus decides to drop, and descentPoint adds it to the centre.
     */
    private static final EntityDataAccessor<Float> DESCENT_X =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Z offset of the descent start, default 18. initializeCeilingHome puts the body at origin z +
     * 18.5, and descentPoint uses centre z = origin z + 0.5, so the default start matches that
     * hanging spot.
     */
    private static final EntityDataAccessor<Float> DESCENT_Z =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Opening the body had when certain actions began. setAction captures it for 6, 11, 18 and 19,
     * and beginSoothed does too, so those curves blend from the current pose instead of snapping.
     */
    private static final EntityDataAccessor<Float> OPENING_FROM =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Set every server tick from whether a target exists, and also written by tickAlert from the
     * alert stage. isEngaged and the eye glow read it.
     */
    private static final EntityDataAccessor<Boolean> AGITATED =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);
    // Saved as "Lulls"; clamped to 0..2 on load.
    private static final EntityDataAccessor<Integer> LULLED =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    // escalation level; together with the phase it tints the eyes
    // Fury 1..3, raised by core strikes; it speeds the stride and shortens
    // the wait between blooms.
    // Fury level; clamped to 1..3 on load.
    private static final EntityDataAccessor<Integer> FURY =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    // Named, notched boss bar shown to players within 72 blocks.
    private final ServerBossEvent bossBar = (ServerBossEvent) new ServerBossEvent(
            Component.m_237115_("entity.plankrealm.blossom_colossus"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10)
            .m_7003_(true);

    // Damage dealt to the core this bloom; enough of it during action 7 staggers the colossus.
    private float coreDamageThisBloom;

    // --- palette ---
    public static final int AMBER = 0xFFFFA531;
    /**
     * Colour values passed to PlankNet effects. The fury and phase announcements use EMBER_RED for
     * the harsher level and AMBER otherwise.
     */
    public static final int EMBER_RED = 0xFFFF5A1E;
    public static final int PALE = 0xFFFFE9B0;
    public static final int LULL_COLOR = 0xFFFFF2C8;
    public static final int LULL_NEEDED = 3;
    /** once this many lulls land, the blossom is soothed */
    private static final int LULLS_NEEDED = 3;

    // health fractions at which the later phases begin
    public static final float PHASE2_AT = 0.60F;
    public static final float PHASE3_AT = 0.25F;

    /** Leg state shared by the walking and climbing gaits. */
    /** Foot placement state. */
    public final ColossusFeet.State feet = new ColossusFeet.State();
    /**
     * Method-reference adapters, so that ColossusFeet can query floor heights through groundAt and
     * cast climbing rays through castSurface without holding the entity itself.
     */
    private final ColossusGround ground = this::groundAt;
    private final ColossusSurface probe = this::castSurface;

    /** Position and yaw from the previous tick, used to derive this tick's motion for the feet. */
    private double lastX, lastY, lastZ;
    /**
     * Yaw at the previous tickFeet call. It is kept separate from lastYaw, which only the client
     * smoothing uses.
     */
    private float lastYawFeet;
    // Obstacle steering: a signed yaw offset added to the heading while the
    // way ahead is blocked
    private float steer;
    /**
     * Ticks before tickHunt may start another bloom. tickHunt counts it down. It is set to 70, 100
     * or 140 by fury when the closing action 21 ends, and to 20 after a descent lands.
     */
    private int huntCooldown = 80;
    /**
     * Consecutive pull ticks with no player in view. tickBloom ends the pull once this passes 50.
     */
    private int sightLost;
    /**
     * Reset to 0 whenever a bloom begins.
     */
    private int pullTicks;
    /** The player currently being unmade, or null. */
    // The player a held capture belongs to; cleared when the capture is released.
    private UUID unmaking;
    // optional client hook for foot steps; null unless set
    /** Client-side footstep hook, called with the foot position when a leg lands off the server. */
    public static BiConsumer<BlossomColossusEntity, double[]> CLIENT_STEP;

    /**
     * The 24 hitbox parts. Index 8 is the core, which corePosition and hurtPart key on, and index
     * 23 is the large body box. Both the constructor and updateParts depend on this fixed index
     * layout.
     */
    private final ColossusPart[] parts;
    /** Per-tick pose scratch used to place the body parts. */
    private final ColossusRig.State rigState = new ColossusRig.State();
    /**
     * Pose output that ColossusRig.compute refills on every updateParts call.
     */
    private final ColossusRig.Pose rigPose = new ColossusRig.Pose();

    // --- logic ---
    private BlockPos arenaOrigin;

    // ─── State ──────────────────────────────────────────────────────────────
    /** Ticks until the next attack. */
    private int cooldown = 60;
    /**
     * Position in the attack deck. chooseAttack reads pool[attackSequence % length] and then
     * increments it, so draws cycle in deck order. It is saved and reloaded with a floor of 0.
     */
    private int attackSequence;
    // Draws of the sweep (13), so its variant alternates
    private int sweepDraws;
    // Ticks without a target; past 240 a resident walks home
    private int aloneTicks;
    /**
     * Read and cleared by finishAttack; chooseAttack sets it to 1 on two of three phase-3 draws
     * other than 16.
     */
    private int rageCombo;  // when positive, finishing an attack starts the next one at once
    /**
     * Ticks before another lull may land. A successful lull sets it to 60, and serverBossTick
     * lowers it by 1 each tick.
     */
    private int lullCooldown;
    /** The charge runs along this yaw. */
    private float lockedAttackYaw;
    /**
     * Reset to 0 on every action change.
     */
    private float corePressure;
    /** Set once the charge has hit a player. */
    private boolean chargeHit;
    /**
     * Marks that the sweep has already applied its single damage pass at tick 31. It is cleared
     * when the action changes away from 13 or the sweep finishes.
     */
    private boolean sweepHit;

    // Set once the colossus has dealt the unmaking blow to a player.
    private boolean harmedPlayer;

    /**
     * UUID of the held player, looked up again each tick through the level. releaseCapture is the
     * only place that clears it.
     */
    private UUID captive;
    /**
     * Height the held player is lifted relative to, and the Y at which leaveWoodenEcho places the
     * echo. beginUnmake uses the arena floor; tickCapture uses the victim's own Y at the grab.
     */
    private double captureFloor;
    /**
     * Parameter along the crawl loop of action 9. It only advances while sin(age × 0.035) is
     * positive, so the crawl moves in bursts with pauses between them.
     */
    private double crawlPhase;

    /**
     * Floor points planned when an attack starts and consumed by tick later. planRupture stores
     * lines × 9 points read as l × 9 + i, and planLightning stores one point per strike read by
     * strike index. Each plan clears the previous list.
     */
    private final List<Vec3> pending = new ArrayList<>();

    // --- derived pose state ---
    private float gaitPrevious;
    /**
     * Synced stride value at the start of the tick, the lower end of getStride's interpolation.
     */
    private float stridePrevious;
    // Client-side lean, turn and flinch smoothing.
    private float lagX, lagXo, lagZ, lagZo;
    /**
     * Spring velocities that move lagX and lagZ toward the lean target in clientTick.
     */
    private float velX, velZ;
    /**
     * Smoothed turn rate from the body-yaw change per client tick; turnO holds the previous tick's
     * value for interpolation.
     */
    private float turn, turnO;
    /**
     * Set to 1 when the hurt timer rises and lowered by 0.06 per client tick, so a flinch fades
     * out in about 17 ticks.
     */
    private float flinch, flinchO;
    /**
     * Body yaw at the previous clientTick, used to measure this tick's turn.
     */
    private float lastYaw;
    // game time of the last far stomp sent to players
    private long lastStomp;

    // boss state -------------------------------------------------------------
    // wake awareness thresholds
    public static final double TERRITORY = 96.0;
    /**
     * Alert at which stage 1 begins. tickAlert only drops back from stage 1 once the alert is at
     * or below 17.
     */
    public static final float STIR = 25.0F;
    /**
     * Alert at which stage 2 begins. Stage 2 is only left once the alert is at or below 40.
     */
    public static final float LISTEN = 55.0F;
    /**
     * Alert that, while watching at stage 2 with a listener present, starts the descent.
     */
    public static final float AWAKE = 100.0F;
    /** Awareness from 0 (unaware) to 100. */
    /** Alertness; 25 and 55 mark the alert stages. */
    private float alert;
    /** Alert stage: 0 calm, 1 stirred, 2 listening. */
    /** Alert stage 0..2, derived from alert. */
    private int alertStage;
    // Game time before which the colossus keeps no target.
    private long sleepUntil;
    /**
     * Source handed to the final death call at the end of tickDying; a generic source is used when
     * it is null.
     */
    private DamageSource killedBy;
    /**
     * Hurt-timer value seen at the last clientTick. A larger value means a new hit and triggers a
     * full flinch.
     */
    private int lastHurtSeen;
    // Accumulated core strikes drive the fury level.
    /** Cumulative damage dealt to the core. */
    private float coreStrikes;
    /**
     * Age tick from which the next deflect sound may play. Each sound pushes it 6 ticks ahead.
     */
    private int deflectCooldown;

    /**
     * The constructor fixes the step height and other base values, then builds the part array. The
     * order matters because the id loop needs every slot filled.
     */
    public BlossomColossusEntity(EntityType<? extends BlossomColossusEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 160;
        this.m_21530_();
        this.m_274367_(1.5F);

        // Each part gets a width, a height and a third value that is passed through to
        // ColossusPart. Slots 0–7 are the limb ends, slot 8 is the core, 9–20 are leg segments,
        // 21–22 are blades and 23 is the body box.
        this.parts = new ColossusPart[24];
        for (int i = 0; i < 6; i++) this.parts[i] = new ColossusPart(this, i, 3.1f, 5.0f, 0.8f);
        this.parts[6] = new ColossusPart(this, 6, 3.1f, 4.0f, 0.8f);
        this.parts[7] = new ColossusPart(this, 7, 3.1f, 4.0f, 0.8f);
        this.parts[8] = new ColossusPart(this, 8, 4.6f, 5.2f, 1.0f);
        for (int i = 9; i < 21; i++) this.parts[i] = new ColossusPart(this, i, 4.2f, 5.0f, 0.8f);
        this.parts[21] = new ColossusPart(this, 21, 3.8f, 5.0f, 0.8f);
        this.parts[22] = new ColossusPart(this, 22, 3.8f, 5.0f, 0.8f);
        this.parts[23] = new ColossusPart(this, 23, 10.4f, 11.35f, 0.9f);

        // Part ids are the main id + 1 + index. The id override below reapplies the same rule
        // whenever the main id changes, so parts stay contiguous with their owner.
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].m_20234_(this.m_19879_() + i + 1);
    }

    /**
     * Base attribute values. At runtime only the f_22284_ base is changed, when a finished descent
     * raises it according to the arena's recorded hunger.
     */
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
        // Body yaw is forced to the entity yaw on every call, so the body never turns on its own.
        this.f_20883_ = this.m_146908_();
        return yHeadRot;
    }
    @Override
    public void m_5618_(float yBodyRot) { super.m_5618_(this.m_146908_()); }
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        // The steps argument is clamped to at most 1 before it is passed on.
        super.m_6453_(x, y, z, yaw, pitch, Math.min(steps, 1), teleport);
    }

    @Override
    protected void m_8099_() {
        // no goals
    }

    @Override
    protected void m_8097_() {
        // Registers every synced field with its default. Phase and fury start at 1, and DESCENT_Z
        // starts at 18 to match the default hanging spot.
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
        this.f_19804_.m_135372_(DESCENT_Z, 18.0F);
        this.f_19804_.m_135372_(OPENING_FROM, 0.0F);
        this.f_19804_.m_135372_(AGITATED, false);
        this.f_19804_.m_135372_(LULLED, 0);
        this.f_19804_.m_135372_(FURY, 1);
    }

    // --- accessors ----------------------------------------------------------

    public int getPhase() { return this.f_19804_.m_135370_(PHASE); }
    public int getAction() { return this.f_19804_.m_135370_(ACTION); }
    public int getActionTick() { return this.f_19804_.m_135370_(ACTION_TICK); }
    public int getVariant() { return this.f_19804_.m_135370_(VARIANT); }
    public int getLulls() { return this.f_19804_.m_135370_(LULLED); }
    public int getFury() { return this.f_19804_.m_135370_(FURY); }
    /**
     * Actions 6 and 22 expose the core for their whole length. In the bloom (7) it is exposed only
     * from tick 44, shortly before the pull starts at tick 50.
     */
    public boolean coreExposed() {
        int a = getAction();
        return a == 6 || a == 22
                || (a == 7 && getActionTick() >= 44);
    }
    public boolean isEngaged() {
        // Surface actions are never engaged, even while agitated. Otherwise the colossus is
        // engaged when agitated or in any action other than 0.
        if (ColossusRig.surface(getAction())) return false;
        return f_19804_.m_135370_(AGITATED) || getAction() != 0;
    }

    public void setArenaOrigin(BlockPos pos) {
        // The origin is kept both in the server field and in synced HOME, so clients build the
        // same descent path and web anchor.
        this.arenaOrigin = pos.m_7949_();
        this.f_19804_.m_135381_(HOME, this.arenaOrigin);
    }

    // falls back to the current block position while no home is set
    public BlockPos getArenaOrigin() {
        // An unset HOME still holds the registered default, and that value is what switches the
        // result to the current block position.
        BlockPos home = this.f_19804_.m_135370_(HOME);
        return home.equals(BlockPos.f_121853_) ? this.m_20183_() : home;
    }

    /**
     * Blends from the gait captured at the start of this tick to the current synced gait by the
     * partial tick. The same pattern applies to stride and to the spring values below.
     */
    public float getGait(float partial) {
        return Mth.m_14179_(partial, this.gaitPrevious, this.f_19804_.m_135370_(GAIT));
    }

    public float getStride(float partial) {
        return Mth.m_14179_(partial, this.stridePrevious, this.f_19804_.m_135370_(STRIDE));
    }

    /**
     * The pitch depends only on action and tick, so the server and every client agree on it
     * without extra syncing.
     */
    public float getSurfacePitch(float partial) {
        return ColossusRig.surfacePitch(getAction(), getActionTick() + partial);
    }

    public float springLagX(float partial) { return Mth.m_14179_(partial, this.lagXo, this.lagX); }
    public float springLagZ(float partial) { return Mth.m_14179_(partial, this.lagZo, this.lagZ); }
    public float springTurn(float partial) { return Mth.m_14179_(partial, this.turnO, this.turn); }
    public float springFlinch(float partial) { return Mth.m_14179_(partial, this.flinchO, this.flinch); }

    // opening (0 to 1) from the synced action tick
    public float getOpening(float partial) {
        // Each listed action shapes its own opening from the synced tick; every other action uses
        // the shared ColossusRig default.
        float t = getActionTick() + partial;
        int a = getAction();
        // Action 11 scales the stored opening down with ColossusRig.sm of t/75, so its timescale
        // is 75 ticks.
        if (a == 11)
            return this.f_19804_.m_135370_(OPENING_FROM) * (1.0F - ColossusRig.sm(t / 75.0F));
        // Action 6 first blends from OPENING_FROM toward 1 using ColossusRig.win over ticks 0–10.
        // It then blends toward the base over the last 16 ticks of the exposure: ticks 74–90 for
        // variant 1 and 44–60 otherwise.
        if (a == 6) {
            float expose = getVariant() == 1 ? 90 : 60;
            // The base the stagger settles to is 0.96 from phase 2 on, so a late-phase core stays
            // nearly open, and 0 in phase 1.
            float base = getPhase() >= 2 ? 0.96F : 0.0F;
            float windPeak = Mth.m_14179_(ColossusRig.win(t, 0, 10), this.f_19804_.m_135370_(OPENING_FROM), 1.0F);
            return Mth.m_14179_(ColossusRig.win(t, expose - 16, expose), windPeak, base);
        }
        // Action 18 blends from the stored opening over ticks 0–20, to 0.96 for variant 1 and to
        // 0.6 otherwise.
        if (a == 18) {
            if (getVariant() == 1) return Mth.m_14179_(ColossusRig.win(t, 0, 20), this.f_19804_.m_135370_(OPENING_FROM), 0.96F);
            return Mth.m_14179_(ColossusRig.win(t, 0, 20), this.f_19804_.m_135370_(OPENING_FROM), 0.6F);
        }
        // Action 19 blends the stored opening toward closed over ticks 20–160.
        if (a == 19)
            return Mth.m_14179_(ColossusRig.win(t, 20, 160), this.f_19804_.m_135370_(OPENING_FROM), 0.0F);
        return ColossusRig.defaultOpening(a, t, getPhase(), this.f_19797_ + partial);
    }

    // eye glow intensity, 0 (dark) to 1 (full)
    public float getEyeIntensity(float partial) {
        // The order of the checks matters. The finales and the stagger come first, then the
        // phase-2 override, and only after that actions 10 and 1 and the wind-up glow.
        float t = getActionTick() + partial;
        int a = getAction();
        if (a == 11) {
            float bloom = ColossusRig.sm(t / 75.0F);
            return Mth.m_14179_(bloom, getPhase() >= 2 ? 1.0F : 0.4F, 0.3F);
        }
        if (a == 18) {
            if (getVariant() == 1) return 1.0F;
            float window = Math.max(0, 1.0F - ColossusRig.win(t, 60, 150));
            // After tick 100 the glow flickers in 3-tick halves. At t = 101, 101 % 6 = 5 gives
            // full strength; at t = 102, 102 % 6 = 0 gives half.
            float gasp = t > 100f && ((int) t % 6) < 3 ? 0.5F : 1.0F;
            return window * gasp;
        }
        if (a == 19)
            return Mth.m_14179_(ColossusRig.win(t, 0, 200), 1.0F, 0.12F);
        if (a == 6)
            return 0.3F + 0.25F * Mth.m_14031_(t * 0.9F);
        // From phase 2, any action not handled above glows fully, except ceiling actions and the
        // descent (1), which fall through to their own values.
        if (getPhase() >= 2 && !ColossusRig.ceiling(a) && a != 1)
            return 1.0F;
        if (a == 10) return 0.35F + ColossusRig.sm(t / 120.0F) * 0.5F;
        if (a == 1) return 0.7F + ColossusRig.sm(t / 300.0F) * 0.3F;
        float windup = 0;
        // Only actions 3 and 2 add a wind-up term, each with its own tick window passed to
        // ColossusRig.bell.
        if (a == 3) windup = ColossusRig.bell(t, 20, 40, 52, 60);
        else if (a == 2) windup = ColossusRig.bell(t, 10, 20, 28, 34);
        if (ColossusRig.ceiling(a)) return 0.3F;
        // Ceiling actions were already given a fixed 0.3 above. Otherwise the base is 0.82 when
        // agitated and 0.4 when calm, plus 0.18 × windup, capped at 1.
        return Math.min(1.0F, (f_19804_.m_135370_(AGITATED) ? 0.82F : 0.4F) + windup * 0.18F);
    }

    // eye colour multiplier; warmer with higher phase or fury
    public float[] getEyeTint() {
        // Action 19 always uses its own soft tint. Otherwise the higher of phase and fury picks
        // the tint, so fury 3 in phase 1 already gives the hottest eyes.
        if (getAction() == 19) return new float[]{1.0F, 0.95F, 0.80F};
        int f = Math.max(getPhase(), getFury());
        if (f >= 3) return new float[]{1.0F, 0.55F, 0.32F};
        if (f == 2) return new float[]{1.0F, 0.85F, 0.62F};
        return new float[]{1.0F, 1.0F, 1.0F};
    }

    public float getWebStrength(float partial) {
        float t = getActionTick() + partial;
        int a = getAction();
        // During the descent the strand fades in around tick 72 and out around tick 300, at most
        // 0.42.
        if (a == 1) {
            return 0.42F * ColossusRig.sm((t - 72f) / 40f)
                    * (1.0F - ColossusRig.sm((t - 300f) / 30f));
        }
        // On the climb back it fades in around tick 20 and out around tick 248.
        if (a == 11)
            return 0.42F * ColossusRig.sm((t - 20f) / 30f)
                    * (1.0F - ColossusRig.sm((t - 248f) / 30f));
        // Hanging (8) shows a faint constant strand and watching (10) a stronger one; every other
        // action has none.
        if (a == 8) return 0.28F;
        if (a == 10) return 0.45F;
        return 0.0F;
    }

    // fixed ceiling point the web hangs from
    public Vec3 getWebAnchor() {
        BlockPos home = this.getArenaOrigin();
        // Fixed point at absolute height 194.1, 43.5 blocks toward −Z from the home centre.
        // descentPoint uses the same hz − 43.5 and the same ceiling height of 194.
        return new Vec3(home.m_123341_() + 0.5D, 194.1D, home.m_123343_() - 43.5D);
    }

    public Vec3 getWebAttachment(float partial) {
        // A fixed model-space point on the back, rotated by the surface pitch and the yaw through
        // transformModelPoint.
        return transformModelPoint(0.0D, 12.8D, 6.5D, getSurfacePitch(partial));
    }

    public Vec3 corePosition() {
        // Offsets part 8 upward by 2.6, the amount updateParts subtracts when it places that part.
        return this.parts[8].m_20182_().m_82520_(0.0D, 2.6D, 0.0D);
    }

    public void initializeCeilingHome(BlockPos floor) {
        // The origin is stored before the body is placed, because the position is derived from the
        // floor block: x + 0.5, absolute y 194, z + 18.5.
        setArenaOrigin(floor);
        this.f_19804_.m_135381_(RESIDENT, true);
        setAction(8);
        // Yaw 0 is set here, while walkHome and the climb finish facing 180.
        this.m_7678_(floor.m_123341_() + 0.5D, 194.0D, floor.m_123343_() + 18.5D, 0.0F, 0.0F);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    // --- multipart ----------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        // Opting in as multipart makes the parts array below count for hit detection alongside the
        // main body.
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return this.parts;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // Parts stays null until the constructor has filled the array, so this check covers any id
        // assignment that happens before that.
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i].m_20234_(id + i + 1);
            }
        }
    }

    // --- tick ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        // Previous gait and stride are captured before the server writes the new values, so the
        // client getters interpolate from last tick's value to this tick's.
        this.gaitPrevious = this.f_19804_.m_135370_(GAIT);
        this.stridePrevious = this.f_19804_.m_135370_(STRIDE);

        // Both flags are forced before the inherited tick on every tick, so a value cleared
        // elsewhere, such as at the end of the descent, only lasts until the next tick.
        this.m_20242_(true);
        this.f_19794_ = true;
        super.m_8119_();

        // Boss logic runs only on the server and only while alive; the movement-driven gait and
        // stride are derived after it.
        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            serverBossTick((ServerLevel) this.m_9236_());
            this.f_19804_.m_135381_(AGITATED, this.m_5448_() != null);
            // gait advances with the distance actually travelled this tick
            double moved = this.m_20182_().m_82546_(new Vec3(this.f_19854_, this.f_19855_, this.f_19856_)).m_82553_();
            // Speed is distance moved this tick × 5, clamped to 0..0.80. A 0.095-block step gives
            // 0.475.
            float speed = (float) Mth.m_14008_(moved * 5.0D, 0.0D, 0.80D);
            // Gait grows by 1.6 per block travelled, so the walk cycle stays locked to real
            // distance: 0.095 blocks adds 0.152.
            float gait = this.f_19804_.m_135370_(GAIT) + (float) moved * 1.6F;
            this.f_19804_.m_135381_(GAIT, gait);
            this.f_19804_.m_135381_(STRIDE, Mth.m_14179_(0.24F, this.f_19804_.m_135370_(STRIDE), speed));
        }

        // Body yaw and its previous value are pinned to the yaw so no body-turn interpolation lags
        // behind.
        this.f_20883_ = this.m_146908_();
        this.f_20884_ = this.f_19859_;

        // Feet are solved before parts are placed, because updateParts reads foot positions
        // through fillRigState. Both run on server and client.
        this.tickFeet();
        this.updateParts();
        if (this.m_9236_().f_46443_) this.clientTick();
    }

    // step sound, throttled far stomp for distant players, dust and a shockwave
    private void footfall(ServerLevel sl, double x, double y, double z) {
        // Each landed foot plays the step sound locally with a pitch between 0.78 and 0.92.
        sl.m_6263_(null, x, y, z, ModSounds.COLOSSUS_STEP.get(), SoundSource.HOSTILE,
                3.2F, 0.78F + this.f_19796_.m_188501_() * 0.14F);
        // Far stomps are throttled to one per 9 ticks for the whole colossus, however many legs
        // land in that time.
        long now = sl.m_46467_();
        if (now - lastStomp >= 9) {
            lastStomp = now;
            for (ServerPlayer p : sl.m_6907_()) {
                double dx = x - p.m_20185_(), dy = y - p.m_20186_(), dz = z - p.m_20189_();
                double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Players under 18 blocks away already hear the normal step; beyond 150 blocks
                // nothing is sent.
                if (d < 18.0 || d > 150.0 || p.m_5833_()) continue;
                // louder the closer; played at most 12 blocks from the player in the step's direction
                double g = 1.0 - d / 150.0;
                double q = Math.min(d, 12.0) / d;
                p.f_8906_.m_9829_(new ClientboundSoundPacket(
                        BuiltInRegistries.f_256894_.m_263177_(ModSounds.COLOSSUS_STOMP_FAR.get()),
                        SoundSource.HOSTILE,
                        p.m_20185_() + dx * q, p.m_20188_() + dy * q, p.m_20189_() + dz * q,
                        (float) (0.25 + 0.9 * g * g), (float) (0.72 + 0.2 * g) + this.f_19796_.m_188501_() * 0.06f,
                        this.f_19796_.m_188505_()));
            }
        }
        // Dust spreads flat around the foot, then particles of the block under the foot if it is
        // not air, then splinters.
        sl.m_8767_(ModParticles.DUST.get(),
                x, y + 0.2, z, 10, 1.1, 0.05, 1.1, 0.04);
        BlockState under = sl.m_8055_(BlockPos.m_274561_(x, y - 0.5, z));
        if (!under.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, under),
                    x, y + 0.1, z, 18, 0.9, 0.05, 0.9, 0.12);
        }
        sl.m_8767_(ModParticles.SPLINTER.get(),
                x, y + 0.3, z, 4, 0.7, 0.1, 0.7, 0.12);
        // The ground shockwave is sent to players within 64 blocks of the foot.
        PlankNet.near(sl, x, y, z, 64.0, PlankNet.shockwave(x, y + 0.05, z,
                3.2F, 14, 0x60E8DDC5));
    }

    public boolean restsOnCeiling() {
        // Resting needs all three conditions: resident, hanging or crawling, and alert stage 0.
        int action = getAction();
        return f_19804_.m_135370_(RESIDENT)
                && (action == 8 || action == 9)
                && this.alertStage == 0;
    }

    // ────────────────────────────────────────────────────────────────────────
    //  SERVER LOGIC
    // ────────────────────────────────────────────────────────────────────────

    private void serverBossTick(ServerLevel level) {
        // If no origin was set or loaded, the position on the first server tick becomes the arena.
        if (arenaOrigin == null) setArenaOrigin(m_20183_());
        // A resident whose nest no longer counts it as current removes itself
        if (f_19804_.m_135370_(RESIDENT) && f_19797_ % 40 == 7 && !ColossusNests.isCurrent(level, this)) {
            // The check runs once every 40 ticks, offset to tick 7, so a stale resident removes
            // itself within two seconds.
            m_146870_(); return;
        }

        int action = getAction();
        int t = getActionTick();
        // The lull cooldown runs down on every server tick, whatever the action.
        if (lullCooldown > 0) lullCooldown--;
        tickBossBar(level, action);
        // The finales advance their tick here because their branches return before the shared
        // increment at the end.
        if (action == 18 || action == 19) f_19804_.m_135381_(ACTION_TICK, Math.min(t + 1, 100000));

        // Order of dispatch: finales first so nothing interrupts them, then the ceiling branch for
        // residents on the surface, then peaceful handling, then the ground actions.
        if (action == 18) { tickDying(level, t); return; }
        if (action == 19) { tickSoothed(level, t); return; }
        if (f_19804_.m_135370_(RESIDENT) && ColossusRig.surface(action)) { tickCeiling(level); return; }
        // On peaceful: let go of any captive, drop the target and walk home.
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            releaseCapture();
            m_6710_(null);
            // Peaceful handling does not restart the walk home while action 11 is running.
            if (action != 11) walkHome(level);
            return;
        }

        // Retargeting runs before the switch so the hunt and bloom see this tick's target.
        retarget(level);
        action = getAction();
        t = getActionTick();

        // Counts ticks without a target; the hunt sends a resident home once this passes 240.
        aloneTicks = m_5448_() == null ? aloneTicks + 1 : 0;

        // Only 6, 7, 21 and 22 have their own branch here. Any other action id is reset to 0 and
        // handled by the hunt.
        switch (action) {
            case 6 -> {
                stopMotion();
                // While staggered, petals and sparks mark the open core every 5 and 8 ticks.
                if (t % 5 == 0)
                    level.m_8767_(ModParticles.PETAL.get(),
                        corePosition().f_82479_, corePosition().f_82480_ + 1.0, corePosition().f_82481_,
                        3, 2.0, 0.6, 2.0, 0.04);
                if (t % 8 == 0)
                    level.m_8767_(ModParticles.CORE_SPARK.get(),
                        corePosition().f_82479_, corePosition().f_82480_, corePosition().f_82481_,
                        6, 1.0, 1.0, 1.0, 0.08);
                // The stagger's length depends on its variant, and it always ends in the closing
                // action 21.
                if (t >= ColossusRig.duration(6, 1, getVariant())) setAction(21);
            }
            case 7 -> tickBloom(level, t);
            case 21 -> {
                stopMotion();
                // The closing sound plays at tick 2 of action 21.
                if (t == 2) m_5496_(ModSounds.COLOSSUS_PETAL_CLOSE.get(), 5.0f, 0.7f);
                // When closing ends the colossus returns to the hunt, and the next bloom waits 70,
                // 100 or 140 ticks for fury 3, 2 or 1.
                if (t >= ColossusRig.duration(21, 1, 0)) {
                    setAction(0);
                    // Cooldown before the next bloom shortens with fury
                    huntCooldown = getFury() >= 3 ? 70 : getFury() == 2 ? 100 : 140;
                }
            }
            case 22 -> tickUnmake(level, t);
            default -> {
                if (action != 0) setAction(0);
                tickHunt(level);
            }
        }
        // The tick only advances if the action is unchanged. A new action set this tick therefore
        // runs its own tick 0 on the next server tick.
        if (getAction() == action) f_19804_.m_135381_(ACTION_TICK, Math.min(t + 1, 100000));
    }

    // The boss bar: shown while the colossus has a target, is in a finale,
    // has taken core damage this bloom or is hurt; hidden on the surface
    // and in action 11.
    private void tickBossBar(ServerLevel level, int action) {
        // Bar progress is the health fraction, clamped to 0..1.
        bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0f, 1f));
        int f = getFury();
        // Bar colour follows fury: white at 1, yellow at 2, red at 3.
        bossBar.m_6451_(f >= 3 ? BossEvent.BossBarColor.RED
            : f == 2 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.WHITE);
        // Progress, colour and visibility are worked out every tick; the player list is updated
        // only every 10th.
        boolean show = !ColossusRig.surface(action) && action != 11
            && (m_5448_() != null || ColossusRig.finale(action)
            || coreDamageThisBloom > 0f || m_21223_() < m_21233_());
        if (f_19797_ % 10 != 0) return;
        // Players inside the 72-block inflated box are added when the bar should show and removed
        // otherwise. A second pass also drops anyone in another level or beyond 96 blocks.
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
        // Whenever this callback runs for a player, that player is also taken off the boss bar.
        super.m_6452_(p);
        bossBar.m_6539_(p);
    }

    private void updateFury(ServerLevel level) {
        // Fury is set from cumulative core damage: 60 or more gives 2, 140 or more gives 3. Capped
        // hits of 36 during a stagger reach fury 2 after two hits.
        int want = coreStrikes >= 140f ? 3 : coreStrikes >= 60f ? 2 : 1;
        // Fury is never lowered here; it returns to 1 only when the colossus climbs home or is
        // soothed.
        if (want <= getFury()) return;
        f_19804_.m_135381_(FURY, want);
        m_5496_(ModSounds.COLOSSUS_FURY.get(), 7.0f, want == 3 ? 1.05f : 0.92f);
        // Announcement effects are centred on the body's own Y, sent to players within 128 blocks,
        // with a text message to those within 64.
        double floor = m_20186_() + 0.1;
        PlankNet.near(level, m_20185_(), floor, m_20189_(), 128,
            PlankNet.shockwave(m_20185_(), floor, m_20189_(), 26f, 30,
                want == 3 ? EMBER_RED : AMBER));
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.flash(want == 3 ? EMBER_RED : AMBER, 14, 0.35f));
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.shake(0.6f, 40));
        for (Player p : playersWithin(level, 64))
            p.m_5661_(Component.m_237115_("message.plankrealm.fury." + want), true);
    }

///  THE HUNT
    // The colossus turns toward its prey at a limited yaw rate and walks
    // faster the more squarely it faces it. When the bloom cooldown is over
    // and the prey is close, seen and ahead, it begins a bloom.

    private void tickHunt(ServerLevel level) {
        // The bloom cooldown only runs down while the hunt is active.
        if (huntCooldown > 0) huntCooldown--;

        // Only players are hunted; a non-player target counts as no prey.
        Player prey = m_5448_() instanceof Player p ? p : null;
        if (prey == null) {
            // A resident goes home once it has been alone long enough or
            // while it is drowsy; otherwise it stands still.
            boolean drowsy = level.m_46467_() < sleepUntil;
            // The inner if has no braces: a non-resident with no prey always falls through to
            // standing still.
            if (aloneTicks > 240 || drowsy)
                if (f_19804_.m_135370_(RESIDENT)) { walkHome(level); return; }
            stopMotion();
            return;
        }

        // The yaw formula uses atan2(dz, dx) minus 90°. Prey due +Z gives atan2(1, 0) = 90°, so
        // yaw 0, and forward (−sin 0, 0, cos 0) = +Z.
        double dx = prey.m_20185_() - m_20185_(), dz = prey.m_20189_() - m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Yaw convention: forward is (-sin(yaw), 0, cos(yaw)). Solve for yaw.
        float want = (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI) - 90.0f;
        boolean sees = canSeeFromCore(prey);

        // Bloom trigger: in range, seen, and nearly straight ahead
        float direct = Mth.m_14177_(want - m_146908_());
        // A bloom needs all four: within 30 blocks, seen from the core, cooldown 0 and within 35°
        // of straight ahead. It also clears any steering offset.
        if (dist < 30.0 && sees && huntCooldown == 0 && Math.abs(direct) < 35.0f) {
            steer = 0.0f; beginBloom(level); return;
        }

        // Steering re-plans every 10 ticks
        if (f_19797_ % 10 == 0)
            steer = dist < 14.0 ? 0.0f : steerAround(want);
        // The heading aims at the prey plus the current obstacle-steering offset, which is
        // re-planned every 10 ticks and zero within 14 blocks.
        float diff = Mth.m_14177_(want + steer - m_146908_());
        // Turning is limited to 0.9° a tick, so a 90° turn takes 100 ticks.
        float turn = Mth.m_14036_(diff, -0.9f, 0.9f);
        m_146922_(m_146908_() + turn);
        f_20883_ = f_20885_ = m_146908_();

        // Closing speed scales with fury
        double furyK = getFury() >= 3 ? 1.45 : getFury() == 2 ? 1.22 : 1.0;
        // Speed bands: over 40 blocks 0.095, over 20 0.080, over 12 0.045, otherwise 0, so the
        // colossus stops inside 12 blocks.
        double speed = dist > 40 ? 0.095 : dist > 20 ? 0.080 : dist > 12 ? 0.045 : 0.0;
        speed *= furyK;
        // Speed is scaled by the cosine of the remaining turn. At fury 2 and 30 blocks, 0.08 ×
        // 1.22 = 0.0976, and 60° off-heading halves that to 0.0488.
        speed *= Mth.m_14008_(Math.cos(Math.toRadians(diff)), 0, 1); // wide turns crawl
        walk(speed);

        if (f_19797_ % 100 == 0)
            m_5496_(ModSounds.COLOSSUS_CHITTER.get(), 3.5f, 0.55f + f_19796_.m_188501_() * 0.1f);
        if (f_19797_ % 140 == 30)
            m_5496_(ModSounds.COLOSSUS_DRONE.get(), 4.0f, 0.9f + f_19796_.m_188501_() * 0.08f);
        // The heartbeat is played at the prey's block every 40 ticks within 48 blocks. At 24
        // blocks, volume = 1.4 − 0.5 = 0.9 and pitch = 0.9 + 0.5 × 0.3 = 1.05.
        if (f_19797_ % 40 == 0 && prey instanceof ServerPlayer sp && dist < 48) {
            level.m_5594_(null, sp.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE,
                (float) Mth.m_14008_(1.4 - dist / 48.0, 0.2, 1.0),
                0.9f + (float) (1.0 - dist / 48.0) * 0.3f);
        }
    }

    // Picks a yaw offset: if the current heading is blocked, the first clear
    // offset from a fixed fan; once the direct line is clear again, none.
    private float steerAround(float want) {
        // When the current heading, including its offset, is blocked, the fan is tried in order
        // and the first clear offset wins, positive before negative. If every offset is blocked,
        // the old offset is kept.
        if (blocked(want + steer, 1)) {
            for (float o : new float[]{0f, 30f, -30f, 55f, -55f, 85f, -85f, 120f, -120f})
                if (!blocked(want + o, 1)) return o;
            return steer;
        }
        // While an offset is in use, it is dropped only once the direct line is clear at reach 2,
        // which samples out to 24 blocks, so the colossus does not flip back too early.
        return Math.abs(steer) > 1.0f && !blocked(want, 2) ? 0.0f : steer;
    }

    // Probes a three-wide strip ahead at the given yaw; ground more than
    // 6.5 blocks above the body counts as a blocker.
    private boolean blocked(float yawDeg, int reach) {
        // Uses the same forward convention as walk; (sx, sz) is the perpendicular giving the three
        // lanes.
        double a = Math.toRadians(yawDeg);
        double dx = -Math.sin(a), dz = Math.cos(a);
        double sx = -dz, sz = dx;
        // With reach 1, samples sit 4, 8 and 12 blocks ahead, each at −3, 0 and +3 blocks to the
        // side: nine groundAt probes.
        for (int k = 1; k <= 3 * reach; k++) for (int w = -1; w <= 1; w++) {
            double d = 4.0 * k;
            double x = m_20185_() + dx * d + sx * w * 3.0;
            double z = m_20189_() + dz * d + sz * w * 3.0;
            // The probe searches from the body's Y, so only rises above +6.5 block the way;
            // groundAt cannot report anything higher than +14.
            if (groundAt(x, z, (float) m_20186_()) > m_20186_() + 6.5) return true;
        }
        return false;
    }

    // Moves forward along the yaw; the height eases toward the feet's
    // planted height by at most 0.08 per tick.
    private void walk(double speed) {
        // Moves by setting the position directly and zeroing velocity each step, rather than
        // through physics.
        double a = Math.toRadians(m_146908_());
        double vx = -Math.sin(a) * speed, vz = Math.cos(a) * speed;
        double goalY = ColossusFeet.plantedHeight(feet, m_20186_());
        // Height eases 6% of the gap to the feet's planted height, clamped to ±0.08 a tick. A
        // 2-block gap gives 0.12, clamped to 0.08.
        double ny = m_20186_() + Mth.m_14008_((goalY - m_20186_()) * 0.06, -0.08, 0.08);
        m_6034_(m_20185_() + vx, ny, m_20189_() + vz);
        m_20256_(Vec3.f_82478_);
    }

    // Walks to the descent point; once there, turns to face yaw 180, snaps
    // onto the point and begins the return.
    private void walkHome(ServerLevel level) {
        // The end of the descent path (tick 320) is where the climb back starts, so the colossus
        // walks there first.
        Vec3 foot = descentPoint(320f);
        double dx = foot.f_82479_ - m_20185_(), dz = foot.f_82481_ - m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.2) {
            // Once within 1.2 blocks it stops and turns toward yaw 180. Only when within 1.5° of
            // that does it snap onto the point and begin the return.
            m_146922_(Mth.m_14148_(m_146908_(), 180f, 1f));
            f_20883_ = f_20885_ = m_146908_();
            stopMotion();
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
        // Walking home is capped at 0.06 and slows within 3 blocks: at 2 blocks, min(0.06, 0.04) =
        // 0.04, then scaled by the turn cosine.
        walk(Math.min(0.060, dist * 0.02) * Mth.m_14008_(Math.cos(Math.toRadians(diff)), 0, 1));
    }

    // Line of sight: one ray from the core to the eye, ignoring fluids
    private boolean canSeeFromCore(Player p) {
        Vec3 from = corePosition();
        Vec3 to = p.m_146892_();
        // The ray stops at block collision shapes and ignores fluids, with the colossus itself as
        // the context entity.
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(from, to,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A ray that stops within 1 block of the eye, measured by squared distance under 1, still
        // counts as a clear view.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(to) < 1.0;
    }

///  THE PULL
    private void beginBloom(ServerLevel level) {
        // setAction zeroes the tick and, since this is action 7, leaves any old capture alone; the
        // per-bloom counters are cleared next.
        setAction(7);
        pullTicks = 0;
        sightLost = 0;
        // Core damage restarts at 0 for each bloom, so the 36-damage stagger threshold in hurtCore
        // applies to each bloom separately.
        coreDamageThisBloom = 0f;
        for (Player p : playersWithin(level, 64))
            if (p instanceof ServerPlayer sp)
                unlockLore(sp, "bloom");
        m_5496_(ModSounds.COLOSSUS_BLOOM.get(), 6.0f, 1.0f);
        double floor = m_20186_() + 0.05;
        // A floor ring marks the bloom for players within 128 blocks.
        PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128,
            PlankNet.ring(m_20185_(), floor, m_20189_(), 30f, 26f, 70, PALE));
        // Everyone within 40 blocks gets the warning
        for (Player p : playersWithin(level, 40))
            if (p instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.bloom_warning"), true);
                // Warned players also get realm state 2; the pull's end sends state 1 to players
                // within 64 blocks.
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
            // While blooming the colossus keeps turning toward the prey with a step of 0.35.
            m_146922_(Mth.m_14148_(m_146908_(), want, 0.35f));
            f_20883_ = f_20885_ = m_146908_();
        }
        Vec3 core = corePosition();

        // The charge: the first 50 ticks
        if (t < 50 && t % 4 == 0)
            level.m_8767_(ModParticles.GLOW_MOTE.get(),
                core.f_82479_, core.f_82480_, core.f_82481_, 6, 2.5, 2.5, 2.5, 0.02);
        // Tick 42 gives the flash and shake just before the core is exposed at 44 and the pull
        // starts at 50.
        if (t == 42) {
            m_5496_(ModSounds.COLOSSUS_CAPTURE.get(), 6.0f, 0.85f);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                PlankNet.flash(PALE, 10, 0.22f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                PlankNet.shake(0.25f, 30));
        }
        // Nothing is pulled during the 50-tick charge.
        if (t < 50) return;

///  THE DRAG
        // Every visible player within 34 blocks is pulled toward the core.
        boolean anyone = false;
        for (Player victim : playersWithin(level, 34.0)) {
            // Only players the core can see are pulled or counted as seen; hiding behind cover
            // keeps a player out of the drag.
            if (!canSeeFromCore(victim)) continue;
            anyone = true;
            // Pull vector runs from the victim's mid-height to the core.
            Vec3 to = core.m_82546_(victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0));
            double d = to.m_82553_();
            // Reaching within 6 blocks of the core starts the unmake at once and returns, skipping
            // the rest of this tick's victims and the end-of-pull check.
            if (d < 6.0) {
                beginUnmake(level, victim);
                return;
            }
            // Pull strength grows over the bloom and is stronger up close
            double grow = ColossusRig.win(t, 50f, 120f);
            // The proximity factor is clamped to 0.45..1.15: at 34 blocks it would be 0.35 and
            // becomes 0.45; at 6 blocks it is 1.174 and becomes 1.15.
            double near = Mth.m_14008_(1.35 - d / 34.0, 0.45, 1.15);
            // Pull step k runs from 0.06 to 0.17 as the bloom grows, times the proximity factor:
            // fully grown and close gives 0.17 × 1.15 = 0.1955.
            double k = (0.060 + 0.110 * grow) * near;
            Vec3 dir = to.m_82541_();
            // Blend with the victim's momentum, damp the fall and add lift
            Vec3 old = victim.m_20184_();
            // Lift runs from 0.085 to 0.135 as the bloom grows.
            double lift = 0.085 + 0.050 * grow;
            double vx = old.f_82479_ * 0.82 + dir.f_82479_ * k;
            double vz = old.f_82481_ * 0.82 + dir.f_82481_ * k;
            // Downward momentum contributes no less than −0.10, the vertical pull is weighted
            // 1.4×, and the lift is added on top.
            double vy = Math.max(old.f_82480_ * 0.75, -0.10) + dir.f_82480_ * k * 1.4 + lift;
            // Vertical speed is clamped to −0.25..0.55, and the total speed is then capped at
            // 1.10.
            Vec3 v = new Vec3(vx, Mth.m_14008_(vy, -0.25, 0.55), vz);
            if (v.m_82553_() > 1.10) v = v.m_82541_().m_82490_(1.10);
            victim.m_20256_(v);
            victim.f_19864_ = true;
            victim.f_19789_ = 0f;
            victim.m_6853_(false);
            // Lift a grounded victim off the floor
            if (victim.m_20096_() || (old.f_82480_ < 0.02 && victim.m_20186_() - victim.m_146904_() < 0.2))
                victim.m_6034_(victim.m_20185_(), victim.m_20186_() + 0.25 * grow + 0.05, victim.m_20189_());

            // The pull sound rises in pitch as the bloom grows, every 24 ticks.
            if (t % 24 == 0)
                level.m_5594_(null, victim.m_20183_(), ModSounds.COLOSSUS_PULL.get(),
                    SoundSource.HOSTILE, 1.6f, 0.85f + (float) grow * 0.3f);
            // The tether is refreshed every 20 ticks, each time lasting 24.
            if (victim instanceof ServerPlayer sp) {
                // Refresh the tether from the colossus to the victim
                if (t % 20 == 0)
                    PlankNet.to(sp, PlankNet.tether(m_19879_(), sp.m_19879_(), 24));
            }
            // Wisps along the line from the victim's eyes to the core
            if (t % 2 == 0) {
                // Every 2 ticks, six wisps are placed at random points on the line from the
                // victim's eyes to the core.
                Vec3 e = victim.m_146892_();
                for (int i = 0; i < 6; i++) {
                    Vec3 q = e.m_165921_(core, f_19796_.m_188500_());
                    level.m_8767_(ModParticles.WISP.get(),
                        q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.15, 0.15, 0.15, 0.0);
                }
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50705_.m_49966_()),
                    e.f_82479_, e.f_82480_ - 0.4, e.f_82481_, 2, 0.3, 0.5, 0.3, 0.02);
            }
            // The heartbeat pitch rises from 1.0 toward 1.6 over ticks 50–300.
            if (t % 16 == 0)
                level.m_5594_(null, victim.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE,
                    1.4f, 1.0f + ColossusRig.win(t, 50f, 300f) * 0.6f);
        }

        // Losing sight of everyone for more than 50 ticks ends the pull
        sightLost = anyone ? 0 : sightLost + 1;
        // The drone plays every 30 ticks, with pitch rising over the same window.
        if (t % 30 == 0)
            m_5496_(ModSounds.COLOSSUS_DRONE.get(), 5.0f,
                1.1f + ColossusRig.win(t, 50f, 300f) * 0.3f);

        // The pull ends after more than 50 unseen ticks or when the bloom's duration runs out; the
        // closing action 21 follows.
        if (sightLost > 50 || t >= ColossusRig.duration(7, 1, 0)) {
            setAction(21);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.tether(-1, -1, 1)); // fade
            for (ServerPlayer sp : level.m_45976_(ServerPlayer.class,
                    m_20191_().m_82400_(64)))
                PlankNet.to(sp, PlankNet.realmState(1));
        }
    }

    private void beginUnmake(ServerLevel level, Player victim) {
        // setAction runs first: leaving action 7 releases any previous captive, and only then is
        // the new captive recorded.
        setAction(22);
        // unmaking is separate from captive; tickUnmake follows this UUID and clears it on every
        // exit path.
        unmaking = victim.m_20148_();
        // The captive is recorded here so the unmake and releaseCapture can find the same player
        // again; the floor is the arena's, since the pull has lifted the victim by now.
        captive = victim.m_20148_();
        captureFloor = getArenaOrigin().m_123342_();
        m_5496_(ModSounds.COLOSSUS_UNMAKE.get(), 7.0f, 1.0f);
        // The flash, shake and a 70-tick tether go to the victim only.
        if (victim instanceof ServerPlayer sp) {
            PlankNet.to(sp, PlankNet.flash(0xFFFFF2D8, 16, 0.55f));
            PlankNet.to(sp, PlankNet.shake(0.7f, 60));
            PlankNet.to(sp, PlankNet.tether(m_19879_(), sp.m_19879_(), 70));
        }
    }

    /**
     * Holds the captured player under the core while the effects build up, unmakes them at
     * tick 56 and ends the capture once the action has run its course or the victim is lost.
     */
    private void tickUnmake(ServerLevel level, int t) {
        stopMotion();
        // The victim is looked up by UUID every tick and may be gone. Any failed check falls to
        // the release at the bottom.
        Player victim = unmaking == null ? null : level.m_46003_(unmaking);
        if (victim != null && victim.m_6084_() && !victim.m_7500_() && !victim.m_5833_()) {
            Vec3 core = corePosition();
            // The victim is held 1.2 blocks below the core; velocity is set to 25% of the gap each
            // tick.
            Vec3 hold = core.m_82520_(0.0, -1.2, 0.0);
            Vec3 pull = hold.m_82546_(victim.m_20182_());
            victim.m_20256_(pull.m_82490_(0.25));
            victim.f_19864_ = true;
            victim.f_19789_ = 0.0F;
            // The effect is reapplied every tick with a 10-tick duration, so it lapses about half
            // a second after the hold ends.
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 6, false, false));
            Vec3 chest = victim.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // Progress is ColossusRig.win over ticks 10–56 and scales the particle counts: at
            // progress 1, 13 block particles and 7 splinters a tick.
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
            // Creaks at ticks 20 and 38 rise in pitch with the tick: 0.8 and 0.98.
            if (t == 20 || t == 38) {
                m_5496_(ModSounds.CREAK.get(), 5.0F, 0.6F + t * 0.01F);
            }
            // harmedPlayer is set before the blow, so it is recorded even if the hit is refused.
            if (t == 56) {
                harmedPlayer = true;
                victim.m_6469_(unmadeSource(), Float.MAX_VALUE);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), chest.f_82479_,
                        chest.f_82480_, chest.f_82481_, 140, 0.6, 1.0, 0.6, 0.45);
                level.m_8767_(ModParticles.SPLINTER.get(), chest.f_82479_, chest.f_82480_, chest.f_82481_, 60,
                        0.5, 0.9, 0.5, 0.5);
                PlankNet.near(level, chest.f_82479_, chest.f_82480_, chest.f_82481_, 96.0,
                        PlankNet.shockwave(m_20185_(), m_20186_() + 0.1, m_20189_(), 18.0F, 24, PALE));
                // The echo is only left if the blow actually killed the victim.
                if (!victim.m_6084_()) {
                    leaveWoodenEcho(level, victim);
                }
            }
            // When the action's duration is reached the hold ends: unmaking and the capture are
            // cleared, then action 21 closes the core.
            if (t >= ColossusRig.duration(22, 1, 0)) {
                unmaking = null;
                releaseCapture();
                setAction(21);
            }
            return;
        }
        // Lost, dead or no longer eligible victims end the unmake at once in the same way as a
        // full run.
        unmaking = null;
        releaseCapture();
        setAction(21);
    }

    /** The "plankrealm:unmade" damage source, or a plain mob attack if that type is not registered. */
    private DamageSource unmadeSource() {
        // Looks up the data-driven damage type by key. When the key is absent, the plain mob
        // attack from the built-in sources is used instead.
        Registry<DamageType> reg = m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_,
                new ResourceLocation("plankrealm", "unmade"));
        return reg.m_203636_(key).map(h -> new DamageSource(h, this))
                .orElseGet(() -> m_269291_().m_269104_(this, this));
    }

    /**
     * Height of the floor under (x, z), searched from 12 blocks above 'near' down to 24 below
     * it; returns 'near' when no floor is found.
     */
    public float groundAt(double x, double z, float near) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Worked case: near = 70.3 gives top 82 and bottom 46, so the search covers 37 blocks.
        int top = Mth.m_14143_(near) + 12;
        int bottom = Mth.m_14143_(near) - 24;
        // Only the block column containing (x, z) is examined, with no interpolation between
        // neighbours.
        int x0 = Mth.m_14107_(x), z0 = Mth.m_14107_(z);
        // Examine the column from the top down and take the first solid block with open air
        // directly above.
        if (footing(p.m_122178_(x0, top + 1, z0))) return top + 2.0f; // solid above the search range: stand on its top
        // airAbove starts true, so the topmost block can count when the block above it is not
        // footing.
        boolean airAbove = true;
        for (int y = top; y >= bottom; y--) {
            p.m_122178_(x0, y, z0);
            boolean solid = footing(p);
            // A footing block counts only when the block above it is not footing; the result is
            // the top face, y + 1.
            if (solid && airAbove) {
                return y + 1.0f;
            }
            // Non-footing blocks such as thin shapes count as open space for the next block down.
            airAbove = !solid;
        }
        // With no floor in the 37-block window, the caller's height is returned, so feet stay
        // level.
        return near;
    }

    // A block counts as footing when its collision shape reaches higher than 0.4 and is more
    // than half a block tall.
    private boolean footing(BlockPos.MutableBlockPos p) {
        BlockState s = m_9236_().m_8055_(p);
        VoxelShape shape = s.m_60812_(m_9236_(), p);
        // A half-block-tall shape such as a bottom slab does not count as footing.
        return !shape.m_83281_() && shape.m_83297_(Direction.Axis.Y) > 0.4
                && shape.m_83215_().m_82362_() > 0.5;
    }

    /** Whether the legs follow the ground gait for the current action. */
    public boolean walksOnGround() {
        // Legs use the ground gait everywhere except the surface actions and action 18.
        int a = getAction();
        return !ColossusRig.surface(a) && a != 18;
    }

    /**
     * Casts from the foot along (nx, ny, nz) for a solid surface reached after open space;
     * returns the point on its face, or null if none lies within reach.
     */
    public double[] castSurface(double fx, double fy, double fz, double nx, double ny, double nz, double reach) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // sawGap stops a cast that starts inside solid blocks from reporting the block it started
        // in.
        boolean sawGap = false;
        double lastClear = 0.0;
        // The ray is stepped in 0.25-block increments up to reach.
        for (double d = 0.0; d <= reach; d += 0.25) {
            double sx = fx + nx * d, sy = fy + ny * d, sz = fz + nz * d;
            p.m_122178_(Mth.m_14107_(sx), Mth.m_14107_(sy), Mth.m_14107_(sz));
            boolean solid = footing(p);
            if (solid && sawGap) {
                // Bisect between the previous sample and the solid one to find the face.
                double lo = lastClear, hi = d;
                // Four halvings narrow the 0.25 step to about 0.016 blocks.
                for (int k = 0; k < 4; k++) {
                    double mid = (lo + hi) * 0.5;
                    p.m_122178_(Mth.m_14107_(fx + nx * mid), Mth.m_14107_(fy + ny * mid),
                            Mth.m_14107_(fz + nz * mid));
                    if (!footing(p)) lo = mid; else hi = mid;
                }
                // Returns the clear side of the bisection, so the point sits just outside the
                // face.
                return new double[]{fx + nx * lo, fy + ny * lo, fz + nz * lo};
            }
            sawGap |= !solid;
            lastClear = d;
        }
        // Null when no solid surface after open space lies within reach.
        return null;
    }

    /**
     * Advances the feet for this tick's body motion and plays the landing and joint effects
     * for the legs reported in the returned event mask.
     */
    private void tickFeet() {
        int a = getAction();
        // Motion since the last call drives the feet, not velocity, since position is mostly set
        // directly.
        double dx = m_20185_() - lastX, dy = m_20186_() - lastY, dz = m_20189_() - lastZ;
        float dyaw = Mth.m_14177_(m_146908_() - lastYawFeet);
        // The last pose is stored before the action-18 early return, so the solver resumes without
        // a jump if 18 ever ends.
        lastX = m_20185_(); lastY = m_20186_(); lastZ = m_20189_(); lastYawFeet = m_146908_();
        int events;
        if (a == 18) {
            // In action 18 the feet are marked not ready, which also stops fillRigState from
            // planting them.
            feet.ready = false;
            return;
        }
        if (ColossusRig.surface(a)) {
            float motion = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // On the descent or climb, stride scales with speed: 2 blocks a tick gives 25, clamped
            // to 16. Crawling uses 1.5 and other surface actions 1.2.
            float stride = a == 1 || a == 11 ? Mth.m_14036_(motion / 0.08f, 1.6f, 16.0f)
                    : a == 9 ? 1.5f : 1.2f;
            // Progress along the climbing path, counted backwards for action 11; -1 when not on it.
            float growth = a == 1 ? getActionTick() : a == 11 ? 320 - getActionTick() : -1f;
            // Corner mode is on when the path progress passes ColossusRig.bridging's threshold.
            feet.corner = growth >= 0f && ColossusRig.bridging(growth) > 0.02f;
            events = ColossusFeet.climbTick(feet, m_20185_(), m_20186_(), m_20189_(), m_146908_(), getSurfacePitch(0f),
                    dx, dy, dz, dyaw, probe, stride);
        } else {
            // Leaving a climb lands the feet first, so the ground solver starts from planted legs.
            if (feet.climb) ColossusFeet.land(feet);
            // Ground stride is horizontal speed / 0.072, clamped to 1..2: walking at 0.095 gives
            // 1.32.
            float stride = (float) Mth.m_14008_(Math.sqrt(dx * dx + dz * dz) / 0.072, 1.0, 2.0);
            events = ColossusFeet.tick(feet, m_20185_(), m_20186_(), m_20189_(), m_146908_(), dx, dz, dyaw, ground, stride);
        }
        // An event mask of 0 means no leg landed and no joint moved this tick.
        if (events == 0) return;
        // Bits 0-5 mark a landed foot, bits 8-13 a moving joint.
        for (int leg = 0; leg < 6; leg++) {
            double[] fp = feet.foot[leg];
            // A leg counts as clinging when the whole body climbs or that leg holds a grip.
            boolean clinging = feet.climb || feet.grip[leg];
            if ((events & (1 << leg)) != 0) {
                // Landing effects come from the server; a client only calls the optional
                // CLIENT_STEP hook with the foot position.
                if (m_9236_() instanceof ServerLevel s) {
                    if (clinging) gripfall(s, fp[0], fp[1], fp[2]); else footfall(s, fp[0], fp[1], fp[2]);
                } else if (CLIENT_STEP != null) {
                    CLIENT_STEP.accept(this, fp);
                }
            }
            // Joint sounds play 3 blocks above the foot, quieter while clinging.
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
        // Shard particles use the block at the foot, or a fixed block's particles when that block
        // is air.
        BlockState bark = s.m_8055_(BlockPos.m_274561_(x, y, z));
        BlockParticleOption shards = new BlockParticleOption(ParticleTypes.f_123794_,
                bark.m_60795_() ? Blocks.f_50741_.m_49966_() : bark);
        s.m_8767_(shards, x, y, z, 14, 0.5, 0.5, 0.5, 0.15);
        s.m_8767_(ModParticles.SPLINTER.get(), x, y, z, 5, 0.4, 0.4, 0.4, 0.14);
        // One landing in four also groans.
        if (f_19796_.m_188503_(4) == 0) {
            s.m_6263_(null, x, y, z, ModSounds.BUILDING_GROAN.get(), SoundSource.HOSTILE, 2.0f, 0.6f + f_19796_.m_188501_() * 0.25f);
        }
    }

    private void announce(ServerLevel s, int phase, SoundEvent call) {
        // Sends a title, a shake and a flash (ember red for phase 2, amber otherwise) to players
        // within 128 blocks, then releases any captive.
        m_5496_(call, 6.0f, 1.0f);
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.title(phase, 70));
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.shake(0.6f, 50));
        PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(phase == 2 ? EMBER_RED : AMBER, 18, 0.4f));
        releaseCapture();
    }

    /**
     * Keeps no target while asleep, drops a target that has left the territory, and picks the
     * nearest eligible player when the current target is missing, dead, in creative or
     * spectator mode, or more than 96 blocks away.
     */
    private void retarget(ServerLevel s) {
        // While asleep no target is kept and no new one is picked.
        if (s.m_46467_() < sleepUntil) { m_6710_(null); return; }
        // A resident drops a target that leaves its territory and tells that player why.
        if (m_5448_() instanceof Player p && f_19804_.m_135370_(RESIDENT) && !inTerritory(p)) {
            // A resident colossus gives up on players outside its territory.
            if (p instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.left_territory"), true);
            }
            m_6710_(null);
        }
        // A new target is chosen when there is none, or when the current one is dead, excluded by
        // m_7500_ or m_5833_, or more than 96 blocks away (squared 9216).
        if (m_5448_() == null || !m_5448_().m_6084_()
                || (m_5448_() instanceof Player mp && (mp.m_7500_() || mp.m_5833_()))
                || m_5448_().m_20280_(this) > 96.0 * 96.0) {
            final boolean resident = f_19804_.m_135370_(RESIDENT);
            // Candidates come from a 72 × 48 × 72 inflated box; a resident only considers players
            // inside its territory.
            List<Player> pool = s.m_6443_(Player.class, m_20191_().m_82377_(72, 48, 72),
                    p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_() && (!resident || inTerritory(p)));
            // The nearest candidate by squared distance wins; with no candidate the target becomes
            // null.
            m_6710_(pool.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null));
        }
    }

    /**
     * Reports the flag that every successful player hit sets.
     */
    private boolean everHurtPlayer() { return harmedPlayer; }

    private void tickIdle(ServerLevel s) {
        // The attack cooldown runs down only while this method runs, and an attack is chosen once
        // it reaches 0.
        if (cooldown > 0) cooldown--;
        // With no target the colossus holds position, hovering from phase 2 and stopping
        // otherwise.
        if (m_5448_() == null) { holdPosition(); return; }
        // Turn rate 2.2 in phase 3 and 1.4 otherwise, meaning 22% or 14% of the remaining turn a
        // tick.
        turnToward(m_5448_().m_20185_(), m_5448_().m_20189_(), getPhase() >= 3 ? 2.2f : 1.4f);
        double dist = Math.sqrt(m_20280_(m_5448_()));
        Vec3 toward = m_5448_().m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // Close in from range, faster in later phases; back off when too near from phase 2 on.
        double speed = dist > 20 ? (getPhase() >= 3 ? 0.20 : getPhase() == 2 ? 0.16 : 0.12)
                : dist < 9 && getPhase() >= 2 ? -0.06 : 0;
        // More than 42 blocks from the arena centre: head back toward it instead.
        if (m_20182_().m_82557_(Vec3.m_82512_(arenaOrigin)) > 42 * 42) {
            // More than 42 blocks from the arena centre, movement aims back at the centre instead
            // of the target.
            toward = Vec3.m_82512_(arenaOrigin).m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        }
        // From phase 2 the body hovers at the phase height instead of walking.
        if (getPhase() >= 2) {
            // A sideways term perpendicular to the heading, sin(age × 0.02) × 0.06, makes the
            // hover drift back and forth.
            Vec3 circle = new Vec3(-toward.f_82481_, 0, toward.f_82479_).m_82490_(Math.sin(f_19797_ * 0.02) * 0.06);
            hover(speed * toward.f_82479_ + circle.f_82479_, speed * toward.f_82481_ + circle.f_82481_,
                    ColossusRig.hoverHeight(0, 0f, getPhase(), 0));
        } else {
            // Phase 1 keeps its vertical velocity and only sets horizontal motion.
            m_20334_(speed * toward.f_82479_, m_20184_().f_82480_, speed * toward.f_82481_);
        }
        if (f_19797_ % 90 == 0) {
            m_5496_(ModSounds.COLOSSUS_CHITTER.get(), 2.5f, 0.9f + f_19796_.m_188501_() * 0.2f);
        }
        // The chosen attack receives the current distance, which picks the close or far deck.
        if (cooldown == 0) chooseAttack(dist);
    }

    private void chooseAttack(double dist) {
        // Worked case: phase 1 within 16 blocks with attackSequence 7 draws index 7 % 6 = 1, which
        // is attack 13.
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
            // Phase 3 ignores distance and uses a single nine-card deck.
            pool = new int[]{16, 15, 3, 14, 13, 2, 4, 15, 13};
        }
        int pick = pool[attackSequence++ % pool.length];
        // attackSequence has already been incremented here. The 16 at index 0 comes up at sequence
        // 0, 9, 18…, so the counter is 1, 10, 19… and every second of those draws becomes 15.
        if (pick == 16 && attackSequence % 2 == 0) pick = 15; // every other draw of 16 becomes 15
        // Lock the facing the attack is aimed along.
        lockedAttackYaw = m_146908_();
        // The yaw is locked before begin so its telegraphs use it. Afterwards, action 13
        // alternates its variant through sweepDraws (0, 1, 0, …) and every other attack gets
        // variant 0.
        begin(pick);
        // Action 13 alternates its variant between draws.
        f_19804_.m_135381_(VARIANT, pick == 13 ? sweepDraws++ & 1 : 0);
        // In phase 3, two in three attacks other than 16 set up a follow-up.
        rageCombo = phase >= 3 && pick != 16 && f_19796_.m_188503_(3) > 0 ? 1 : 0;
    }

    private void begin(int attack) {
        // setAction comes first so the telegraph belongs to the new action. Off the server only
        // the action changes.
        setAction(attack);
        if (!(m_9236_() instanceof ServerLevel s)) return;
        // Sound pitch rises with phase: 0.85, 1.0, 1.15.
        float tone = getPhase() >= 3 ? 1.15f : getPhase() == 2 ? 1.0f : 0.85f;
        Vec3 fwd = Vec3.m_82498_(0, lockedAttackYaw);
        // Telegraphs sit just above the arena floor, not at the body's height.
        double floorY = getArenaOrigin().m_123342_() + 0.05;
        switch (attack) {
            case 2 -> {
                // Telegraph the charge lane along the locked facing.
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone * 0.9f);
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.line(m_20185_(), floorY, m_20189_(),
                        lockedAttackYaw, 34, 9, ColossusRig.windup(getPhase()) + 6, AMBER));
            }
            case 3 -> {
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone);
                // The circle is centred 12 blocks ahead along the locked yaw, the same point
                // tickClawSlam strikes.
                Vec3 mark = m_20182_().m_82549_(fwd.m_82490_(12));
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.circle(mark.f_82479_, floorY, mark.f_82481_, 9f, 56, AMBER));
            }
            case 4 -> {
                m_5496_(ModSounds.COLOSSUS_PULSE_CHARGE.get(), 4, tone);
                // The ring uses pulseRadius, the radius tickCorePulse damages within.
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.ring(m_20185_(), floorY, m_20189_(),
                        (float) pulseRadius(), 3, 64, AMBER));
            }
            case 7 -> m_5496_(ModSounds.COLOSSUS_PETAL_OPEN.get(), 4, tone);
            case 12 -> m_5496_(ModSounds.COLOSSUS_ROAR.get(), 5, tone);
            case 13 -> {
                // The swing's ring is centred six blocks ahead of the colossus.
                m_5496_(ModSounds.COLOSSUS_CLAW_SWING.get(), 3, tone * 0.7f);
                // The ring is centred 6 blocks ahead, the centre tickSweep uses.
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 96, PlankNet.ring(m_20185_() + fwd.f_82479_ * 6, floorY,
                        m_20189_() + fwd.f_82481_ * 6, 17f, 4, 31, EMBER_RED));
            }
            case 14 -> {
                m_5496_(ModSounds.COLOSSUS_CHARGE.get(), 4, tone * 0.75f);
                // Rupture points are planned and telegraphed at once; tickRupture erupts them
                // later by tick.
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
                PlankNet.near(s, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.ring(m_20185_(), floorY, m_20189_(), 34f, 0, 160, EMBER_RED));
                // The shelter pillars last 160 ticks, as long as the red ring.
                markShelters(s, floorY);
            }
            default -> { }
        }
    }

    private double pulseRadius() {
        // Core-pulse radius by phase: 24, 28 or 30 blocks.
        return getPhase() >= 3 ? 30 : getPhase() == 2 ? 28 : 24;
    }

    /** Ceiling behaviour: hanging (8), crawling (9), watching (10), descending (1) and climbing back (11). */
    private void tickCeiling(ServerLevel level) {
        int action = getAction();
        int t = getActionTick();
        // The territory box reaches 104 blocks horizontally and 170 vertically around the origin.
        AABB territory = new AABB(getArenaOrigin()).m_82377_(104.0, 170.0, 104.0);
        // Observers must be alive and have more than 200 realm ticks recorded. Players excluded by
        // m_5833_ never count, and those passing m_7500_ count only while their f_35935_ ability
        // flag is clear.
        List<Player> observers = level.m_6443_(Player.class, territory, p ->
            p.m_6084_() && !p.m_5833_() && (!p.m_7500_() || !p.m_150110_().f_35935_)
                && RealmTravel.profile(p).m_128451_("RealmTicks") > 200);
        // The watcher is the observer horizontally nearest the arena centre.
        Player watcher = observers.stream()
            .min(Comparator.comparingDouble(p -> horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin()))))
            .orElse(null);
        // Peaceful difficulty disables every waking path.
        boolean danger = level.m_46791_() != Difficulty.PEACEFUL;
        if (action != 8 && action != 9) {
            if (action == 10) {
                // Watching: held still while the alert decides whether it drops.
                m_20256_(Vec3.f_82478_);
                // In watching mode the alert still runs, and a stirred loudest player becomes the
                // target.
                Player hunted = tickAlert(level, observers, danger);
                if (hunted != null) m_6710_(hunted);
                // Listening follows the target if it is a player, otherwise the watcher.
                Player listener = m_5448_() instanceof Player hp ? hp : watcher;
                m_146922_(Mth.m_14148_(m_146908_(), 0.0F, 1.6f));
                f_20883_ = m_146908_();
                if (listener != null) {
                    // The head yaw uses a −270 offset, 180° from the −90 in the body-heading
                    // formula used elsewhere.
                    float head = (float) (Mth.m_14136_(listener.m_20189_() - m_20189_(), listener.m_20185_() - m_20185_()) * 180 / Math.PI) - 270f;
                    f_20885_ = head;
                }
                // The chitter pitch rises with the alert: 0.5 + alert/300.
                if (t % 30 == 0)
                    level.m_6263_(null, m_20185_(), m_20186_() - 8, m_20189_(), ModSounds.COLOSSUS_CHITTER.get(),
                        SoundSource.HOSTILE, 4.0f, 0.5f + alert / 300f);
                if (t % 3 == 0)
                    level.m_8767_(ModParticles.WEB_FLECK.get(),
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * 12, m_20186_() - 3,
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * 12, 1, 0, -0.05, 0, 0.01);
                // While watching at full alert stage, the alert keeps climbing, faster after three seconds.
                if (danger && alertStage >= 2 && f_19797_ % 10 == 0)
                    alert = Math.min(100f, alert + (t > 60 ? 6f : 2f));
                // Waking needs stage 2, full alert and a listener. Dropping below stage 2, or
                // peaceful, sends it back to hanging with no target.
                if (danger && alertStage >= 2) {
                    if (alert >= AWAKE && listener != null) {
                        // The descent starts from the current spot, stored as an offset from the
                        // home block centre so descentPoint and clients share it.
                        f_19804_.m_135381_(DESCENT_X, (float) (m_20185_() - getArenaOrigin().m_123341_() - 0.5));
                        f_19804_.m_135381_(DESCENT_Z, (float) (m_20189_() - getArenaOrigin().m_123343_() - 0.5));
                        m_6710_(listener);
                        // Yaw 0 is set before the descent, which keeps yaw 0 on every tick.
                        m_146922_(0);
                        f_20883_ = 0;
                        f_20885_ = 0;
                        setAction(1);
                        // Everyone in the territory is marked as having woken it and is warned.
                        for (Player p : observers)
                            if (inTerritory(p)) RealmTravel.profile(p).m_128379_("WokeIt", true);
                        for (Player p : observers) {
                            if (inTerritory(p)) p.m_5661_(Component.m_237115_("message.plankrealm.descent_warning"), false);
                        }
                    }
                } else {
                    m_6710_(null);
                    setAction(8);
                }
            } else if (action == 1 || action == 11) {
                // Descent runs the path forward, the climb back runs it in reverse.
                float pathTick = action == 1 ? t : 320 - t;
                // The path is sampled at the clamped path tick; moveKinematic follows it at up to
                // 2 blocks a tick.
                Vec3 path = descentPoint(Mth.m_14036_(pathTick, 0.0F, 320.0F));
                moveKinematic(path, 2.0);
                // The descent faces 0 and the climb back faces 180, matching where walkHome leaves
                // the body.
                float keep = action == 11 ? 180 : 0;
                m_146922_(keep);
                f_20885_ = keep;
                f_20883_ = keep;
                if (t % 60 == 0) level.m_5594_(null, getArenaOrigin(), ModSounds.CREAK.get(), SoundSource.HOSTILE, 4.0f, 0.45f);
                // Timed effects only play on the way down.
                if (action == 1) descentCues(level, t, watcher);
                // At tick 320 the path is done and one of the flags the tick reasserts is cleared.
                if (t >= 320) {
                    f_19794_ = false;
                    m_20256_(Vec3.f_82478_);
                    if (action == 1) {
                        // More armor the more hunger the arena has recorded.
                        int hungered = RealmEndings.get(level).hunger(getArenaOrigin());
                        // With recorded hunger the base of f_22284_ becomes 8 + 3 × hunger: two
                        // recorded gives 14.
                        if (hungered > 0) {
                            AttributeInstance armor = m_21051_(Attributes.f_22284_);
                            if (armor != null) armor.m_22100_(8.0 + hungered * 3.0);
                        }
                        // Landing starts the hunt with a short 20-tick bloom cooldown and a fresh
                        // alone count.
                        setAction(0);
                        huntCooldown = 20;
                        aloneTicks = 0;
                        // Keep a live target inside the territory, otherwise take the nearest observer.
                        if (!(m_5448_() instanceof Player tp && tp.m_6084_() && inTerritory(tp))) m_6710_(watcher);
                        // The feet are landed so the ground solver starts planted.
                        ColossusFeet.land(feet);
                    } else {
                        // Back on the ceiling: alert reset, fury raised and a minute of sleep.
                        f_19804_.m_135381_(PHASE, 1);
                        // Back on the ceiling, the phase, alert, fury and core strikes all reset,
                        // and sleepUntil blocks targeting for 1200 ticks.
                        setAction(8);
                        m_6710_(null);
                        m_146922_(180);
                        alert = 0;
                        alertStage = 0;
                        f_19804_.m_135381_(AGITATED, false);
                        f_19804_.m_135381_(FURY, 1);
                        coreStrikes = 0;
                        sleepUntil = level.m_46467_() + 1200L;
                    }
                }
            }
        } else {
            // Crawling follows a loop around the hanging spot at height 194: ±11 blocks in X and
            // ±9 in Z, with different frequencies so the path varies.
            if (action == 9) {
                // Crawl along a wandering loop above the arena; the pace pulses with tick count.
                crawlPhase += 0.0045 * Math.max(0, Math.sin(f_19797_ * 0.035)) * 2.2;
                Vec3 tgt = new Vec3(getArenaOrigin().m_123341_() + 0.5 + Math.sin(crawlPhase) * 11,
                    194,
                    getArenaOrigin().m_123343_() + 18.5 + Math.cos(crawlPhase * 1.3) * 9);
                Vec3 step = tgt.m_82546_(m_20182_());
                if (step.m_165924_() > 0.05) {
                    // face the next point, then step toward it once roughly facing it
                    float want = (float) (Mth.m_14136_(step.f_82479_, -step.f_82481_) * 180 / Math.PI);
                    // The body turns toward the next point and only steps, at most 0.11 a tick,
                    // once within 25° of it.
                    m_146922_(Mth.m_14148_(m_146908_(), want, 1.1f));
                    f_20883_ = f_20885_ = m_146908_();
                    if (Math.abs(Mth.m_14177_(want - m_146908_())) < 25f) moveKinematic(tgt, 0.11);
                }
            } else {
                // Hanging still clears any velocity.
                m_20256_(Vec3.f_82478_);
            }
            // Eases back to the ceiling height.
            if (Math.abs(m_20186_() - 194.0) > 0.01)
                m_6034_(m_20185_(), Mth.m_14121_((float) m_20186_(), 194.0f, 0.05f), m_20189_());
            // The creak and chitter timings run from the action tick, so they restart with each
            // switch between hanging and crawling.
            if (t % 120 == 0) level.m_5594_(null, getArenaOrigin(), ModSounds.CREAK.get(), SoundSource.HOSTILE, 4.0f, 0.48f);
            if (t % 160 == 40) level.m_6263_(null, m_20185_(), m_20186_() - 10, m_20189_(), ModSounds.COLOSSUS_CHITTER.get(),
                SoundSource.HOSTILE, 3.0f, 0.6f);
            if (t % 7 == 0)
                level.m_8767_(ModParticles.ASH.get(), m_20185_() + (f_19796_.m_188500_() - 0.5) * 16,
                    m_20186_() - 2, m_20189_() + (f_19796_.m_188500_() - 0.5) * 16, 1, 0, 0, 0, 0);
            // The alert is updated every tick in both hanging and crawling.
            Player near = tickAlert(level, observers, danger);
            // Stage 2 with someone to hunt on a non-peaceful level switches to watching (10) and
            // targets that player.
            if (alertStage >= 2 && near != null && danger) {
                m_6710_(near);
                setAction(10);
            } else if (t >= (action == 8 ? 180 : 260)) {
                // Alternate between hanging still and crawling.
                setAction(action == 8 ? 9 : 8);
            }
        }
        // The ceiling branch advances its own tick, since serverBossTick returns before its shared
        // increment.
        if (getAction() == action) f_19804_.m_135381_(ACTION_TICK, Math.min(t + 1, 100000));
    }

    public float getAlert() { return alert; }

    /** Within 96 blocks horizontally of the arena centre. */
    private boolean inTerritory(Player p) {
        // horizontalDistance is squared, so 9216 = 96², the TERRITORY radius.
        return horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin())) < 9216.0;
    }

    /** Updates the alert from the observers' noise and returns the loudest player once it is stirred. */
    @Nullable
    private Player tickAlert(ServerLevel level, List<Player> observers, boolean danger) {
        // Only players outside the territory are handled on every tick; the noise pass runs every
        // 10th tick.
        Player hunted = null;
        float worst = 0;
        float rise = 0;
        boolean asleep = level.m_46467_() < sleepUntil;
        for (Player p : observers) {
            if (!inTerritory(p)) {
                // Leaving after reaching the heart without waking it grants the advancement; flags reset.
                CompoundTag d = RealmTravel.profile(p);
                // The advancement needs InTerritory, ReachedHeart and no WokeIt. All three flags
                // reset on leaving, so each visit is judged on its own.
                if (d.m_128471_("InTerritory") && d.m_128471_("ReachedHeart")
                        && !d.m_128471_("WokeIt")
                        && p instanceof ServerPlayer sp)
                    RealmEndings.grantAdvancement(sp, "boss");
                d.m_128379_("InTerritory", false);
                d.m_128379_("ReachedHeart", false);
                d.m_128379_("WokeIt", false);
                continue;
            }
            CompoundTag d = RealmTravel.profile(p);
            // The first tick inside gives the territory message and the guardian lore once per
            // visit.
            if (!d.m_128471_("InTerritory")) {
                d.m_128379_("InTerritory", true);
                p.m_5661_(Component.m_237115_("message.plankrealm.territory"), false);
                if (p instanceof ServerPlayer sp) unlockLore(sp, "guardian");
            }
            // Throttled to two updates a second.
            if (f_19797_ % 10 != 0) continue;
            // True horizontal distance in blocks to the arena centre.
            double dist = Math.sqrt(horizontalDistance(p.m_20182_(), Vec3.m_82512_(getArenaOrigin())));
            // Coming within 24 blocks of the centre counts as reaching the heart.
            if (dist < 24) d.m_128379_("ReachedHeart", true);
            // Worked case: Noise 10 adds 2, the m_20142_ check 3, horizontal speed 0.6 and being
            // within 32 blocks 1, making 6.6. At 20 blocks the distance factor 1.35 − 0.208 is
            // clamped to 1.1, giving 7.26.
            float gain = 0;
            // Noise contributes at most 8, reached at a Noise value of 40.
            gain += Math.min(8f, d.m_128451_("Noise") * 0.2f);
            if (p.m_20142_()) gain += 3f;
            if (!p.m_20096_() && p.m_20184_().f_82480_ > 0.08) gain += 2f;
            if (p.m_20184_().m_165925_() > 0.004) gain += 0.6f;
            if (dist < 32) gain += 1.0f;
            // The m_6144_ check cuts a player's gain to a fifth, and carrying a hush charm takes
            // off a further 40%.
            if (p.m_6144_()) gain *= 0.2f;
            if (RealmBlock.has(p, ModContent.HUSH_CHARM.get(), 1)) gain *= 0.6f;
            // Distance scaling: nearer players count for more.
            float vis = (float) Mth.m_14008_(1.35 - dist / 96.0, 0.3, 1.1);
            // The distance factor is clamped to 0.3..1.1, so even the farthest player counts for
            // 30%.
            gain *= vis;
            rise += gain;
            // The loudest player this update becomes the one hunted.
            if (gain > worst) {
                worst = gain;
                hunted = p;
            }
        }
        // Alert and stage change only on every 10th tick.
        if (f_19797_ % 10 == 0) {
            // Peaceful or asleep means no gain, only decay.
            if (!danger || asleep) rise = 0;
            // Each update changes the alert by (rise − decay) × 0.5. Decay is 0.8 when anyone made
            // noise and 2.5 in silence, so silence costs 1.25 a step and 55 reaches 40 after 12
            // updates, about 6 seconds.
            alert = Mth.m_14036_(alert + (rise - (rise > 0.01f ? 0.8f : 2.5f)) * 0.5f, 0f, 100f);
            // The raw stage comes from the thresholds: 55 or more is 2, 25 or more is 1.
            int shown = alert >= LISTEN ? 2 : alert >= STIR ? 1 : 0;
            // Hysteresis: a stage is only dropped once the alert falls clearly below its threshold.
            if (shown < alertStage && alert > (alertStage == 2 ? 40f : 17f)) shown = alertStage;
            // alertCue runs before alertStage is stored so it can compare old and new.
            if (shown != alertStage) alertCue(level, observers, shown, alertStage);
            alertStage = shown;
            // Agitation is on from stage 1.
            f_19804_.m_135381_(AGITATED, shown >= 1);
            // While agitated, dust falls around players in the territory.
            if (shown >= 1) for (Player p : observers) {
                // Each territory player gets falling dust half the time at stage 2 and a quarter
                // of the time at stage 1; one in six of those also hears a private dust sound.
                if (!inTerritory(p) || f_19796_.m_188503_(shown == 2 ? 2 : 4) != 0) continue;
                if (f_19796_.m_188503_(6) == 0 && p instanceof ServerPlayer sp) {
                    // Sent to this player only.
                    sp.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(ModSounds.CEILING_DUST.get()), SoundSource.HOSTILE,
                        p.m_20185_() + (f_19796_.m_188500_() - 0.5) * 8, p.m_20186_() + 6,
                        p.m_20189_() + (f_19796_.m_188500_() - 0.5) * 8, 0.8f, 0.9f + f_19796_.m_188501_() * 0.2f,
                        f_19796_.m_188505_()));
                }
                level.m_8767_(ModParticles.DUST.get(),
                    p.m_20185_() + (f_19796_.m_188500_() - 0.5) * 10, p.m_20186_() + 9,
                    p.m_20189_() + (f_19796_.m_188500_() - 0.5) * 10, 3, 2, 0.5, 2, 0.01);
            }
            // Every 80 ticks while stirred the body creaks, with pitch rising with the alert.
            if (shown >= 1 && f_19797_ % 80 == 0)
                level.m_6263_(null, m_20185_(), m_20186_() - 6, m_20189_(), ModSounds.CREAK.get(),
                    SoundSource.HOSTILE, 6.0f, 0.42f + alert / 400f);
            // Alert readout to every observer; zero outside the territory.
            for (Player p : observers) if (p instanceof ServerPlayer sp)
                PlankNet.to(sp, PlankNet.alert(inTerritory(p) ? alert : 0f,
                    inTerritory(p) ? alertStage : 0, inTerritory(p)));
        }
        // The loudest player is returned once the stage is at least 1, otherwise null.
        return alertStage >= 2 ? hunted : alertStage >= 1 ? hunted : null;
    }

    /** Sounds, screen effects and messages for players in the territory when the alert stage changes. */
    private void alertCue(ServerLevel level, List<Player> observers, int stage, int was) {
        // Only players in the territory get cues; sounds play 18 blocks above them.
        for (Player p : observers) {
            if (!inTerritory(p) || !(p instanceof ServerPlayer sp)) continue;
            Vec3 head = p.m_20182_().m_82520_(0, 18, 0);
            // Any rise in stage unlocks the waking lore.
            if (stage > was) unlockLore(sp, "waking");
            if (stage > was && stage == 1) {
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_STIR.get(),
                    SoundSource.HOSTILE, 3f, 0.9f + f_19796_.m_188501_() * 0.1f);
                PlankNet.to(sp, PlankNet.shake(0.08f, 30));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.stir"), true);
            } else if (stage > was && stage == 2) {
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_LISTEN.get(),
                    SoundSource.HOSTILE, 3f, 0.85f);
                level.m_5594_(null, sp.m_20183_(), ModSounds.TENSION_STING.get(),
                    SoundSource.HOSTILE, 0.8f, 0.75f);
                PlankNet.to(sp, PlankNet.realmState(1));
                PlankNet.to(sp, PlankNet.sting(0, 50));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.listen"), false);
            } else if (stage < was && stage == 0) {
                // Falling to 0 sends the settle sound and realm state 0.
                level.m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.COLOSSUS_SETTLE.get(),
                    SoundSource.HOSTILE, 2.5f, 0.9f);
                PlankNet.to(sp, PlankNet.realmState(0));
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.settle"), true);
            } else if (stage < was) {
                // Any other drop, from 2 to 1, only shows a short message.
                sp.m_5661_(Component.m_237115_("message.plankrealm.alert.calmer"), true);
            }
        }
    }

    private static void unlockLore(ServerPlayer p, String id) {
        RealmLore.unlock(p, id);
    }

    /** Sounds, particles and client effects of the descent, keyed by its tick. */
    private void descentCues(ServerLevel sl, int t, @Nullable Player watcher) {
        // Timeline of the 320-tick descent: wake at 1, web and ash until 72, a groan at 72, debris
        // until 128, a chitter at 128, shakes until 244, the landing circle at 214, touchdown at
        // 272 and the roar at 304.
        Vec3 c = m_20182_();
        // ── t == 1: wake sound, client state for nearby players, first particle burst ──
        if (t == 1) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_ - 4, c.f_82481_, ModSounds.COLOSSUS_WAKE.get(), SoundSource.HOSTILE, 8.0F, 0.9F);
            // Wake effects go to players within 120 blocks horizontally and 180 vertically of the
            // origin.
            for (ServerPlayer sp : sl.m_45976_(ServerPlayer.class, new AABB(getArenaOrigin()).m_82377_(120, 180, 120))) {
                PlankNet.to(sp, PlankNet.realmState(2));
                PlankNet.to(sp, PlankNet.shake(0.35f, 30));
                PlankNet.to(sp, PlankNet.flash(0xFF000000, 18, 0.45f));
                PlankNet.to(sp, PlankNet.title(0, 60));
                sl.m_5594_(null, sp.m_20183_(), ModSounds.TENSION_STING.get(), SoundSource.HOSTILE, 1.4F, 0.62F);
            }
            sl.m_8767_(ModParticles.DUST.get(), c.f_82479_, c.f_82480_ - 2, c.f_82481_, 60, 10, 1.0, 10, 0.03);
            // Falling debris is sent to each player within 96 blocks, above that player only.
            for (ServerPlayer sp : sl.m_45976_(ServerPlayer.class, new AABB(getArenaOrigin()).m_82377_(96, 180, 96))) {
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
        // Scuttles play at ticks 2, 162 and 242, the ticks with t % 80 == 2 that fall inside the
        // running windows.
        if (running && t % 80 == 2) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.COLOSSUS_SCUTTLE.get(), SoundSource.HOSTILE, 6.0F, 0.85F + f_19796_.m_188501_() * 0.10F);
        }
        if (t < 72 && t % 3 == 0)
            sl.m_8767_(ModParticles.ASH.get(), c.f_82479_ + (f_19796_.m_188500_() - .5) * 14, c.f_82480_ - 2, c.f_82481_ + (f_19796_.m_188500_() - .5) * 14, 3, 1.0, .2, 1.0, 0.02);
        if (t == 72) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.BUILDING_GROAN.get(), SoundSource.HOSTILE, 6.0F, 0.5F);
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.COLOSSUS_SILK.get(), SoundSource.HOSTILE, 4.0F, 0.7F);
        }
        // Between ticks 72 and 128, every 3rd tick, block fragments and ash fall from the body.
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
            // From 128 to 244, debris falls every 2nd tick and dust every 4th, with a groan every
            // 40 ticks and a local shake every 20.
            if (t % 2 == 0)
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50741_.m_49966_()),
                        c.f_82479_, c.f_82480_ - 3, c.f_82481_ + 1.5, 6, 6.0, 3.0, 0.6, 0.08);
            if (t % 4 == 0)
                sl.m_8767_(ModParticles.DUST.get(), c.f_82479_ + (f_19796_.m_188500_() - .5) * 24, c.f_82480_ - 4, c.f_82481_ + 1, 2, 2, 2, 0.5, 0.0);
            if (t % 40 == 0) sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.BUILDING_GROAN.get(),
                    SoundSource.HOSTILE, 5.0F, 0.45F + f_19796_.m_188501_() * 0.15F);
            if (t % 20 == 0) PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 90,
                    PlankNet.shakeAt(c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 0.12f, 90, 14));
        }
        // ── t == 214: ground circle marking the landing spot ──
        if (t == 214) {
            // The landing circle is placed 8.5 blocks toward +Z of the body, on the arena floor.
            PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_(), c.f_82481_, 120, PlankNet.circle(c.f_82479_, getArenaOrigin().m_123342_() + .05, c.f_82481_ + 8.5, 13, 60, AMBER));
        }
        // ── t == 272: touchdown ──
        if (t == 272) {
            // Touchdown effects use the arena floor height rather than the body's.
            double fy = getArenaOrigin().m_123342_() + 0.2;
            m_5496_(ModSounds.COLOSSUS_LAND.get(), 6.0F, 0.85F);
            // impact effects centred 6 blocks ahead on +Z
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()),
                    m_20185_(), fy, m_20189_() + 6.0, 90, 14, 0.18, 8, 0.09);
            sl.m_8767_(ModParticles.SPLINTER.get(), m_20185_(), fy + 0.3, m_20189_() + 6.0, 50, 12, 0.15, 7, 0.22);
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), fy, m_20189_() + 6.0, 50, 12, 0.2, 10, 0.06);
            // The shockwave and shake reach players within 140 blocks.
            PlankNet.near(sl, m_20185_(), fy, m_20189_(), 140,
                    PlankNet.shockwave(m_20185_(), fy, m_20189_() + 6.0, 30, 26, PALE));
            PlankNet.near(sl, m_20185_(), fy, m_20189_(), 140,
                    PlankNet.shakeAt(m_20185_(), fy, m_20189_(), 0.9f, 80, 40));
            // Players within 16 blocks are knocked away and given an effect for 30 ticks.
            for (var p : playersWithin(sl, 16)) {
                knockAway(p, 0.9, 0.4);
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
            }
        }
        // ── t == 304: roar ──
        if (t == 304) {
            // The roar is followed by a shake reaching 120 blocks.
            m_5496_(ModSounds.COLOSSUS_ROAR.get(), 7.0F, 0.72F);
            PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 120,
                    PlankNet.shakeAt(m_20185_(), m_20186_(), m_20189_(), 0.5f, 70, 30));
        }
    }

    // ── Descent helpers ─────────────────────────────────────────────
    private Vec3 descentPoint(float t) {
        double hx = getArenaOrigin().m_123341_() + 0.5, hz = getArenaOrigin().m_123343_() + 0.5;
        // The start is the home centre plus the stored offsets. 166 + 8 + 20 = 194 is the hanging
        // height, hz − 43.5 is the web anchor's Z, and the last value works out to hz − 29.
        double[] p = ColossusRig
                .descentPath(t, hx + f_19804_.m_135370_(DESCENT_X), hz + f_19804_.m_135370_(DESCENT_Z),
                        hx, 166 + 8 + 20, hz - 43.5, getArenaOrigin().m_123342_(), hz - 43.5 + 8.5 + 6.0);
        return new Vec3(p[0], p[1], p[2]);
    }

    private void moveKinematic(Vec3 goal, double maxStep) {
        // The body moves by setting its position, at most maxStep per call, with velocity cleared.
        Vec3 delta = goal.m_82546_(m_20182_());
        if (delta.m_82553_() > maxStep) delta = delta.m_82541_().m_82490_(maxStep);
        m_6034_(m_20185_() + delta.f_82479_, m_20186_() + delta.f_82480_, m_20189_() + delta.f_82481_);
        m_20256_(Vec3.f_82478_);
    }

    private void beginReturn() {
        // The return drops the capture and target first, so the climb starts clean.
        releaseCapture();
        m_6710_(null);
        aloneTicks = 0;
        // The climb starts from the descent's end point (tick 320).
        Vec3 foot = descentPoint(320);
        // Not yet at the descent end point: float toward it.
        if (horizontalDistance(m_20182_(), foot) > 0.25 || Math.abs(m_20186_() - foot.f_82480_) > 0.5) {
            // If not yet on the point, it drifts toward it at 0.16 a tick and tries again on a
            // later call.
            m_20242_(true);
            m_20256_(foot.m_82546_(m_20182_()).m_82541_().m_82490_(0.16));
            return;
        }
        // Action 11 starts the climb, and players near the arena get realm state 0.
        setAction(11);
        if (m_9236_() instanceof ServerLevel sl)
            for (var sp : sl.m_45976_(ServerPlayer.class, new AABB(getArenaOrigin()).m_82377_(120, 180, 120))) PlankNet.to(sp, PlankNet.realmState(0));
    }

    /** Squared distance in the horizontal plane. */
    private static double horizontalDistance(Vec3 a, Vec3 b) {
        // Returns the squared distance; callers compare it with squared radii.
        double x = a.f_82479_ - b.f_82479_, z = a.f_82481_ - b.f_82481_;
        return x * x + z * z;
    }

    /** Ends the current attack: with a rage combo pending the next attack starts at once,
     *  otherwise a phase-dependent cooldown follows. */
    private void finishAttack() {
        // A pending combo is spent at once: action 0 and then an immediate new draw at the current
        // distance.
        if (rageCombo > 0 && m_5448_() != null) {
            rageCombo = 0;
            cooldown = 0;
            setAction(0);
            chooseAttack(Math.sqrt(m_20280_(m_5448_())));
            return;
        }
        setAction(0);
        // Otherwise the next attack waits 18, 30 or 45 ticks for phase 3, 2 or 1.
        cooldown = getPhase() >= 3 ? 18 : (getPhase() == 2 ? 30 : 45);
    }

    /** Transition into phase 2. */
    private void tickTransition(ServerLevel sl, int t) {
        // The body hovers at the phase-2 transition height for the whole sequence.
        hover(0, 0, ColossusRig.hoverHeight(5, t, 2, 0));
        double floor = getArenaOrigin().m_123342_() + 0.1;
        if (t == 20) { m_5496_(ModSounds.COLOSSUS_ROAR_PHASE.get(), 6F, 0.9F);
            // A roar at 20, knockback at 24 within 22 blocks and the petal opening at 42.
            PlankNet.near(sl, m_20185_(), floor, m_20189_(), 128, PlankNet.shockwave(m_20185_(), floor, m_20189_(), 26, 30, AMBER)); }
        if (t == 42) { m_5496_(ModSounds.COLOSSUS_PETAL_OPEN.get(), 5F, 0.8F);
            PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(AMBER, 14, 0.35f)); }
        if (t > 40 && t < 90 && t % 3 == 0) {
            Vec3 c = corePosition();
            sl.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_, 8, 3, 1.5, 3, 0.12);
            sl.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 10, 1.5, 1.5, 1.5, 0.2);
        }
        if (t > 70 && t % 4 == 0) {
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + .2, m_20189_(), 12, 9, 0.1, 9, 0.08);
        }
        // An ember ring of radius 18 circles the floor every 6 ticks.
        if (t % 6 == 0) ring(sl, 18, ModParticles.EMBER.get(), floor + .2);
        if (t == 24) for (var p : playersWithin(sl, 22)) knockAway(p, 1.0, 0.45);
        // When the sequence ends the colossus roars (12) with a 20-tick cooldown.
        if (t >= ColossusRig.duration(5, 2, 0)) { setAction(12); cooldown = 20; }
    }

    /** Transition into phase 3: core implosion with bolts, knockback and fire. */
    private void tickTransition3(ServerLevel sl, int t) {
        // The body hovers at the phase-3 transition height.
        hover(0, 0, ColossusRig.hoverHeight(17, t, 3, 0));
        Vec3 c = corePosition();
        if (t < 40 && t % 2 == 0) sl.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 12, .5, .5, .5, 0.25);
        if (t == 30) {
            m_5496_(ModSounds.COLOSSUS_CORE_IMPLODE.get(), 6F, 1.0F);
            PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(EMBER_RED, 22, 0.55f));
            PlankNet.near(sl, c.f_82479_, getArenaOrigin().m_123342_() + 0.1, c.f_82481_, 128, PlankNet.shockwave(c.f_82479_, getArenaOrigin().m_123342_() + 0.1, c.f_82481_, 32, 30, EMBER_RED));
            // six bolts from the core to the arena floor, 60° apart
            for (int i = 0; i < 6; i++) {
                double a = Math.PI * i / 3;
                // Each bolt's Y offset −core.y + floor.y lands it on the arena floor, 22 blocks
                // out at 60° steps.
                strikeBolt(sl, c, c.m_82520_(Math.cos(a) * 22, -c.f_82480_ + getArenaOrigin().m_123342_(), Math.sin(a) * 22), false);
            }
            for (var p : playersWithin(sl, 20)) { knockAway(p, 1.1, 0.5); p.m_20254_(3); }
        }
        if (t > 30 && t % 2 == 0) sl.m_8767_(ModParticles.EMBER.get(), c.f_82479_, c.f_82480_, c.f_82481_, 6, 3, 2, 3, 0.06);
        // Then action 12 follows with a 10-tick cooldown.
        if (t >= ColossusRig.duration(17, 3, 0)) { setAction(12); cooldown = 10; }
    }

    private void tickRoar(ServerLevel sl, int t) {
        // The roar holds position and turns slowly toward the target.
        holdPosition();
        if (m_5448_() != null) turnToward(m_5448_().m_20185_(), m_5448_().m_20189_(), 0.8F);
        // At tick 14 the shockwave, shake and effect hit players within 26 blocks.
        if (t == 14) {
            m_5496_(ModSounds.COLOSSUS_SHOCKWAVE.get(), 6F, 0.9F);
            PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.shake(0.45f, 40));
            double floor = getArenaOrigin().m_123342_() + 0.1;
            PlankNet.near(sl, m_20185_(), floor, m_20189_(), 128, PlankNet.shockwave(m_20185_(), floor, m_20189_(), 22, 26, PALE));
            for (var p : playersWithin(sl, 26)) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, false));
            }
        }
        if (t > 14 && t < 50 && t % 3 == 0)
            sl.m_8767_(ModParticles.DUST.get(), m_20185_(), getArenaOrigin().m_123342_() + 0.3, m_20189_(), 6, 8, 0.1, 8, 0.05);
        if (t >= ColossusRig.duration(12, getPhase(), 0)) {
            setAction(0);
            // Leaving the roar keeps any longer cooldown already set, but never under 20.
            cooldown = Math.max(cooldown, 20);
        }
    }

    private void tickCharge(ServerLevel sl, int t) {
        // The wind-up length comes from ColossusRig.windup for the phase; the rush lasts from
        // windup to windup + 24.
        int windup = ColossusRig.windup(getPhase());
        // Ground-level effects use the arena floor, not the body's height.
        double floor = getArenaOrigin().m_123342_() + 0.1;
        // During the wind-up the body holds still and redraws the charge line every 4 ticks.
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
            // Rush speed is 0.60, 0.75 or 0.90 a tick; over the 25 rush ticks that covers 15,
            // 18.75 or 22.5 blocks.
            if (t == windup) {
                m_5496_(ModSounds.COLOSSUS_CHARGE_RUSH.get(), 5F, getPhase() >= 3 ? 1.15F : 1.0F);
                PlankNet.near(sl, m_20185_(), m_20186_(), m_20189_(), 80, PlankNet.shake(0.3f, 30));
            }
            // Drive straight along the locked yaw.
            double yaw = Math.toRadians(lockedAttackYaw);
            double speed = getPhase() >= 3 ? 0.90 : (getPhase() == 2 ? 0.75 : 0.60);
            // The direction uses the locked yaw, so turning the body does not bend the charge.
            double vx = -Math.sin(yaw) * speed, vz = Math.cos(yaw) * speed;
            // Stop once more than 43 blocks from the arena centre.
            if (m_20182_().m_82557_(Vec3.m_82512_(getArenaOrigin())) > 1849.0) vx = vz = 0;
            // From phase 2 the rush hovers 1.4 above the floor; phase 1 keeps vertical velocity.
            if (getPhase() >= 2) hover(vx, vz, 1.4);
            else m_20334_(vx, m_20184_().f_82480_, vz);
            if (t % 2 == 0) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), m_20185_(), floor, m_20189_(), 10, 4, 0.1, 4, 0.15);
                // dust trail behind the charge
                sl.m_8767_(ModParticles.DUST.get(), m_20185_() - vx * 6, floor + .3, m_20189_() - vz * 6, 4, 3, 0.2, 3, 0.04);
                // A scorch mark is laid every 6 ticks.
                if (t % 6 == 0) PlankNet.near(sl, m_20185_(), floor, m_20189_(), 80, PlankNet.scorch(m_20185_(), floor, m_20189_(), 4, 400));
            }
            // At most one player is hit per charge: after the first accepted hit, chargeHit stops
            // further checks until the action changes.
            if (!chargeHit)
                for (var p : playersWithin(sl, 9)) {
                if (p.m_6469_(m_269291_().m_269333_(this), getPhase() >= 3 ? 15F : 12F)) {
                    knockAway(p, 1.3, 0.5);
                    chargeHit = true; harmedPlayer = true;
                    m_5496_(ModSounds.COLOSSUS_SLAM.get(), 3F, 1.2F);
                    PlankNet.to((ServerPlayer) p, PlankNet.shake(0.7f, 25));
                }
            }
        } else {
            // After the rush the body holds, and plants with dust and a step at windup + 25.
            holdPosition();
            // recover — plant at the end of the run
            if (t == windup + 25) {
                sl.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + .3, m_20189_(), 30, 6, 0.2, 6, 0.08);
                m_5496_(ModSounds.COLOSSUS_STEP.get(), 4F, 0.7F);
                PlankNet.near(sl, m_20185_(), floor, m_20189_(), 80, PlankNet.shakeAt(m_20185_(), floor, m_20189_(), 0.4f, 40, 20));
            }
        }
        // The attack ends by duration for the phase.
        if (t >= ColossusRig.duration(2, getPhase(), 0)) finishAttack();
    }

    private void tickClawSlam(ServerLevel level, int t) {
        holdPosition();
        Vec3 forward = Vec3.m_82498_(0f, lockedAttackYaw);
        // The impact point is fixed 12 blocks ahead along the locked yaw.
        Vec3 impact = m_20182_().m_82549_(forward.m_82490_(12.0));
        double floor = getArenaOrigin().m_123342_() + 0.1;

        // The telegraph ring grows every 5 ticks: radius 9 × (0.3 + 0.7 t/50), which is 2.7 at
        // tick 0 and 8.37 at tick 45.
        if (t < 50 && t % 5 == 0) {
            localRing(level, impact.f_82479_, floor + 0.2, impact.f_82481_,
                    9.0 * (0.3 + 0.7 * t / 50.0), ModParticles.EMBER.get());
        }
        if (t == 30) m_5496_(ModSounds.CREAK.get(), 4f, 0.6f);
        if (t == 48)
            m_5496_(ModSounds.COLOSSUS_CLAW_SWING.get(), 4f, 0.75f);

        // The slam lands at tick 56. The 21-block pre-filter (12 + 9) finds candidates, and only
        // those within 9 blocks of the impact (81 = 9²) are hit.
        if (t == 56) {
            for (Player p : playersWithin(level, 21.0)) {
                Vec3 off = p.m_20182_().m_82546_(impact).m_82542_(1, 0, 1);
                if (off.m_82556_() > 81.0) continue;
                // Damage is 14, 16 or 18 by phase.
                float dmg = getPhase() >= 3 ? 18f
                        : getPhase() == 2 ? 16f
                                : 14f;
                if (p.m_6469_(m_269291_().m_269333_(this), dmg)) {
                    knockAway(p, 0.85, 0.55);
                    harmedPlayer = true;
                }
            }
            m_5496_(ModSounds.COLOSSUS_SLAM.get(), 5f, 0.85f);
            level.m_8767_(ModParticles.SPLINTER.get(), impact.f_82479_,
                    floor + 0.35, impact.f_82481_, 70, 6.0, 0.12, 6.0, 0.28);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                    Blocks.f_50652_.m_49966_()), impact.f_82479_, floor, impact.f_82481_, 50, 7.0, 0.08, 7.0, 0.16);
            level.m_8767_(ModParticles.DUST.get(), impact.f_82479_,
                    floor + 0.3, impact.f_82481_, 30, 5.0, 0.3, 5.0, 0.06);
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.shockwave(
                    impact.f_82479_, floor, impact.f_82481_, 14f, 18, PALE));
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.scorch(
                    impact.f_82479_, floor, impact.f_82481_, 6f, 900));
            PlankNet.near(level, impact.f_82479_, floor, impact.f_82481_, 96, PlankNet.shakeAt(
                    impact.f_82479_, floor, impact.f_82481_, 0.85f, 40f, 30));
            // From phase 2, three bolts fall from 12 blocks above onto random spots within ±5 of
            // the impact.
            if (getPhase() >= 2) for (int k = 0; k < 3; k++) {
                strikeBolt(level, impact.m_82520_(0, 12, 0), impact.m_82520_((f_19796_.m_188500_() - 0.5) * 10,
                        0, (f_19796_.m_188500_() - 0.5) * 10), false);
            }
        }
        // Dust lingers at the impact until tick 70.
        if (t > 56 && t < 70 && t % 3 == 0) {
            level.m_8767_(ModParticles.DUST.get(), impact.f_82479_, floor + 0.5,
                    impact.f_82481_, 5, 4.0, 0.5, 4.0, 0.03);
        }
        if (t == 70) m_5496_(ModSounds.CREAK.get(), 3f, 0.9f);

        if (t >= ColossusRig.duration(3, getPhase(), 0)) finishAttack();
    }

    private void tickSweep(ServerLevel level, int t) {
        holdPosition();
        // The sweep centre is 6 blocks ahead along the locked yaw.
        Vec3 fwd = Vec3.m_82498_(0f, lockedAttackYaw);
        Vec3 centre = m_20182_().m_82549_(fwd.m_82490_(6.0));
        double floor = getArenaOrigin().m_123342_() + 0.1;

        if (t == 26) m_5496_(ModSounds.COLOSSUS_CLAW_SWING.get(), 5f, 0.95f);

        // Flames are drawn over ticks 27–36. k goes from 0 to 1, so the angle swings from +100° to
        // −100° for variant 0 and the reverse for variant 1.
        if (t >= 27 && t <= 36) {
            float k = (t - 27) / 9f;
            int lead = getVariant();
            float ang = (float) Math.toRadians(lockedAttackYaw
                    + (lead == 0 ? 1 : -1) * (100 - 200 * k));
            // Each tick draws points every 2 blocks from 4 to 16 blocks out.
            for (int r = 4; r <= 17; r += 2) {
                double px = centre.f_82479_ - Math.sin(ang) * r;
                double pz = centre.f_82481_ + Math.cos(ang) * r;
                level.m_8767_(ParticleTypes.f_123766_, px, floor + 1.5, pz, 1, 0, 0, 0, 0);
                level.m_8767_(ModParticles.EMBER.get(), px, floor + 1.2, pz, 1, 0.2, 0.2, 0.2, 0.02);
            }
        }

        // Damage is applied once, at tick 31.
        if (t == 31 && !sweepHit) {
            sweepHit = true;
            for (Player p : playersWithin(level, 22)) {
                Vec3 off = p.m_20182_().m_82546_(centre).m_82542_(1, 0, 1);
                double dist = off.m_82553_();
                // Only the ring the arc covers is hit, 3.5 to 17.5 blocks from the centre and within
                // 100 degrees of the locked facing. The flames are drawn from 4 to 16 blocks.
                // Players well above the floor clear the sweep.
                if (dist < 3.5 || dist > 17.5) continue;
                // A dot product of at least dist × cos 100° means the player is within 100° of the
                // locked facing.
                if (off.m_82526_(fwd) < dist * Math.cos(Math.toRadians(100))) continue;
                if (p.m_20186_() >= floor + 4.5) continue;
                if (p.m_6469_(m_269291_().m_269333_(this),
                        getPhase() >= 3 ? 14f
                                : 11f)) {
                    // Knockback is sideways, in the sweep's direction: the sign follows the
                    // variant.
                    Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_)
                            .m_82490_(getVariant() == 0 ? -1.0 : 1.0);
                    p.m_5997_(side.f_82479_ * 1.3, 0.35, side.f_82481_ * 1.3);
                    p.f_19864_ = true;
                    harmedPlayer = true;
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
        // The previous plan is discarded, so the pending indices always match this rupture.
        pending.clear();
        Vec3 from = m_20182_();
        // The rupture aims at the target, or 24 blocks ahead along the locked yaw when there is
        // none.
        Vec3 to = m_5448_() != null ? m_5448_().m_20182_()
                : from.m_82549_(Vec3.m_82498_(0f, lockedAttackYaw).m_82490_(24.0));
        Vec3 dir = to.m_82546_(from).m_82542_(1, 0, 1).m_82541_();
        // Phase 2 and later fire three lines; phase 1 fires one.
        int lines = getPhase() >= 2 ? 3 : 1;

        for (int l = 0; l < lines; l++) {
            // The spread per line is 0.38 rad: with three lines l = 0, 1, 2 gives −0.38, 0 and
            // +0.38.
            double spread = (l - (lines - 1) / 2.0) * 0.38;
            // rotate the aim line around y for the side lines
            Vec3 d = new Vec3(dir.f_82479_ * Math.cos(spread) - dir.f_82481_ * Math.sin(spread), 0,
                    dir.f_82479_ * Math.sin(spread) + dir.f_82481_ * Math.cos(spread));
            for (int i = 0; i < 9; i++) {
                // Points sit 6 + 3.4i blocks out, from 6 to 33.2.
                Vec3 p = from.m_82549_(d.m_82490_(6.0 + i * 3.4));
                pending.add(new Vec3(p.f_82479_, floor, p.f_82481_));
                // Each circle lasts 32 + 5i ticks, ending on the tick its point erupts.
                PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.circle(
                        p.f_82479_, floor, p.f_82481_, 2.4f, 32 + i * 5, EMBER_RED));
            }
        }
    }

    private void tickRupture(ServerLevel level, int t) {
        holdPosition();
        int lines = getPhase() >= 2 ? 3 : 1;

        for (int i = 0; i < 9; i++) {
            // Point i erupts at tick 32 + 5i, from 32 to 72.
            if (t != 32 + i * 5) continue;

            for (int l = 0; l < lines; l++) {
                // Points are stored line-major, so l × 9 + i finds point i of line l; the size
                // check guards a shorter list.
                int idx = l * 9 + i;
                if (idx >= pending.size()) continue;
                Vec3 p = pending.get(idx);
                level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_,
                        ModSounds.COLOSSUS_RUPTURE.get(), SoundSource.HOSTILE, 2.5f,
                        0.9f + i * 0.03f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50705_.m_49966_()), p.f_82479_, p.f_82480_ + 0.5, p.f_82481_,
                        30, 1.2, 0.8, 1.2, 0.25);
                level.m_8767_(ModParticles.SPLINTER.get(), p.f_82479_,
                        p.f_82480_ + 0.8, p.f_82481_, 20, 0.8, 1.2, 0.8, 0.35);
                level.m_8767_(ModParticles.DUST.get(), p.f_82479_,
                        p.f_82480_ + 0.3, p.f_82481_, 6, 1.2, 0.2, 1.2, 0.04);
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 80, PlankNet.pillar(
                        p.f_82479_, p.f_82480_, p.f_82481_, 1.3f, 5.5f, 14, AMBER));
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 80, PlankNet.scorch(
                        p.f_82479_, p.f_82480_, p.f_82481_, 2.5f, 700));
                PlankNet.near(level, p.f_82479_, p.f_82480_, p.f_82481_, 40, PlankNet.shakeAt(
                        p.f_82479_, p.f_82480_, p.f_82481_, 0.25f, 16f, 10));
                // Players within 2.4 blocks horizontally and 3 vertically of a point are hit and
                // thrown upward.
                for (Player hit : level.m_6443_(Player.class, new AABB(p, p).m_82377_(2.4, 3, 2.4),
                        pl -> pl.m_6084_() && !pl.m_7500_() && !pl.m_5833_())) {
                    if (hit.m_6469_(m_269291_().m_269333_(this),
                            getPhase() >= 3 ? 12f
                                    : 9f)) {
                        hit.m_5997_(0, 0.85, 0);
                        hit.f_19864_ = true;
                        harmedPlayer = true;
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
            // Every 3rd tick before 62, six motes start 60–100% of the radius out and are given
            // the vector toward the core scaled by 0.06, with a count of 0.
            for (int i = 0; i < 6; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2;
                double r = radius * (0.6 + f_19796_.m_188500_() * 0.4);
                Vec3 from = new Vec3(m_20185_() + Math.cos(a) * r,
                        floor + 1 + f_19796_.m_188500_() * 6, m_20189_() + Math.sin(a) * r);
                Vec3 v = c.m_82546_(from).m_82490_(0.06);
                level.m_8767_(ModParticles.GLOW_MOTE.get(), from.f_82479_, from.f_82480_,
                        from.f_82481_, 0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
            // From tick 30 a spark ring around the core shrinks: radius 2 + (62 − t) × 0.05, from
            // 3.6 down to 2.05.
            if (t >= 30) localRing(level, c.f_82479_, c.f_82480_, c.f_82481_,
                    2.0 + (62 - t) * 0.05, ModParticles.CORE_SPARK.get());
        }

        // The blast at tick 64 only hurts players that pass the m_21574_ check.
        if (t == 64) {
            for (Player p : playersWithin(level, radius)) {
                if (!m_21574_().m_148306_(p)) continue;
                // Damage is 10, 13 or 15 by phase.
                if (p.m_6469_(m_269291_().m_269333_(this), getPhase() >= 3
                        ? 15f
                        : getPhase() == 2 ? 13f
                        : 10f)) {
                    knockAway(p, 0.75, 0.35);
                    harmedPlayer = true;
                }
            }
            m_5496_(ModSounds.COLOSSUS_PULSE_BLAST.get(), 6f,
                    getPhase() >= 3 ? 1.1f : 0.9f);
            PlankNet.near(level, m_20185_(), floor, m_20189_(), 128, PlankNet.shockwave(
                    m_20185_(), floor, m_20189_(), (float) radius, 20, AMBER));
            // a flash, then the harder shake
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.flash(
                    AMBER, 10, 0.3f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128, PlankNet.shake(0.55f, 30));
            level.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                    60, 2, 2, 2, 0.6);
            level.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                    20, 3, 1, 3, 0.3);
        }

        if (t >= ColossusRig.duration(4, getPhase(), 0)) finishAttack();
    }

    // ===================================================================== lantern capture

    private void tickCapture(ServerLevel level, int t) {
        holdPosition();
        double floor = getArenaOrigin().m_123342_() + 0.1;

        // Rings of radius 24 mark the grab range until tick 48.
        if (t < 48 && t % 5 == 0) {
            ring(level, 24.0, ModParticles.GLOW_MOTE.get(), floor + 0.3);
        }
        if (t == 20) PlankNet.near(level, m_20185_(), floor, m_20189_(), 96, PlankNet.ring(
                m_20185_(), floor, m_20189_(), 24f, 22f, 28, PALE));
        if (t == 30)
            m_5496_(ModSounds.COLOSSUS_CAPTURE.get(), 5f,
                    getPhase() >= 3 ? 1.1f : 0.9f);

        // the grab: the closest visible player is taken
        if (t == 48) {
            // At tick 48 the nearest player within 24 blocks who passes the m_21574_ check is
            // taken.
            Player chosen = playersWithin(level, 24.0).stream()
                    .filter(p -> m_21574_().m_148306_(p))
                    .min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
            if (chosen != null) {
                captive = chosen.m_20148_();
                // The hold height is measured from the victim's own Y at the grab.
                captureFloor = chosen.m_20186_();
                chosen.m_5661_(Component.m_237115_("message.plankrealm.capture_warning"), true);
                PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96,
                        PlankNet.tether(m_19879_(), chosen.m_19879_(), 62));
                PlankNet.to((ServerPlayer) chosen, PlankNet.flash(PALE, 12, 0.25f));
                level.m_5594_(null, chosen.m_20183_(),
                        ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 1.5f, 1f);
            }
        }

        Player victim = captive == null ? null : level.m_46003_(captive);
        // The capture breaks when the victim is excluded by the usual player checks, more than 32
        // blocks away (1024 = 32²) or fails the m_21574_ check.
        if (victim != null && (victim.m_7500_() || victim.m_5833_() || !victim.m_6084_()
                || victim.m_20280_(this) > 1024.0
                || !m_21574_().m_148306_(victim))) {
            releaseCapture();
            victim = null;
        }

        // the hold: ease them ahead of the boss and up off the floor, damage after a beat
        if (victim != null && t >= 48 && t < 110) {
            Vec3 forward = Vec3.m_82498_(0f, lockedAttackYaw);
            // The goal is 11 blocks ahead along the locked yaw and 2.2 above the capture height.
            Vec3 goal = new Vec3(m_20185_() + forward.f_82479_ * 11, captureFloor + 2.2,
                    m_20189_() + forward.f_82481_ * 11);
            // blend their velocity toward the goal, clamped so the pull stays gentle
            Vec3 delta = goal.m_82546_(victim.m_20182_());
            Vec3 old = victim.m_20184_();
            // Horizontal velocity keeps 60% of itself plus 4.5% of the gap, clamped to ±0.16;
            // vertical uses 9%, clamped to −0.04..0.14.
            victim.m_20334_(
                    Mth.m_14008_(old.f_82479_ * 0.6 + delta.f_82479_ * 0.045, -0.16, 0.16),
                    Mth.m_14008_(old.f_82480_ * 0.6 + delta.f_82480_ * 0.09, -0.04, 0.14),
                    Mth.m_14008_(old.f_82481_ * 0.6 + delta.f_82481_ * 0.045, -0.16, 0.16));
            victim.f_19789_ = 0f;
            victim.f_19864_ = true;
            // the wires: glow motes from the core to them, so you can trace exactly who it has
            if (t % 3 == 0) {
                Vec3 from = corePosition();
                Vec3 to = victim.m_146892_();
                // Twelve motes are placed evenly from the core to the eyes, at i/11.
                for (int i = 0; i < 12; i++) {
                    Vec3 p = from.m_165921_(to, i / 11.0);
                    level.m_8767_(ModParticles.GLOW_MOTE.get(), p.f_82479_, p.f_82480_,
                            p.f_82481_, 1, 0.07, 0.07, 0.07, 0);
                }
                // and a wisp around them
                level.m_8767_(ModParticles.WISP.get(), to.f_82479_, to.f_82480_, to.f_82481_, 1, 0.2, 0.2, 0.2, 0.02);
            }
            // a heartbeat that rises in pitch as the hold goes on
            if (t % 20 == 8)
                level.m_5594_(null, victim.m_20183_(), ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 1.2f, 1f + (t - 48) / 60f);
            // The hold hurts twice, 4 damage at ticks 80 and 100.
            if (t == 80 || t == 100) {
                if (victim.m_6469_(m_269291_().m_269333_(this),
                        4f)) {
                    harmedPlayer = true;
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
        // The closing sound plays at 104, ahead of the release at 110.
        if (t == 104)
            m_5496_(ModSounds.COLOSSUS_PETAL_CLOSE.get(), 4f, 1f);
        if (t >= ColossusRig.duration(7, getPhase(), 0)) finishAttack();
    }

    // ===================================================================== lightning planting

    private void planLightning(ServerLevel level, double floor) {
        pending.clear();
        List<Player> targets = playersWithin(level, 40.0);
        // Five strikes, or eight in phase 3.
        int strikes = getPhase() >= 3 ? 8
                : 5;
        for (int i = 0; i < strikes; i++) {
            Vec3 p;
            // Even strikes aim at players in turn, index (i/2) % count, leading each by 18 × their
            // horizontal velocity with ±1.5 jitter; odd strikes land randomly 8–32 blocks out.
            if (!targets.isEmpty() && i % 2 == 0) {
                // read the player's movement and aim where they are heading
                Player pl = targets.get((i / 2) % targets.size());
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
            // Telegraphs last 38 + 7i ticks, ending when strike i lands.
            PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.circle(
                    p.f_82479_, floor, p.f_82481_, 3f, 38 + i * 7,
                    AMBER));
            PlankNet.near(level, p.f_82479_, floor, p.f_82481_, 96, PlankNet.pillar(
                    p.f_82479_, floor, p.f_82481_, 0.5f, 18f,
                    38 + i * 7, -2130712144));
        }
    }

    private void tickLightning(ServerLevel level, int t) {
        hover(0, 0, ColossusRig.hoverHeight(15, t, getPhase(), 0));
        Vec3 core = corePosition();

        // Before tick 38 arcs gather at the core, with a small bolt every 8 ticks.
        if (t < 38 && t % 2 == 0) {
            level.m_8767_(ModParticles.ARC.get(), core.f_82479_, core.f_82480_ + 1, core.f_82481_, 4, 2.5, 2.5, 2.5, 0.1);
            if (t % 8 == 0) {
                strikeBolt(level, core, core.m_82520_((f_19796_.m_188500_() - 0.5) * 10, 3 + f_19796_.m_188500_() * 5, (f_19796_.m_188500_() - 0.5) * 10), true);
            }
        }

        for (int i = 0; i < pending.size(); i++) {
            // Strike i lands at tick 38 + 7i: ticks 38 to 66 for five strikes, up to 87 for eight.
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
                        PlankNet.shockwave(spot.f_82479_, spot.f_82480_, spot.f_82481_, 5f, 10, PALE));
                // The hit box is ±3 blocks horizontally and ±4 vertically around the spot.
                for (Player p : level.m_6443_(Player.class,
                        new AABB(spot, spot).m_82377_(3, 4, 3), pp -> pp.m_6084_() && !pp.m_7500_() && !pp.m_5833_())) {
                    // Damage is 12 from phase 3 on and 9 before that. Only a hit that was actually
                    // accepted sets fire, knocks back and marks harmedPlayer.
                    if (p.m_6469_(m_269291_().m_269548_(), getPhase() >= 3 ? 12 : 9)) {
                        p.m_20254_(2); knockAway(p, 0.4, 0.3); harmedPlayer = true;
                    }
                }
            }
        }
        if (t >= ColossusRig.duration(15, getPhase(), 0)) finishAttack();
    }

    private void markShelters(ServerLevel level, double floor) {
        for (int i = 0; i < 4; i++) {
            // Four shelters at 45°, 135°, 225° and 315°, 26 blocks from the home centre.
            double a = i * Math.PI / 2 + Math.PI / 4;
            double sx = getArenaOrigin().m_123341_() + 0.5 + Math.cos(a) * 26;
            double sz = getArenaOrigin().m_123343_() + 0.5 + Math.sin(a) * 26;
            PlankNet.near(level, sx, floor, sz, 128.0, PlankNet.pillar(sx, floor, sz, 2.2f, 12f, 160, 0xC0FFF2C8));
        }
    }

    private void tickOverbloom(ServerLevel level, int t) {
        hover(0, 0, ColossusRig.hoverHeight(16, t, getPhase(), 0));
        Vec3 core = corePosition();

        // The charge lasts 160 ticks, with p running from 0 to 1.
        float p = t / 160f;
        if (t < 160) {
            if (t % 2 == 0) {
                for (int i = 0; i < 4; i++) {
                    double a = f_19796_.m_188500_() * Math.PI * 2;
                    // Embers converge from a radius that shrinks from 30 to 15 as p grows.
                    double r = 30 * (1 - p * 0.5);
                    Vec3 from = core.m_82520_(Math.cos(a) * r, (f_19796_.m_188500_() - 0.5) * 12, Math.sin(a) * r);
                    Vec3 d = core.m_82546_(from).m_82490_(0.05);
                    level.m_8767_(ModParticles.EMBER.get(), from.f_82479_, from.f_82480_, from.f_82481_, 0, d.f_82479_, d.f_82480_, d.f_82481_, 1.0);
                }
            }
            // The heartbeat pitch rises from 0.6 to 1.6, and the shake grows from 0.1 to 0.35.
            if (t % 20 == 0) level.m_6263_(null, core.f_82479_, core.f_82480_, core.f_82481_, ModSounds.HEARTBEAT.get(), SoundSource.HOSTILE, 4, 0.6f + p);
            if (t % 30 == 0) PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.shake(0.1f + p * 0.25f, 25));
            if (t == 100) m_5496_(ModSounds.COLOSSUS_PULSE_CHARGE.get(), 6f, 1.3f);
            // After tick 120 a small bolt falls to the arena floor every 10 ticks, within ±15
            // blocks.
            if (t > 120 && t % 10 == 0) strikeBolt(level, core, core.m_82520_((f_19796_.m_188500_() - 0.5) * 30, getArenaOrigin().m_123342_() - core.f_82480_, (f_19796_.m_188500_() - 0.5) * 30), true);
        }

        // At 160 the blast hits each player within 40 blocks who passes the m_21574_ check for 22
        // damage, sets fire and knocks them back.
        if (t == 160) {
            m_5496_(ModSounds.COLOSSUS_OVERBLOOM.get(), 8f, 1.0f);
            double floor = getArenaOrigin().m_123342_() + 0.1;
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160.0, PlankNet.flash(0xFFFFF0D0, 26, 0.8f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160.0, PlankNet.shake(1.0f, 60));
            PlankNet.near(level, m_20185_(), floor, m_20189_(), 160.0,
                    PlankNet.shockwave(m_20185_(), floor, m_20189_(), 40, 30, EMBER_RED));
            level.m_8767_(ModParticles.PETAL.get(), core.f_82479_, core.f_82480_, core.f_82481_, 80, 6, 3, 6, 0.5);
            level.m_8767_(ModParticles.EMBER.get(), core.f_82479_, core.f_82480_, core.f_82481_, 120, 8, 4, 8, 0.6);
            for (Player pl : playersWithin(level, 40)) {
                if (m_21574_().m_148306_(pl) && pl.m_6469_(m_269291_().m_269333_(this), 22)) { pl.m_20254_(5); knockAway(pl, 1.2, 0.6); harmedPlayer = true; }
            }
        }
        if (t >= ColossusRig.duration(16, getPhase(), 0)) finishAttack();
    }

    private void strikeBolt(ServerLevel level, Vec3 from, Vec3 to, boolean small) {
        // Sent to players within 128 blocks of the bolt's end. Small bolts use width 4 and a
        // lighter colour; large bolts use 7.
        PlankNet.near(level, to.f_82479_, to.f_82480_, to.f_82481_, 128.0,
                PlankNet.bolt(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_,
                small ? 4 : 7, small ? 0xFFFFD27A : 0xFFFFB347));
    }

    /**
     * leaves a boardling named after the captured victim near the capture
     * site; skipped when eight or more boardlings are already nearby.
     */
    private void leaveWoodenEcho(ServerLevel level, Player victim) {
        // The cap counts boardlings in a box 64 blocks out from the colossus.
        if (level.m_45976_(BoardlingEntity.class,
                m_20191_().m_82400_(64)).size() >= 8) return;
        var echo = ModEntities.BOARDLING.get().m_20615_(level);
        if (echo == null) return;
        // Base position is the victim's X and Z at the capture height.
        BlockPos base = BlockPos.m_274561_(victim.m_20185_(), captureFloor, victim.m_20189_());
        for (int tries = 0; tries < 5; tries++) {
            // Up to five spots are tried, from 2 blocks toward −X to 2 toward +X, all 2 blocks
            // toward +Z of the base.
            BlockPos at = base.m_7918_(tries - 2, 0, 2);
            if (!BoardlingEntity.canSpawn(
                    ModEntities.BOARDLING.get(), level, MobSpawnType.EVENT, at, f_19796_)) continue;
            echo.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, m_146908_(), 0);
            echo.m_6593_(Component.m_237110_("entity.plankrealm.wooden_echo", victim.m_7755_()));
            // The first spot that passes canSpawn ends the search. The echo is only added if the
            // level check passes there.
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
        // Effects apply only on the server and only when a captive is recorded; the field is
        // cleared either way.
        if (captive != null && m_9236_() instanceof ServerLevel level) {
            Player pl = level.m_46003_(captive);
            if (pl != null && pl.m_6084_()) {
                pl.f_19789_ = 0;
                // A living captive has fall distance reset and gets an effect for 100 ticks.
                pl.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, true, true));
            }
            // The tether is faded for everyone within 96 blocks.
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.tether(-1, -1, 1));
        }
        captive = null;
    }

    /** breaking a capture always staggers the blossom. */
    public boolean breakCapture(Player breaker) {
        // Only a bloom (7) or an unmake (22) can be broken; otherwise nothing happens and false is
        // returned.
        if (getAction() != 7 && getAction() != 22) return false;
        unmaking = null;
        releaseCapture();
        // Variant 1 makes the following stagger expose the core for 90 ticks instead of 60.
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
        // Lulls are refused during the 60-tick cooldown, in finales and on the surface.
        if (lullCooldown > 0 || ColossusRig.finale(getAction()) || ColossusRig.surface(getAction())) return false;
        // Actions 6 and 7 count as staggered here.
        boolean staggered = getAction() == 7 || getAction() == 6;
        if (!staggered) {
            by.m_5661_(Component.m_237115_("message.plankrealm.lull_need_stagger"), true);
            return false;
        }
        lullCooldown = 60;

        // Worked case: the first lull makes 1 with sound pitch 1.0; the third makes 3 with pitch
        // 1.2 and soothes.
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
                PlankNet.shockwave(m_20185_(), getArenaOrigin().m_123342_() + 0.1, m_20189_(), 20, 30, LULL_COLOR));

        for (Player watch : playersWithin(level, 64)) {
            // Progress is shown against LULLS_NEEDED, 3.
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
        // setAction here also stores OPENING_FROM, since action 6 is one of the blending actions.
        setAction(6);
        f_19804_.m_135381_(VARIANT, variant);
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 c = corePosition();
            level.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_, 40, 3, 2, 3, 0.3);
            level.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_, 40, 2, 2, 2, 0.4);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.flash(PALE, 6, 0.25f));
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 96.0, PlankNet.shake(0.5f, 20));
            // The pull tether is faded for players within 64 blocks.
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 64.0, PlankNet.tether(-1, -1, 1));
        }
    }

    /**
     * part 8 is the core: while it is exposed, hits there go to the core.
     * everything else takes the normal damage path.
     */
    public boolean hurtPart(int part, DamageSource source, float amount, float xzScale) {
        // Core damage goes through only for part 8, while exposed, outside finales and on the
        // server. Every other hit goes through the normal damage path, which deflects player
        // blows.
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
        // The action is written directly instead of through setAction, so OPENING_FROM and the
        // capture release are handled here by hand.
        releaseCapture();
        f_19804_.m_135381_(OPENING_FROM, getOpening(0));
        f_19804_.m_135381_(ACTION, 19);
        f_19804_.m_135381_(ACTION_TICK, 0);
        m_6710_(null);
        // The player who landed the last lull gets the mercy ending.
        RealmEndings.grantMercy(by);
    }

    private void tickSoothed(ServerLevel level, int t) {
        stopMotion();
        Vec3 core = corePosition();
        // The lullaby plays at 10, the flash and message at 120, and the rest starts at 160.
        if (t == 10) m_5496_(ModSounds.COLOSSUS_LULLABY.get(), 6f, 1.0f);
        if (t % 3 == 0) level.m_8767_(ModParticles.PETAL.get(), core.f_82479_, core.f_82480_ + 3, core.f_82481_,
                3, 6, 2, 6, 0.01);
        if (t % 5 == 0) level.m_8767_(ModParticles.GLOW_MOTE.get(), m_20185_(), m_20186_() + 6, m_20189_(),
                4, 8, 4, 8, 0.01);
        if (t == 120) {
            m_5496_(ModSounds.COLOSSUS_LULLED_HOME.get(), 6f, 0.95f);
            PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 128.0, PlankNet.flash(LULL_COLOR, 40, 0.5f));
            for (Player watch : playersWithin(level, 96)) {
                watch.m_5661_(Component.m_237115_("message.plankrealm.lulled_home"), false);
            }
        }
        if (t >= 160) {
            // rests: lulls and core strikes reset, back to idle and asleep for 18000 ticks
            f_19804_.m_135381_(LULLED, 0);
            coreStrikes = 0;
            f_19804_.m_135381_(FURY, 1);
            // setAction(0) hands control back to the normal path from the next tick.
            setAction(0);
            m_6710_(null);
            // An alone count of 1000 is past the 240 limit, so a resident heads home as soon as
            // the hunt runs.
            aloneTicks = 1000;
            // Sleep blocks targeting for 18000 ticks.
            sleepUntil = level.m_46467_() + 18000L;
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // only this damage type without an attacker really kills it
        if (source.m_276093_(DamageTypes.f_286979_) && source.m_7639_() == null) {
            // Only this case reaches the inherited death handling, after the capture is released.
            releaseCapture(); super.m_6667_(source); return;
        }
        // any other death is undone by healing back to full
        m_21153_(m_21233_());
    }

    /** Death sequence, run every tick with {@code t} ticks elapsed since it began. */
    private void tickDying(ServerLevel level, int t) {
        // While f_20888_ is set, f_20889_ is held at 100 through the whole sequence.
        if (f_20888_ != null) {
            f_20889_ = 100;
        }
        if (getPhase() >= 2) {
            // From phase 2 the body hovers on the dying curve; phase 1 keeps only vertical motion.
            hover(0, 0, ColossusRig.hoverHeight(18, t, getPhase(), getVariant()));
        } else {
            m_20334_(0, m_20184_().f_82480_, 0);
        }
        Vec3 c = corePosition();
        double floor = getArenaOrigin().m_123342_() + 0.1;
        // Variant 1 runs the ash death; variant 0 runs the collapse.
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
                        PlankNet.shockwave(m_20185_(), floor, m_20189_(), 44F, 34, EMBER_RED));
                PlankNet.near(level, m_20185_(), m_20186_(), m_20189_(), 160, PlankNet.shake(1F, 70));
                // At the burst, eight bolts fall 45° apart, 26 blocks out, onto the arena floor.
                for (int i = 0; i < 8; i++) {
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
            // After tick 110, scorches are laid at random spots within ±15 blocks every 4 ticks.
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
            // Legs 0–5 give way one after another at ticks 30, 38, 46, 54, 62 and 70.
            for (int k = 0; k < 6; k++) {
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
            // The body crashes down at tick 146.
            if (t == 146) {
                m_5496_(ModSounds.COLOSSUS_LAND.get(), 8F, 0.75F);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()), m_20185_(),
                        floor, m_20189_(), 120, 12, 0.3, 12, 0.15);
                level.m_8767_(ModParticles.DUST.get(), m_20185_(), floor + 0.3, m_20189_(), 60,
                        12, 0.4, 12, 0.08);
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 160,
                        PlankNet.shockwave(m_20185_(), floor, m_20189_(), 36F, 30, PALE));
                PlankNet.near(level, m_20185_(), floor, m_20189_(), 160, PlankNet.shake(0.9F, 60));
            }
            if (t > 160 && t % 3 == 0) {
                level.m_8767_(ModParticles.WISP.get(), m_20185_(), m_20186_() + 3, m_20189_(), 2,
                        8, 2, 8, 0.03);
            }
        }
        // The ending is recorded with 2 for ash and 0 otherwise before the death call and removal.
        if (t >= ColossusRig.duration(18, getPhase(), getVariant())) {
            RealmEndings.finish(this, ash ? 2 : 0);
            m_20331_(false);
            // The recorded killer's source is used, or a generic one if none was recorded.
            DamageSource src = killedBy != null ? killedBy : m_269291_().m_269264_();
            super.m_6667_(src);
            level.m_8767_(ModParticles.SPLINTER.get(), m_20185_(), m_20186_() + 4, m_20189_(),
                    120, 10, 4, 10, 0.3);
            m_146870_();
        }
    }

    @Override
    protected void m_7625_(DamageSource source, boolean hit) {
        // The ashen variant skips the default handling.
        if (getVariant() != 1) {
            // Variant 0 keeps the inherited behaviour.
            super.m_7625_(source, hit);
        }
    }

    @Override
    protected void m_6153_() {
        // Finale actions run their own death sequence.
        if (!ColossusRig.finale(getAction())) {
            // Outside finales the inherited handling runs.
            super.m_6153_();
        }
    }

    private List<Player> playersWithin(
            ServerLevel level, double radius) {
        // The box spans the radius horizontally and 8 blocks vertically, then the horizontal
        // circle filter drops the box corners. Dead players and those passing m_7500_ or m_5833_
        // are excluded.
        return level.m_6443_(Player.class,
                m_20191_().m_82377_(radius, 8.0, radius),
                p -> p.m_6084_() && !p.m_7500_() && !p.m_5833_()
                        && p.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82556_()
                        <= radius * radius);
    }

    /** Push a player horizontally away from the colossus, with the given lift. */
    private void knockAway(Player player,
            double strength, double lift) {
        // The push direction is horizontal and normalised, from the colossus to the player.
        Vec3 away = player.m_20182_().m_82546_(m_20182_())
                .m_82542_(1, 0, 1).m_82541_();
        player.m_5997_(away.f_82479_ * strength, lift, away.f_82481_ * strength);
        player.f_19864_ = true;
    }

    private void holdPosition() {
        // From phase 2 holding means hovering at the action's height; in phase 1 it means stopping
        // horizontal motion.
        if (getPhase() >= 2) {
            hover(0, 0, ColossusRig.hoverHeight(getAction(), getActionTick(),
                    getPhase(), getVariant()));
        } else {
            stopMotion();
        }
    }

    /** Freeze horizontal motion while keeping vertical velocity. */
    private void stopMotion() {
        // Vertical velocity is kept, so gravity still applies when it is enabled.
        m_20334_(0, m_20184_().f_82480_, 0);
    }

    /**
     * Seek a height above the arena origin with a faint bob, keeping the given horizontal velocity.
     */
    private void hover(double vx, double vz, double desiredHeight) {
        // The target height is arena floor + desiredHeight plus a bob of ±0.18.
        double y = getArenaOrigin().m_123342_() + desiredHeight
                + Math.sin(f_19797_ * 0.055) * 0.18;
        // Vertical speed is 12% of the gap, clamped to −0.25..0.2: 5 blocks below gives 0.6,
        // clamped to 0.2.
        double vy = (y - m_20186_()) * 0.12;
        m_20334_(vx, Mth.m_14008_(vy, -0.25, 0.2), vz);
    }

    private void turnToward(double x, double z, float rate) {
        // Uses the same yaw convention as the hunt: atan2 of the offset, minus 90°.
        float want = (float) (Mth.m_14136_(z - m_20189_(), x - m_20185_())
                * 180 / Math.PI) - 90;
        // Rate is given in tenths of the remaining turn, so rate 1.4 turns 14% of the way per tick.
        m_146922_(Mth.m_14189_(rate / 10f, m_146908_(), want));
        f_20883_ = m_146908_();
        f_20885_ = m_146908_(); // the head is the whole body — nothing swivels
    }

    private void setAction(int action) {
        // OPENING_FROM must be stored before ACTION changes, since getOpening reads the current
        // action.
        if (action == 6 || action == 11 || action == 18 || action == 19) {
            // these actions blend from the opening the body has right now
            f_19804_.m_135381_(OPENING_FROM, getOpening(0F));
        }
        // Leaving the bloom always frees the captive.
        if (getAction() == 7 && action != 7) releaseCapture();
        corePressure = 0F;
        f_19804_.m_135381_(ACTION, action);
        f_19804_.m_135381_(ACTION_TICK, 0);
        // Hit-windows close when their move closes.
        if (action != 2) chargeHit = false;
        // The sweep's flag clears on any action other than 13.
        if (action != 13) sweepHit = false;
    }

    /** Smoothstep on [0, 1]. */
    private static double ease(double f) {
        f = Mth.m_14008_(f, 0, 1);
        return f * f * (3 - 2 * f);
    }

    private void chargeLine(ServerLevel level) {
        // Embers are laid every 2 blocks from 6 to 30 along the locked yaw, 13 points, at arena
        // floor + 0.3.
        double yaw = Math.toRadians(lockedAttackYaw);
        for (int i = 6; i <= 30; i += 2) {
            level.m_8767_(ModParticles.EMBER.get(), m_20185_() - Math.sin(yaw) * i,
                    getArenaOrigin().m_123342_() + 0.3, m_20189_() + Math.cos(yaw) * i,
                    1, 0.3, 0, 0.3, 0);
        }
    }
    private void ring(ServerLevel level, double radius, ParticleOptions particle, double y) {
        // Centred on the body, at the given height.
        localRing(level, m_20185_(), y, m_20189_(), radius, particle);
    }
    private static void localRing(ServerLevel level, double x, double y, double z, double radius,
            ParticleOptions particle) {
        // 32 points, π/16 apart, form a full circle.
        for (int i = 0; i < 32; i++) {
            double a = i * Math.PI / 16;
            level.m_8767_(particle, x + Math.cos(a) * radius, y, z + Math.sin(a) * radius,
                    1, 0.03, 0.03, 0.03, 0);
        }
    }

    // =======================================================================================
    //  Client side
    // =======================================================================================

    private void clientTick() {
        // The smoothing runs every client tick, even when dead; particles only while alive.
        int action = getAction();

        // Advance the lean, turn and flinch smoothing.
        lagXo = lagX;
        lagZo = lagZ;
        turnO = turn;
        flinchO = flinch;
        Vec3 w = m_20184_();
        double rad = Math.toRadians(f_20883_);
        // World velocity is turned into forward and sideways components in the body's frame.
        float fwd = (float) (-w.f_82479_ * Math.sin(rad) + w.f_82481_ * Math.cos(rad));
        float side = (float) (w.f_82479_ * Math.cos(rad) + w.f_82481_ * Math.sin(rad));
        // Spring toward the lean target, then damp the spring so it does not oscillate.
        float tx = Mth.m_14036_(side * 30, -6, 6), tz = Mth.m_14036_(fwd * 30, -6, 6);
        // The spring accelerates 8% toward the target and is damped by 0.86 each tick. The target
        // is 30 × speed clamped to ±6, so 0.2 blocks a tick sideways already saturates it.
        velX += (tx - lagX) * 0.08F;
        velZ += (tz - lagZ) * 0.08F;
        velX *= 0.86F;
        velZ *= 0.86F;
        lagX += velX;
        lagZ += velZ;
        float dy = Mth.m_14177_(f_20883_ - lastYaw);
        lastYaw = f_20883_;
        // Turn eases 15% a tick toward twice the yaw change, clamped to ±8.
        turn += (Mth.m_14036_(dy * 2, -8, 8) - turn) * 0.15F;
        flinch = Math.max(0, flinch - 0.06F);
        // A rising hurt timer marks a new hit and sets the flinch to full.
        if (f_20916_ > lastHurtSeen) flinch = 1;
        lastHurtSeen = f_20916_;

        // Particles only while alive.
        if (!m_6084_()) return;
        // The opening is read with partial 0, once per tick.
        final float opening = getOpening(0F);

        // Chest-state effects.
        if (opening > 0.15F && f_19797_ % 2 == 0) {
            // While the core is open past 0.15, sparks circle it every 2nd tick, plus petals every
            // 6th from phase 2.
            Vec3 c = corePosition();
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
        // At phase or fury 3, outside finales, two random parts shed embers each tick and smoke
        // every 4th.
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
            // From phase 2, off the surface, dust is stirred 3 blocks out on the arena floor.
            double fy = getArenaOrigin().m_123342_() + 0.2;
            double a = f_19796_.m_188500_() * Math.PI * 2;
            m_9236_().m_7106_(ModParticles.DUST.get(), m_20185_() + Math.cos(a) * 3, fy,
                    m_20189_() + Math.sin(a) * 3, Math.cos(a) * 0.3, 0.01, Math.sin(a) * 0.3);
        }
        // Web: flecks along the strand between attachment and anchor.
        if (getWebStrength(0F) > 0.1F && f_19797_ % 4 == 0) {
            // Flecks appear at random points between the back attachment and the ceiling anchor.
            Vec3 fibre = getWebAttachment(0F).m_165921_(getWebAnchor(), f_19796_.m_188500_());
            m_9236_().m_7106_(ModParticles.WEB_FLECK.get(), fibre.f_82479_, fibre.f_82480_, fibre.f_82481_,
                    (f_19796_.m_188500_() - 0.5) * 0.015, -0.03, 0.01);
        }

        // Action particles — each action owns its read.
        if (action == 7 || action == 22) {
            // Motes drawn in toward the core.
            Vec3 c = corePosition();
            // Action 22 draws six motes a tick; the bloom draws four after tick 50 and one before.
            int n = action == 22 ? 6 : (getActionTick() > 50 ? 4 : 1);
            for (int i = 0; i < n; i++) {
                double a = f_19796_.m_188500_() * Math.PI * 2,
                        r = 8 + f_19796_.m_188500_() * 22,
                        h = (f_19796_.m_188500_() - 0.6) * 14;
                double px = c.f_82479_ + Math.cos(a) * r, py = c.f_82480_ + h, pz = c.f_82481_ + Math.sin(a) * r;
                // Every third mote is dust, and all motes move toward the core.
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
        // While staggered, runes rise over the core every 4 ticks.
        if (action == 6 && f_19797_ % 4 == 0) {
            Vec3 c = corePosition();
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
            // One random part a tick sheds a splinter.
            ColossusPart p = parts[f_19796_.m_188503_(parts.length)];
            m_9236_().m_7106_(ModParticles.SPLINTER.get(), p.m_20185_(), p.m_20186_() + p.m_20206_() * 0.5,
                    p.m_20189_(), (f_19796_.m_188500_() - 0.5) * 0.2, 0.1, (f_19796_.m_188500_() - 0.5) * 0.2);
        }
    }

    // =======================================================================================
    //  Rig state
    // =======================================================================================

    /** Fill an animation state for the current frame. */
    public void fillRigState(ColossusRig.State st, float pt) {
        // Copies the synced action, phase, variant and tick plus the interpolated gait, stride and
        // opening into the state.
        st.action = getAction();
        st.phase = getPhase();
        st.variant = getVariant();
        st.t = getActionTick() + pt;
        st.age = f_19797_ + pt;
        st.gait = getGait(pt);
        st.stride = getStride(pt);
        st.opening = getOpening(pt);
        // Slope is derived from the solved feet, so it agrees with the stance it tilts;
        // climbing leaves it at zero.
        st.planted = feet.ready && getAction() != 18;
        // Slope defaults to level and is only set when planted on the ground.
        st.slopeRoll = 0;
        st.slopePitch = 0;
        if (st.planted) {
            // The position is interpolated so the local foot positions match the rendered body.
            double ex = Mth.m_14139_(pt, f_19854_, m_20185_());
            double ey = Mth.m_14139_(pt, f_19855_, m_20186_());
            double ez = Mth.m_14139_(pt, f_19856_, m_20189_());
            ColossusFeet.toLocal(feet, pt, ex, ey, ez, Mth.m_14189_(pt, f_19859_, m_146908_()),
                    getSurfacePitch(pt), st.feet, st.lift);
        }
        if (st.planted && !feet.climb) {
            // The slope uses the heights of feet 0 and 3 against 2 and 5, and of feet 0–2 against
            // 3–5.
            float fore = (st.feet[0][1] + st.feet[3][1]) * 0.5F,
                    rear = (st.feet[2][1] + st.feet[5][1]) * 0.5F,
                    port = (st.feet[0][1] + st.feet[1][1] + st.feet[2][1]) / 3.0F,
                    starboard = (st.feet[3][1] + st.feet[4][1] + st.feet[5][1]) / 3.0F;
            // Worked case: rear 33 units above fore gives atan2(33, 330) = 0.0997, times 0.6 =
            // 0.06. Pitch is capped at ±0.25 × 0.6 = 0.15 and roll at ±0.20 × 0.6 = 0.12.
            st.slopePitch = Mth.m_14036_((float) Math.atan2(rear - fore, 330), -0.25F, 0.25F) * 0.6F;
            st.slopeRoll = Mth.m_14036_((float) Math.atan2(port - starboard, 590), -0.20F, 0.20F) * 0.6F;
        }
    }

    private void updateParts() {
        if (parts == null) return;
        // Parts are placed from the full-tick state: partial 1, then integer tick and age.
        fillRigState(rigState, 1f);
        rigState.t = getActionTick();
        rigState.age = f_19797_;
        // Keep the look and lag inputs neutral.
        rigState.lookYaw = 0f;
        rigState.lagX = rigState.lagZ = rigState.turn = rigState.flinch = 0f;
        ColossusRig.compute(rigState, rigPose);
        float pitch = getSurfacePitch(0f);
        // Chain ends use parts 0-7, leg segments 9-20, blades 21-22.
        for (int chain = 0; chain < 8; chain++) {
            // Chains 0–3 are side −1 and 4–7 side +1; the row is the chain index mod 4.
            int side = chain < 4 ? -1 : 1;
            int row = chain % 4;
            float[][] pts = rigPose.chain[chain];
            float[] hip = rigPose.hip[chain];
            float[] tip = pts[pts.length - 1];
            // Row 3 ends go to parts 6 and 7. Rows 0–2 go to parts 0–2 on side −1 and 3–5 on side
            // +1.
            int paw = row == 3 ? (side < 0 ? 6 : 7)
                    : (side < 0 ? row : row + 3);
            // Model units are divided by 16 to get blocks, and Y is negated.
            placePart(parts[paw], (hip[0] + tip[0]) / 16.0, -(hip[1] + tip[1]) / 16.0,
                    (hip[2] + tip[2]) / 16.0, pitch);
            if (row < 3) {
                for (int bone = 0; bone < 2; bone++) {
                    float[] a = pts[bone];
                    float[] b = pts[bone + 1];
                    // Segments are 9 + (row or row + 3) × 2 + bone. Chain 5 (side +1, row 1) uses
                    // parts 17 and 18.
                    int seg = 9 + (side < 0 ? row : row + 3) * 2 + bone;
                    placePart(parts[seg], (hip[0] + (a[0] + b[0]) * 0.5) / 16,
                            -(hip[1] + (a[1] + b[1]) * 0.5) / 16 - 2.5, (hip[2] + (a[2] + b[2]) * 0.5) / 16, pitch);
                }
            } else {
                // The row-3 chains place blades 21 and 22 from point 4.
                float[] blade = pts[4];
                placePart(parts[side < 0 ? 21 : 22],
                        (hip[0] + blade[0]) / 16.0, -(hip[1] + blade[1]) / 16.0 - 2.5, (hip[2] + blade[2]) / 16.0, pitch);
            }
        }
        float open = Math.min(1f, rigPose.opening);
        // The arch angle follows the opening, up to 90°, moving the core up and back as the
        // blossom opens.
        double arch = open * Math.PI / 2.0;
        double rise = rigPose.bodyY / 16.0;
        double arcTop = Mth.m_14139_(ColossusRig.sm(open / 0.65f), 3.4, 1.2 * Math.cos(arch));
        placePart(parts[8], 0.0,
                14.8 + open * 0.85 + arcTop - 2.6 - rise,
                -4.65 - open * 2.4 - 1.2 * Math.sin(arch), pitch);
        // The body box sits at a fixed model height, lowered by the pose's rise and sink.
        placePart(parts[23], 0.0,
                6.375 - rise - rigPose.sink / 16.0, 6.5, pitch);
    }

    private void placePart(ColossusPart part, double fx, double fy, double fz, float pitch) {
        // The previous position is kept before moving, so the part interpolates.
        part.f_19854_ = part.m_20185_();
        part.f_19855_ = part.m_20186_();
        part.f_19856_ = part.m_20189_();
        // The model point is treated as the part's centre: half the height is added before the
        // transform and removed after.
        Vec3 p = transformModelPoint(fx, fy + part.m_20206_() * 0.5, fz, pitch);
        part.m_6034_(p.f_82479_, p.f_82480_ - part.m_20206_() * 0.5, p.f_82481_);
    }

    /** Rotates a model point by pitch and yaw into world space around the entity. */
    private Vec3 transformModelPoint(double fx, double fy, double fz, float pitch) {
        // Pitch is applied in the YZ plane first, then yaw around the entity.
        double cp = Math.cos(pitch), sp = Math.sin(pitch);
        double dy = fy * cp + fz * sp;
        double dz = fz * cp - fy * sp;
        double rad = Math.toRadians(m_146908_());
        double cs = Math.cos(rad), sn = Math.sin(rad);
        // At yaw 0 this gives x + fx and z − dz, so model +Z maps to world −Z.
        return new Vec3(m_20185_() + fx * cs + dz * sn, m_20186_() + dy,
                m_20189_() + fx * sn - dz * cs);
    }

    private boolean hurtCore(DamageSource source, float amount) {
        // Off the server the hit is rejected.
        if (!(m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Core damage is capped per hit and worth more during action 6.
        float core = Math.min(amount, 24f) * (getAction() == 6 ? 1.5f : 1f);
        Vec3 c = corePosition();
        // A player hitting the core becomes the target if there is none.
        if (source.m_7639_() instanceof Player attacker && m_5448_() == null) {
            m_6710_(attacker);
        }
        level.m_8767_(ModParticles.CORE_SPARK.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                24, 0.8, 0.8, 0.8, 0.35);
        level.m_8767_(ModParticles.PETAL.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                6, 1.2, 0.8, 1.2, 0.12);
        level.m_8767_(ModParticles.EMBER.get(), c.f_82479_, c.f_82480_, c.f_82481_,
                8, 0.6, 0.6, 0.6, 0.08);
        m_5496_(ModSounds.COLOSSUS_CORE_HIT.get(), 5f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
        PlankNet.near(level, c.f_82479_, c.f_82480_, c.f_82481_, 64, PlankNet.flash(PALE, 4, 0.12f));
        flinchPulse();
        // The same amount feeds both the per-bloom stagger counter and the cumulative fury
        // counter.
        coreDamageThisBloom += core;
        coreStrikes += core;
        updateFury(level);
        // In the bloom a hit is at most 24, so one hit cannot reach 36 and two can (48); the
        // counter resets after the stagger.
        if (getAction() == 7 && coreDamageThisBloom >= 36f) {
            unmaking = null;
            releaseCapture();
            stagger(0);
            coreDamageThisBloom = 0f;
            m_5496_(ModSounds.COLOSSUS_STAGGER.get(), 6f, 0.95f);
        }
        // Core hits always report as accepted.
        return true;
    }

    private void flinchPulse() {
        // A light shake goes to players within 96 blocks.
        if (m_9236_() instanceof ServerLevel server) {
            PlankNet.near(server, m_20185_(), m_20186_(), m_20189_(), 96,
                    PlankNet.shake(0.2f, 8));
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only out-of-world damage without an attacker reaches the entity; player blows are deflected.
        if (source.m_276093_(DamageTypes.f_286979_)
                && source.m_7639_() == null) {
            // Only this case reaches the inherited damage handling.
            return super.m_6469_(source, amount);
        }
        // On the server, hits from players not passing m_7500_ or m_5833_ play the deflect
        // effects.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof Player attacker
                && !(attacker.m_7500_() || attacker.m_5833_())) {
            deflect(attacker, source);
        }
        // Every other hit is refused.
        return false;
    }

    private void deflect(Player attacker, DamageSource source) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // Outside the surface and finales, the attacker becomes the target.
        if (!ColossusRig.surface(getAction()) && !ColossusRig.finale(getAction())) {
            m_6710_(attacker);
        }
        // Effects appear at the source position, or 2.5 blocks ahead of the attacker's eyes when
        // there is none.
        Vec3 contact = source.m_7270_() != null
                ? source.m_7270_()
                : attacker.m_146892_().m_82549_(attacker.m_20154_().m_82490_(2.5));
        server.m_8767_(ModParticles.CORE_SPARK.get(), contact.f_82479_, contact.f_82480_, contact.f_82481_,
                8, 0.25, 0.25, 0.25, 0.25);
        server.m_8767_(ModParticles.SPLINTER.get(), contact.f_82479_, contact.f_82480_, contact.f_82481_,
                3, 0.2, 0.2, 0.2, 0.15);
        // The deflect sound plays at most once every 6 ticks.
        if (deflectCooldown <= f_19797_) {
            deflectCooldown = f_19797_ + 6;
            server.m_6263_(null, contact.f_82479_, contact.f_82480_, contact.f_82481_,
                    ModSounds.COLOSSUS_DEFLECT.get(), SoundSource.HOSTILE, 1.6f,
                    0.85f + this.f_19796_.m_188501_() * 0.3f);
            // One time in three the player is told the blow did nothing, with a hint when the core
            // is exposed.
            if (attacker instanceof ServerPlayer sp && this.f_19796_.m_188503_(3) == 0) {
                sp.m_5661_(Component.m_237115_(
                        coreExposed()
                                ? "message.plankrealm.unharmed_core"
                                : "message.plankrealm.unharmed"), true);
            }
        }
    }

    // Immune to all but attacker-less out-of-world damage, to effects, fire, despawning, pushing and fall damage.
    @Override public boolean m_6673_(DamageSource source) {
        // Matches the damage override: only the attacker-less case is allowed through.
        return !source.m_276093_(DamageTypes.f_286979_) || source.m_7639_() != null;
    }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_5825_() { return true; }
    @Override public void m_142687_(Entity.RemovalReason reason) {
        // Removal releases any captive and clears every player from the boss bar first.
        releaseCapture();
        bossBar.m_7706_();
        super.m_142687_(reason);
    }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_8028_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * The returned value is fixed at 16.5, whatever the pose or dimensions.
     */
    @Override protected float m_6431_(Pose pose, EntityDimensions dimensions) { return 16.5f; }
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.COLOSSUS_HURT.get(); }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {}
    @Override protected float m_6121_() { return 3f; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Phase is written but is always reset to 1 on load.
        super.m_7380_(tag);
        tag.m_128405_("Phase", getPhase());
        tag.m_128405_("Action", getAction());
        tag.m_128405_("ActionTick", getActionTick());
        tag.m_128405_("AttackSequence", attackSequence);
        tag.m_128405_("AttackCooldown", cooldown);
        tag.m_128405_("Lulls", getLulls());
        tag.m_128405_("Fury", getFury());
        // A constant written with every save.
        tag.m_128405_("HabitatVersion", 3);
        tag.m_128379_("CeilingResident", f_19804_.m_135370_(RESIDENT));
        tag.m_128350_("DescentX", f_19804_.m_135370_(DESCENT_X));
        tag.m_128350_("DescentZ", f_19804_.m_135370_(DESCENT_Z));
        tag.m_128350_("Gait", f_19804_.m_135370_(GAIT));
        tag.m_128350_("OpeningFrom", f_19804_.m_135370_(OPENING_FROM));
        tag.m_128379_("HarmedPlayer", harmedPlayer);
        tag.m_128350_("Alert", alert);
        tag.m_128356_("SleepUntil", sleepUntil);
        tag.m_128350_("CoreStrikes", coreStrikes);
        // The origin is written only once it has been set.
        if (arenaOrigin != null) tag.m_128365_("ArenaOrigin", NbtUtils.m_129224_(arenaOrigin));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The phase always reloads as 1.
        f_19804_.m_135381_(PHASE, 1);
        int action = tag.m_128451_("Action");
        boolean resident = tag.m_128471_("CeilingResident");
        f_19804_.m_135381_(RESIDENT, resident);
        // Only a ceiling resident resumes its saved action; everything else starts over at 0.
        boolean resume = resident
                && (action == 1 || ColossusRig.ceiling(action));
        // Only a resident in a ceiling action or the descent resumes; anything else restarts at
        // action 0 with tick 0.
        f_19804_.m_135381_(ACTION, resume ? action : 0);
        // The resumed tick is clamped to 0..320 for the descent and climb, which are 320-tick
        // paths, and to 0..100000 otherwise.
        f_19804_.m_135381_(ACTION_TICK, resume
                ? Mth.m_14045_(tag.m_128451_("ActionTick"), 0,
                        action == 1 || action == 11 ? 320 : 100000)
                : 0);
        f_19804_.m_135381_(DESCENT_X, tag.m_128457_("DescentX"));
        f_19804_.m_135381_(DESCENT_Z, tag.m_128457_("DescentZ"));
        f_19804_.m_135381_(GAIT, tag.m_128457_("Gait"));
        // The previous gait is seeded from the saved value so the walk cycle does not jump.
        gaitPrevious = tag.m_128457_("Gait");
        f_19804_.m_135381_(OPENING_FROM, tag.m_128457_("OpeningFrom"));
        f_19804_.m_135381_(LULLED, Mth.m_14045_(tag.m_128451_("Lulls"), 0, 2));
        attackSequence = Math.max(0, tag.m_128451_("AttackSequence"));
        // A loaded attack cooldown is never below 40.
        cooldown = Math.max(40, tag.m_128451_("AttackCooldown"));
        harmedPlayer = tag.m_128471_("HarmedPlayer");
        alert = tag.m_128457_("Alert");
        sleepUntil = tag.m_128454_("SleepUntil");
        coreStrikes = tag.m_128457_("CoreStrikes");
        // The stage is rebuilt straight from the thresholds, without tickAlert's hysteresis.
        alertStage = alert >= LISTEN ? 2 : alert >= STIR ? 1 : 0;
        f_19804_.m_135381_(FURY, Mth.m_14045_(tag.m_128451_("Fury"), 1, 3));
        if (tag.m_128441_("ArenaOrigin")) {
            // setArenaOrigin also updates synced HOME for clients.
            setArenaOrigin(NbtUtils.m_129239_(tag.m_128469_("ArenaOrigin")));
        }
        // A colossus with 1 health or less that is not resuming is raised to 2.
        if (m_21223_() <= 1.0f && !resume) m_21153_(2.0f);
    }

}
