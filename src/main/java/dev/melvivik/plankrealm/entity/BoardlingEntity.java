package dev.melvivik.plankrealm.entity;

import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Boardling - a plank-bodied mob. Players who stare at it draw it closer; while watched from beyond
 * close range it freezes in place. Hostile acts anger it, and it attacks with telegraphed swings
 * whose windup can be interrupted by hard hits.
 */
public class BoardlingEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> APPEARANCE = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ALERT = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ANGRY = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> FROZEN = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    /** Knocked-down ticks, counting up to 70; 7-55 is the fallen phase. */
    private static final EntityDataAccessor<Integer> DOWN = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    /** Brief flinch freeze to sell a hard hit. */
    private static final EntityDataAccessor<Integer> STAGGER = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135028_);
    /** Synced pacified flag. */
    private static final EntityDataAccessor<Boolean> CALM = SynchedEntityData.m_135353_(BoardlingEntity.class, EntityDataSerializers.f_135035_);

    private int pacifiedTicks, angerTicks;
    private int attackCooldown;
    private int combo;
    private int idleSound = 80;
    private int stareTicks;
    @Nullable private UUID stareTarget;
    // Apparition state.
    private boolean apparition;
    private int apparitionAge;
    private int seenFor;
    // Puppet client state: impact flinch + body-lag inertia + held walk pose.
    private float flinch, flinchO, flinchSide;
    private float lagX, lagXo, lagZ, lagZo, velX, velZ;
    private float heldWalkPos, heldWalkSpeed;
    private boolean held;
    private int lastHurtSeen;

    public BoardlingEntity(EntityType<? extends BoardlingEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22277_, 24.0)
                .m_22268_(Attributes.f_22278_, 0.30);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(APPEARANCE, BoardlingRig.APPEAR_LENGTH);
        this.f_19804_.m_135372_(ATTACK, 0);
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(ALERT, 0);
        this.f_19804_.m_135372_(ANGRY, false);
        this.f_19804_.m_135372_(CALM, false);
        this.f_19804_.m_135372_(FROZEN, 0);
        this.f_19804_.m_135372_(DOWN, 0);
        this.f_19804_.m_135372_(STAGGER, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TelegraphAttackGoal());
        this.f_21345_.m_25352_(2, new CreepGoal());
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.65, 0.001F));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    public int getAppearanceTicks() { return this.f_19804_.m_135370_(APPEARANCE); }
    public int getAttackTicks() { return this.f_19804_.m_135370_(ATTACK); }
    public int getAttackVariant() { return this.f_19804_.m_135370_(VARIANT); }
    public int getAlertTicks() { return this.f_19804_.m_135370_(ALERT); }
    public boolean isAngry() { return this.f_19804_.m_135370_(ANGRY); }
    public int getFrozenTicks() { return this.f_19804_.m_135370_(FROZEN); }
    public int getDownTicks() { return this.f_19804_.m_135370_(DOWN); }
    public int getStaggerTicks() { return this.f_19804_.m_135370_(STAGGER); }
    public boolean isDown() { int d = getDownTicks(); return d > 6 && d < 56; }
    /** True during the windup beat before it swings. */
    public boolean isWindingUp() { int a = getAttackTicks(); return a > 0 && a < 14; }

    /** Knocks it down: cancels any attack, stops it and turns it toward the attacker. */
    public void knockDown(Player by) {
        // Knockdowns do not stack or restart: a mob that is already down ignores further
        // knockdowns until its counter clears.
        if (this.m_9236_().f_46443_ || getDownTicks() > 0) return;
        this.f_19804_.m_135381_(ATTACK, 0);
        this.f_19804_.m_135381_(DOWN, 1);
        this.f_19804_.m_135381_(STAGGER, 0);
        this.f_19804_.m_135381_(FROZEN, 0);
        this.m_21573_().m_26573_();
        // It keeps at least a 30-tick cooldown so it cannot swing immediately after getting up.
        this.attackCooldown = Math.max(this.attackCooldown, 30);
        if (by != null) {
            // Face the attacker at the moment it collapses, like a struck prop.
            Vec3 d = this.m_20182_().m_82546_(by.m_20182_());
            this.m_146922_((float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) + 90.0F);
            this.f_20883_ = this.m_146908_();
        }
    }

    /** Short flinch freeze for a hard hit. Cancels an early windup (your counterplay). */
    public void stagger(int ticks) {
        if (this.m_9236_().f_46443_ || getDownTicks() > 0) return;
        // Only a windup before tick 15 is cancelled. Once the hit has resolved, a stagger freezes
        // movement but lets the swing animation finish.
        if (getAttackTicks() > 0 && getAttackTicks() < BoardlingRig.ATTACK_HIT) this.f_19804_.m_135381_(ATTACK, 0);
        this.f_19804_.m_135381_(STAGGER, Math.max(getStaggerTicks(), ticks));
        // The cooldown is at least the stagger plus 6 ticks, so it cannot swing the moment it
        // recovers.
        this.attackCooldown = Math.max(this.attackCooldown, ticks + 6);
    }

    /** Player started staring at it: it creeps toward them (if it isn't angered or pacified). */
    public void stareAt(Player p, int ticks) {
        // Staring only drives the creep while the mob is neither angry nor pacified. Repeated
        // calls extend the stare but never shorten it.
        if (this.m_9236_().f_46443_ || isAngry() || pacifiedTicks != 0) return;
        stareTarget = p.m_20148_();
        stareTicks = Math.max(stareTicks, ticks);
    }

    /** True if the player looks at it from within 40 blocks with line of sight. Client + server safe
     *  (pure geometry). */
    public boolean isWatchedBy(Player p) {
        Vec3 to = this.m_146892_().m_82546_(p.m_146892_());
        double d = to.m_82553_();
        // The negated comparisons also reject NaN. Below 0.01 the eye positions coincide and
        // normalizing by d would blow up.
        if (!(d > 40.0) && !(d < 0.01)) {
            // A dot product above 0.8 means the look vector is within about 37 degrees of the
            // direction to the mob.
            return p.m_20252_(1.0F).m_82526_(to.m_82490_(1.0 / d)) > 0.8 && p.m_142582_(this);
        }
        return false;
    }

    /** Pacified: not hostile. The client reads the synced flag. */
    public boolean isPacified() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(CALM) : pacifiedTicks > 0;
    }

    // ---- Client puppet accessors (inertia + flinch) ----

    /** Eased flinch amount (1 -> 0 after each blow). */
    public float springFlinch(float pt) { return Mth.m_14179_(pt, flinchO, flinch); }
    /** Random side (-1/+1) of the last flinch. */
    public float flinchSide() { return flinchSide; }
    /** Body-lag lateral offset: springs back (inertia). */
    public float springLagX(float pt) { return Mth.m_14179_(pt, lagXo, lagX); }
    /** Body-lag fore/aft offset. */
    public float springLagZ(float pt) { return Mth.m_14179_(pt, lagZo, lagZ); }

    public void provoke(Player player) {
        if (this.m_9236_().f_46443_ || !this.m_6084_() || pacifiedTicks != 0) return;
        if (player.m_7500_() || player.m_5833_()) return;
        if (!isAngry()) {
            this.f_19804_.m_135381_(ALERT, 1);
            this.m_5496_(ModSounds.BOARDLING_ALERT.get(), 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            // A newly angered mob waits at least 14 ticks before its first swing. Re-provoking an
            // already angry mob only refreshes the 600-tick anger.
            this.attackCooldown = Math.max(this.attackCooldown, 14);
        }
        this.m_6710_(player);
        this.angerTicks = 600;
        this.f_19804_.m_135381_(ANGRY, true);
    }

    /** Calms it for the given ticks: drops its target, anger and any pending swing. */
    public void pacify(int ticks) {
        if (this.m_9236_().f_46443_) return;
        // The calm cue plays when it was angry or not yet pacified. Re-pacifying an already calm
        // mob only extends the timer and stays silent.
        boolean calmCue = isAngry() || pacifiedTicks == 0;
        // The timer never shortens and negative input counts as zero. pacify(0) still clears anger
        // and target, but the mob is not pacified afterwards.
        this.pacifiedTicks = Math.max(this.pacifiedTicks, Math.max(0, ticks));
        this.angerTicks = 0;
        this.m_6710_(null);
        this.f_19804_.m_135381_(ANGRY, false);
        this.f_19804_.m_135381_(ATTACK, 0);
        this.f_19804_.m_135381_(CALM, true);
        this.m_21573_().m_26573_();
        if (calmCue && this.m_9236_() instanceof ServerLevel sl) {
            this.m_5496_(ModSounds.BOARDLING_CALM.get(), 0.8F, 1.0F);
            sl.m_8767_(ModParticles.GLOW_MOTE.get(), this.m_20185_(), this.m_20186_() + 2.4, this.m_20189_(), 10, 0.4, 0.5, 0.4, 0.01);
        }
    }

    // ---- Apparition ----

    public void makeApparition(Player p) {
        this.apparition = true;
        this.stareTarget = p.m_20148_();
        this.f_19804_.m_135381_(APPEARANCE, 0);
        this.m_21557_(true);
        this.m_20331_(true);
        Vec3 d = p.m_20182_().m_82546_(this.m_20182_());
        float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    public boolean isApparition() { return apparition; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            clientTick();
            return;
        }
        if (apparition) {
            tickApparition();
            return;
        }
        // A spawned mob assembles over 40 ticks. The assemble sound plays on the first tick, and
        // every third tick the splinters rise 0.05 blocks per tick.
        if (getAppearanceTicks() > 0) {
            int t = getAppearanceTicks();
            this.f_19804_.m_135381_(APPEARANCE, t - 1);
            // Assembling: hold still.
            this.m_21573_().m_26573_();
            if (t == BoardlingRig.APPEAR_LENGTH) {
                this.m_5496_(ModSounds.BOARDLING_ASSEMBLE.get(), 0.9F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            }
            if (t % 3 == 0 && this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ModParticles.SPLINTER.get(), this.m_20185_(), this.m_20186_() + 0.5 + (BoardlingRig.APPEAR_LENGTH - t) * 0.05,
                        this.m_20189_(), 3, 0.6, 0.4, 0.6, 0.05);
            }
        }
        int down = getDownTicks();
        if (down > 0) {
            // Knocked down: no steering, slides to a stop.
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0, 0.6));
            if (down == 9 && this.m_9236_() instanceof ServerLevel sl) {
                // Hitting the ground: block chunks + dust, and you can HEAR the bash.
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, this.m_20075_()),
                        this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 26, 0.9, 0.05, 0.9, 0.12);
                sl.m_8767_(ModParticles.DUST.get(), this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 10, 0.9, 0.05, 0.9, 0.02);
                this.m_5496_(ModSounds.BOARDLING_KNOCKDOWN.get(), 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            }
            if (down == 52) { // getting-up cue, heard before it's back up and coming
                this.m_5496_(ModSounds.BOARDLING_GETUP.get(), 0.9F, 0.95F + this.f_19796_.m_188501_() * 0.1F);
            }
            // The down counter climbs from 1 to 70 and then clears. isDown covers 7-55, the ground
            // impact fires at 9 and the get-up cue at 52.
            this.f_19804_.m_135381_(DOWN, down >= BoardlingRig.DOWN_LENGTH ? 0 : down + 1);
        }
        if (getStaggerTicks() > 0) {
            this.f_19804_.m_135381_(STAGGER, getStaggerTicks() - 1);
            this.m_21573_().m_26573_();
        }
        tickGaze();
        // The alert counter runs from 1 to 18 and then clears. While it runs, TelegraphAttackGoal
        // holds still, so a freshly provoked mob pauses before it approaches.
        if (getAlertTicks() > 0) this.f_19804_.m_135381_(ALERT, getAlertTicks() >= BoardlingRig.ALERT_LENGTH ? 0 : getAlertTicks() + 1);
        if (pacifiedTicks > 0) {
            pacifiedTicks--;
            if (pacifiedTicks == 0) this.f_19804_.m_135381_(CALM, false);
        }
        if (attackCooldown > 0) attackCooldown--;
        if (angerTicks > 0) angerTicks--;
        // Idle groans, only while not angry.
        if (--idleSound <= 0) {
            idleSound = 120 + this.f_19796_.m_188503_(200);
            if (!isAngry()) {
                this.m_5496_(ModSounds.BOARDLING_IDLE.get(), 0.5F, 0.85F + this.f_19796_.m_188501_() * 0.3F);
            }
        }

        // Aggro drops once the target dies, the anger timer runs out, or the target is a player in
        // creative or spectator mode. Any pending swing is cancelled with it.
        if (this.m_5448_() != null && (!this.m_5448_().m_6084_() || angerTicks == 0 || this.m_5448_() instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
            this.m_6710_(null);
            this.f_19804_.m_135381_(ANGRY, false);
            this.f_19804_.m_135381_(ATTACK, 0);
        }

        int attack = getAttackTicks();
        if (attack > 0) {
            if (attack == 9) this.m_5496_(ModSounds.BOARDLING_SWING.get(), 0.9F, 0.9F + getAttackVariant() * 0.08F);
            // The blow lands on attack tick 15, just after isWindingUp (1-13) and the stagger
            // cancel window (1-14) close. A knockdown that lands on this same tick suppresses the
            // hit.
            if (attack == BoardlingRig.ATTACK_HIT && getDownTicks() == 0) resolveHit();
            // The attack counter runs from 1 to 30 and then resets to 0, so a full swing takes 30
            // ticks. The swing sound plays on tick 9 and the hit lands on tick 15.
            this.f_19804_.m_135381_(ATTACK, attack >= BoardlingRig.ATTACK_LENGTH ? 0 : attack + 1);
        }
    }

    /** Server: freezes it while a player watches it from beyond close range. */
    private void tickGaze() {
        Player watcher = null;
        // Watchers are only scanned while angry or being stared at, which keeps the per-tick
        // player loop off idle mobs.
        if (isAngry() || stareTicks > 0) {
            for (Player p : this.m_9236_().m_6907_()) {
                if (p.m_5833_() || p.m_7500_()) continue;
                if (isWatchedBy(p)) { watcher = p; break; }
            }
        }
        if (stareTicks > 0) stareTicks--;
        // ---- Freeze threshold ----
        if (watcher != null && getAttackTicks() == 0 && getDownTicks() == 0 && this.m_20280_(watcher) > 7.0) {
            int f = getFrozenTicks() + 1;
            this.f_19804_.m_135381_(FROZEN, f);
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
            if (f == 1 && this.f_19796_.m_188503_(3) == 0) this.m_5496_(ModSounds.CREAK.get(), 0.35F, 1.6F);
            // The give-away: it can't hold itself still, the joints complain.
            if (f == 40) this.m_5496_(ModSounds.BOARDLING_NECK_CREAK.get(), 0.55F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
            // After the creak at tick 40, a quieter creak repeats at ticks 140, 210 and so on.
            // Tick 70 itself is skipped by the f > 70 check.
            if (f > 70 && f % 70 == 0) this.m_5496_(ModSounds.BOARDLING_NECK_CREAK.get(), 0.3F, 1.3F);
            if (f == 200 && watcher instanceof ServerPlayer sp && this.f_19796_.m_188503_(2) == 0) {
                sp.m_5661_(Component.m_237115_("message.plankrealm.watcher")
                        .m_130938_(s -> s.m_178520_(0xB9A88E).m_131155_(true)), true);
            }
        } else if (getFrozenTicks() != 0) {
            this.f_19804_.m_135381_(FROZEN, 0);
        }
    }

    /** Apparition mode: turns its head to hold your gaze; collapses once it has been looked at long
     *  enough, if you come within 9 blocks, leave the dimension or disappear, or it overstays. */
    private void tickApparition() {
        apparitionAge++;
        Player p = stareTarget == null ? null : this.m_9236_().m_46003_(stareTarget);
        if (p != null) {
            Vec3 d = p.m_20182_().m_82546_(this.m_20182_());
            // atan2 in degrees minus 90 turns a world direction into Minecraft yaw. The +90 in
            // knockDown uses the reversed vector and gives the same facing.
            float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.2957763671875) - 90.0F;
            // The head turns at most 4 degrees per tick toward the player, while the body snaps
            // straight to face them.
            this.f_20885_ = Mth.m_14148_(this.f_20885_, yaw, 4.0F);
            this.f_20883_ = yaw;
            if (isWatchedBy(p)) seenFor++;
        }
        // In apparition mode FROZEN carries the apparition age rather than a freeze count.
        // frozen() therefore reads true from its first tick.
        this.f_19804_.m_135381_(FROZEN, apparitionAge); // the synced frozen counter carries the apparition age
        // It vanishes on any of these: the player is gone, more than 400 ticks have passed, it was
        // watched for more than 50 ticks, the player is within 9 blocks (the distance is squared),
        // or the player is in another level.
        boolean vanish = p == null || apparitionAge > 400 || seenFor > 50
                || this.m_20280_(p) < 9.0 * 9.0 || p.m_9236_() != this.m_9236_();
        if (vanish && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.SPLINTER.get(), this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 30, 0.4, 0.9, 0.4, 0.08);
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 24, 0.4, 0.8, 0.4, 0.05);
            sl.m_8767_(ModParticles.WISP.get(), this.m_20185_(), this.m_20186_() + 2.4, this.m_20189_(), 2, 0.1, 0.1, 0.1, 0.01);
            // Private vanish cue, sent only to the watched player.
            if (p instanceof ServerPlayer sp) {
                sp.f_8906_.m_9829_(new ClientboundSoundPacket(
                        BuiltInRegistries.f_256894_.m_263177_(ModSounds.DREAD_VANISH.get()),
                        SoundSource.AMBIENT, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                        1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F, this.f_19796_.m_188505_()));
            }
            this.m_146870_();
        }
    }

    // Apparitions opt out of these entity interactions.
    @Override public boolean m_142391_() { return !apparition && super.m_142391_(); }
    @Override public boolean m_6087_() { return !apparition && super.m_6087_(); }
    @Override public boolean m_6094_() { return !apparition && super.m_6094_(); }
    public boolean frozen() { return getFrozenTicks() > 0; }
    /** Hold the puppet's walk phase + speed at freeze-onset so the still show stays in the pose and
     *  mid-stride rather than snapping to neutral. Client-visual only. */
    public float frozenWalkPos(float now) {
        // The walk speed is floored at 0.35 so a mob caught standing still still holds a visible
        // stride. held clears in clientTick once FROZEN returns to 0.
        if (!held) { held = true; heldWalkPos = now; heldWalkSpeed = Math.max(0.35F, this.f_267362_.m_267731_()); }
        return heldWalkPos;
    }
    public float frozenWalkSpeed(float now) { return heldWalkSpeed; }

    /** Server: apply the committed blow to the locked target if it is still in reach and sight
     *  (sidestep during the windup and it whiffs), and send the swing's particles. */
    private void resolveHit() {
        LivingEntity target = this.m_5448_();
        int v = getAttackVariant();
        Vec3 fwd = Vec3.m_82498_(0.0F, this.f_20883_);
        Vec3 at = this.m_20182_().m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 0.1, 0);
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (v == 0) {
                // The CLUB: one chunky dust-shatter at the point of impact.
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, this.m_20075_()),
                        at.f_82479_, at.f_82480_, at.f_82481_, 22, 0.5, 0.05, 0.5, 0.12);
                sl.m_8767_(ModParticles.DUST.get(), at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.4, 0.05, 0.4, 0.03);
                // Impact shake for players within 16 blocks.
                PlankNet.near(sl, at.f_82479_, at.f_82480_, at.f_82481_, 16.0,
                        PlankNet.shakeAt(at.f_82479_, at.f_82480_, at.f_82481_, 0.18F, 8.0F, 8));
            } else {
                // The SLAP: a diagonal line of sweeps across the front.
                Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_).m_82490_(v == 1 ? -1.0 : 1.0);
                for (int i = 0; i < 6; i++) {
                    Vec3 p = this.m_20182_().m_82549_(fwd.m_82490_(1.2)).m_82549_(side.m_82490_(1.1 - i * 0.37))
                            .m_82520_(0, 1.6 - i * 0.12, 0);
                    sl.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0, 0, 0);
                }
            }
        }
        // Reach is squared distance: 10.0 is about 3.16 blocks for the club and 9.0 is 3 blocks
        // for a slap. It is checked at resolve time, so a target that stepped out during the
        // windup takes no damage.
        if (target != null && this.m_20280_(target) <= (v == 0 ? 10.0 : 9.0) && this.m_21574_().m_148306_(target)) {
            this.m_7327_(target);
            this.m_5496_(ModSounds.BOARDLING_HURT.get(), 0.7F, 0.6F);
            // Knockback from the mob: the club pushes away and up, slaps shove to the side.
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            if (v == 0) target.m_5997_(away.f_82479_ * 0.22, 0.32, away.f_82481_ * 0.22);
            else {
                Vec3 side = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(v == 1 ? -0.35 : 0.35);
                target.m_5997_(away.f_82479_ * 0.30 + side.f_82479_, 0.14, away.f_82481_ * 0.30 + side.f_82481_);
            }
            target.f_19864_ = true;
        }
    }

    // ---- Client puppet pipeline ----

    private void clientTick() {
        if (getFrozenTicks() == 0) held = false;
        flinchO = flinch;
        lagXo = lagX; lagZo = lagZ;
        // The flinch fades by 0.12 per tick, so it drains from 1 to 0 in about 9 ticks.
        flinch = Math.max(0.0F, flinch - 0.12F);
        // Body lag: under-damped spring on the body-relative motion so a sharp move swings the torso
        // and it settles -- reads as weight.
        Vec3 d = this.m_20184_();
        // The velocity is projected onto the body axes, giving fwd along the facing and side
        // across it. Side is scaled 6x and fore/aft 4x, and both are clamped to plus or minus 1.2.
        double yaw = Math.toRadians(this.f_20883_);
        float fwd = (float) (-d.f_82479_ * Math.sin(yaw) + d.f_82481_ * Math.cos(yaw));
        float side = (float) (d.f_82479_ * Math.cos(yaw) + d.f_82481_ * Math.sin(yaw));
        float tx = Mth.m_14036_(side * 6.0F, -1.2F, 1.2F);
        float tz = Mth.m_14036_(fwd * 4.0F, -1.2F, 1.2F);
        // This is a spring toward the target with stiffness 0.25 and 0.7 velocity retention per
        // tick, so it overshoots once and then settles.
        velX += (tx - lagX) * 0.25F; velZ += (tz - lagZ) * 0.25F;
        velX *= 0.7F; velZ *= 0.7F;
        lagX += velX; lagZ += velZ;
        // Flinch on a NEW hit, from the hurt timer.
        if (this.f_20916_ > lastHurtSeen) flinch = 1.0F;
        lastHurtSeen = this.f_20916_;

        // Angered: faint ember wisps off its eyes (cheap, throttled).
        if (isAngry() && this.f_19797_ % 9 == 0 && this.f_19796_.m_188503_(3) == 0) {
            Vec3 eye = this.m_146892_();
            this.m_9236_().m_7106_(ModParticles.EMBER.get(),
                    eye.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.4, eye.f_82480_, eye.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.4,
                    0.0, 0.02, 0.0);
        }
        // Pacified: an occasional upward mote.
        if (isPacified() && this.f_19797_ % 14 == 0) {
            this.m_9236_().m_7106_(ModParticles.GLOW_MOTE.get(),
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5), this.m_20186_() + 2.6, this.m_20189_() + (this.f_19796_.m_188500_() - 0.5),
                    0.0, 0.01, 0.0);
        }
    }

    @Override
    public void m_7822_(byte id) {
        // Hurt-type entity events also throw the impact flinch, to a random side.
        if (id == 2 || id == 33 || id == 36 || id == 37 || id == 44 || id == 57) {
            flinch = 1.0F;
            flinchSide = this.f_19796_.m_188499_() ? 1.0F : -1.0F;
        }
        super.m_7822_(id);
    }

    /** Apparitions can't be hurt; every other hit throws a splinter burst. */
    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        if (apparition) return false;
        boolean hurt = super.m_6469_(source, damage);
        if (hurt && source.m_7639_() instanceof Player player) {
            // A player's hit ends any calm and provokes it. A heavy blow (>=5) during the windup knocks
            // it down; otherwise a blow of 3+ staggers it.
            pacifiedTicks = 0;
            this.f_19804_.m_135381_(CALM, false);
            provoke(player);
            // provoke runs first, and knockDown cancels the windup. A hit of 5 or more during
            // ticks 1-13 floors it. Otherwise 6 or more staggers for 16 ticks and 3 to 6 staggers
            // for 10.
            if (isWindingUp() && damage >= 5.0F) {
                knockDown(player);
            } else if (damage >= 3.0F) {
                stagger(damage >= 6.0F ? 16 : 10);
            }
        }
        // Server sends the hit burst so ALL watchers see it, not just the attacker's client.
        if (hurt && this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ModParticles.SPLINTER.get(), this.m_20185_(), this.m_20186_() + 1.8, this.m_20189_(), 8, 0.3, 0.5, 0.3, 0.12);
        }
        return hurt;
    }

    @Override
    protected void m_6153_() {
        this.f_20919_++;
        if (this.m_9236_() instanceof ServerLevel sl) {
            if (this.f_20919_ == 12) {
                sl.m_8767_(ModParticles.DUST.get(), this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 8, 0.6, 0.1, 0.6, 0.02);
            }
            if (this.f_20919_ == 24) { // the boards let go, a soft collapse of wood
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50705_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(), 30, 0.8, 0.2, 0.8, 0.1);
                sl.m_8767_(ModParticles.SPLINTER.get(), this.m_20185_(), this.m_20186_() + 0.6, this.m_20189_(), 24, 0.7, 0.3, 0.7, 0.18);
            }
            if (this.f_20919_ >= 42) { // final burst before removal
                sl.m_8767_(ModParticles.SPLINTER.get(), this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 36, 0.8, 0.4, 0.8, 0.22);
                sl.m_8767_(ModParticles.WISP.get(), this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 3, 0.2, 0.2, 0.2, 0.02);
                sl.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 8, 0.6, 0.3, 0.6, 0.02);
            }
        }
        // m_6153_ replaces the vanilla death tick, so removal happens here at 44 ticks, after the
        // final bursts that start at 42. The event byte 60 is sent once before the removal.
        if (this.f_20919_ >= BoardlingRig.DEATH_LENGTH && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    public static boolean canSpawn(EntityType<BoardlingEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockState floor = level.m_8055_(pos.m_7495_());
        // It needs a top-sturdy floor plus three air blocks above it, matching a mob about three
        // blocks tall.
        return floor.m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && level.m_8055_(pos.m_6630_(2)).m_60795_();
    }

    /** Despawns when far away unless it is named or has a target. */
    @Override public boolean m_6785_(double distance) { return !this.m_8077_() && this.m_5448_() == null; }

    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.BOARDLING_HURT.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.BOARDLING_DEATH.get(); }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        // Steps are silent for apparitions and during an unangered creep. Once angry, its steps
        // are louder than when it idles.
        if (apparition || stareTicks > 0 && !isAngry()) return; // the advancing creep is SILENT: that's the horror
        this.m_5496_(ModSounds.BOARDLING_STEP.get(), isAngry() ? 0.55F : 0.35F, 0.85F + this.f_19796_.m_188501_() * 0.25F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("AppearanceTicks", getAppearanceTicks());
        tag.m_128405_("PacifiedTicks", pacifiedTicks);
        tag.m_128405_("AngerTicks", angerTicks);
        tag.m_128405_("AttackCooldown", attackCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The appearance value is clamped to 0-40 so a bad tag cannot run the assemble countdown
        // longer than the spawn animation.
        this.f_19804_.m_135381_(APPEARANCE, Mth.m_14045_(tag.m_128451_("AppearanceTicks"), 0, BoardlingRig.APPEAR_LENGTH));
        pacifiedTicks = Math.max(0, tag.m_128451_("PacifiedTicks"));
        this.f_19804_.m_135381_(CALM, pacifiedTicks > 0);
        angerTicks = Math.max(0, tag.m_128451_("AngerTicks"));
        // Loaded mobs always wait at least 20 ticks before swinging.
        attackCooldown = Math.max(20, tag.m_128451_("AttackCooldown"));
        this.f_19804_.m_135381_(ATTACK, 0);
        this.f_19804_.m_135381_(ANGRY, false);
        this.f_19804_.m_135381_(DOWN, 0);
        this.f_19804_.m_135381_(STAGGER, 0);
    }

    /** The creep: walks toward the player who stared at it and stops close by. Halts while frozen
     *  or knocked down. */
    private class CreepGoal extends Goal {
        CreepGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }
        @Nullable private Player target() {
            return stareTarget == null ? null : BoardlingEntity.this.m_9236_().m_46003_(stareTarget);
        }
        @Override public boolean m_8036_() {
            return stareTicks > 0 && BoardlingEntity.this.m_5448_() == null && pacifiedTicks == 0 && getAppearanceTicks() == 0 && target() != null;
        }
        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public void m_8041_() { BoardlingEntity.this.m_21573_().m_26573_(); }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8037_() {
            Player p = target();
            if (p == null) return;
            BoardlingEntity.this.m_21563_().m_24960_(p, 60.0F, 40.0F);
            if (frozen() || getDownTicks() > 0) { BoardlingEntity.this.m_21573_().m_26573_(); return; }
            double d = BoardlingEntity.this.m_20280_(p);
            // Squared distance: it walks in while farther than 4 blocks. Once within 4 blocks it
            // stops and trims the remaining stare to at most 40 ticks.
            if (d > 16.0) { // walk in: the approach is the mechanic
                BoardlingEntity.this.m_21573_().m_5624_(p, 1.35);
            } else {
                // Arrived: stand and watch, and cap the remaining stare time.
                BoardlingEntity.this.m_21573_().m_26573_();
                stareTicks = Math.min(stareTicks, 40);
            }
        }
    }

    /** Walks up to the target, then stands with its look locked on it and starts a telegraphed
     *  swing. */
    private class TelegraphAttackGoal extends Goal {
        TelegraphAttackGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override public boolean m_8036_() { return BoardlingEntity.this.m_5448_() != null && BoardlingEntity.this.m_5448_().m_6084_() && getAppearanceTicks() == 0 && pacifiedTicks == 0; }
        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public void m_8041_() { BoardlingEntity.this.m_21573_().m_26573_(); }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8037_() {
            LivingEntity target = BoardlingEntity.this.m_5448_();
            if (target == null) return;
            BoardlingEntity.this.m_21563_().m_24960_(target, 30.0F, 20.0F);
            if (getAttackTicks() > 0 || getAlertTicks() > 0 || frozen() || getDownTicks() > 0 || getStaggerTicks() > 0) { BoardlingEntity.this.m_21573_().m_26573_(); return; }
            double d = BoardlingEntity.this.m_20280_(target);
            // Squared distance: it paths in beyond 2.5 blocks, and faster beyond 8. Within 2.5
            // blocks it swings only once the cooldown is zero and the target is in sight.
            if (d > 6.25) { // walk in first: readable approach
                BoardlingEntity.this.m_21573_().m_5624_(target, d > 64.0 ? 1.25 : 1.05);
            } else if (attackCooldown == 0 && BoardlingEntity.this.m_21574_().m_148306_(target)) {
                BoardlingEntity.this.m_21573_().m_26573_();
                // Every third swing is the CLUB (variant 0); the others are SLAPs alternating sides.
                int variant = (combo++ % 3 == 2) ? 0 : (1 + (combo & 1));
                BoardlingEntity.this.f_19804_.m_135381_(VARIANT, variant);
                BoardlingEntity.this.f_19804_.m_135381_(ATTACK, 1);
                // The club has the longer recovery.
                BoardlingEntity.this.attackCooldown = variant == 0 ? 58 : 34;
                BoardlingEntity.this.m_5496_(ModSounds.BOARDLING_WINDUP.get(), 0.85F, variant == 0 ? 0.8F : 1.05F);
            }
        }
    }
}
