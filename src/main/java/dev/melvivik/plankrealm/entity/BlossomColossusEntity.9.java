package dev.melvivik.plankrealm.entity;
import dev.melvivik.plankrealm.net.PlankNet;
import dev.melvivik.plankrealm.registry.ModParticles;
import dev.melvivik.plankrealm.registry.ModSounds;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class BlossomColossusEntity extends Monster {
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ACTION_TICK =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RESIDENT =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135035_);

    private static final EntityDataAccessor<Float> GAIT = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_X =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DESCENT_Z =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OPENING_FROM =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135029_);
    // Saved as "Lulls"; clamped to 0..2 on load.
    private static final EntityDataAccessor<Integer> LULLED =
            SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);
    // Fury level; clamped to 1..3 on load.
    private static final EntityDataAccessor<Integer> FURY = SynchedEntityData.m_135353_(BlossomColossusEntity.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossBar = (ServerBossEvent) new ServerBossEvent(
            Component.m_237115_("entity.plankrealm.blossom_colossus"),
            BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.NOTCHED_10).m_7003_(true);
    // Damage dealt to the core this bloom; enough of it during action 7 staggers the colossus.
    private float coreDamageThisBloom;
    // The player a held capture belongs to; cleared when the capture is released.
    private UUID unmaking;

    private final ColossusPart[] parts;
    /** Per-tick pose scratch used to place the body parts. */
    private final ColossusRig.State rigState = new ColossusRig.State();
    private final ColossusRig.Pose rigPose = new ColossusRig.Pose();

    private BlockPos arenaOrigin;
    /** Ticks until the next attack. */
    private int cooldown = 60;
    private int attackSequence;
    private boolean harmedByPlayer;
    private float gaitPrevious;
    /** Alertness; 25 and 55 mark the alert stages. */
    private float alert;
    /** Alert stage 0..2, derived from alert. */
    private int alertStage;
    private long sleepUntil;
    /** Cumulative damage dealt to the core. */
    private float coreStrikes;
    private int deflectCooldown;


    private void updateParts() {
        if (parts == null) return;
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
            int side = chain < 4 ? -1 : 1;
            int row = chain % 4;
            float[][] pts = rigPose.chain[chain];
            float[] hip = rigPose.hip[chain];
            float[] tip = pts[pts.length - 1];
            // Paws 0-2 and 3-5 take the first three chains of each side, and the fourth chain of
            // each side takes 6 (left) or 7 (right). For example, chain 5 has side 1 and row 1, so
            // it maps to paw 4.
            int paw = row == 3 ? (side < 0 ? 6 : 7)
                    : (side < 0 ? row : row + 3);
            // Rig coordinates are in sixteenths of a block with Y pointing down, so they are
            // divided by 16 and Y is negated. Paws sit midway between the hip and the chain tip.
            placePart(parts[paw], (hip[0] + tip[0]) / 16.0, -(hip[1] + tip[1]) / 16.0,
                    (hip[2] + tip[2]) / 16.0, pitch);
            if (row < 3) {
                for (int bone = 0; bone < 2; bone++) {
                    float[] a = pts[bone];
                    float[] b = pts[bone + 1];
                    // Each side and row pair owns two consecutive segment slots starting at 9. For
                    // example, right side, row 2, bone 1 gives 9 + 5*2 + 1 = 20, which is the
                    // highest leg slot.
                    int seg = 9 + (side < 0 ? row : row + 3) * 2 + bone;
                    // Leg segments sit at the middle of each bone and are lowered a further 2.5
                    // blocks, like the blades.
                    placePart(parts[seg], (hip[0] + (a[0] + b[0]) * 0.5) / 16,
                            -(hip[1] + (a[1] + b[1]) * 0.5) / 16 - 2.5, (hip[2] + (a[2] + b[2]) * 0.5) / 16, pitch);
                }
            } else {
                // Only the fourth chain of each side is read at index 4, so those chains must have
                // at least five points.
                float[] blade = pts[4];
                placePart(parts[side < 0 ? 21 : 22],
                        (hip[0] + blade[0]) / 16.0, -(hip[1] + blade[1]) / 16.0 - 2.5, (hip[2] + blade[2]) / 16.0, pitch);
            }
        }
        // The opening is capped at 1, so the arch angle never passes a quarter turn.
        float open = Math.min(1f, rigPose.opening);
        double arch = open * Math.PI / 2.0;
        double rise = rigPose.bodyY / 16.0;
        // Blends the core's top from 3.4 toward 1.2*cos(arch) as the opening grows. The blend
        // reaches its end by the time the opening is 0.65.
        double arcTop = Mth.m_14139_(ColossusRig.sm(open / 0.65f), 3.4, 1.2 * Math.cos(arch));
        placePart(parts[8], 0.0,
                14.8 + open * 0.85 + arcTop - 2.6 - rise,
                -4.65 - open * 2.4 - 1.2 * Math.sin(arch), pitch);
        placePart(parts[23], 0.0,
                6.375 - rise - rigPose.sink / 16.0, 6.5, pitch);
    }

    private void placePart(ColossusPart part, double fx, double fy, double fz, float pitch) {
        // The current position is copied first; after placement, these fields still hold the
        // position from before the move.
        part.f_19854_ = part.m_20185_();
        part.f_19855_ = part.m_20186_();
        part.f_19856_ = part.m_20189_();
        // The point is transformed at the part's vertical centre, then shifted back down half its
        // height so the part's base lands under that centre.
        Vec3 p = transformModelPoint(fx, fy + part.m_20206_() * 0.5, fz, pitch);
        part.m_6034_(p.f_82479_, p.f_82480_ - part.m_20206_() * 0.5, p.f_82481_);
    }

    /** Rotates a model point by pitch and yaw into world space around the entity. */
    private Vec3 transformModelPoint(double fx, double fy, double fz, float pitch) {
        // Pitch rotates the Y/Z plane of the model point. Yaw then turns X/Z around the entity's
        // own position.
        double cp = Math.cos(pitch), sp = Math.sin(pitch);
        double dy = fy * cp + fz * sp;
        double dz = fz * cp - fy * sp;
        double rad = Math.toRadians(m_146908_());
        double cs = Math.cos(rad), sn = Math.sin(rad);
        return new Vec3(m_20185_() + fx * cs + dz * sn, m_20186_() + dy,
                m_20189_() + fx * sn - dz * cs);
    }

    private boolean hurtCore(DamageSource source, float amount) {
        if (!(m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        // Core damage is capped per hit and worth more during action 6.
        float core = Math.min(amount, 24f) * (getAction() == 6 ? 1.5f : 1f);
        Vec3 c = corePosition();
        // Only an untargeted colossus takes a core striker as its target; an existing target is
        // kept.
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
        PlankNet.near(level, c.f_82479_, c.f_82480_, c.f_82481_, 64, PlankNet.flash(0xFFFFE9B0, 4, 0.12f));
        flinchPulse();
        coreDamageThisBloom += core;
        coreStrikes += core;
        // Fury is recomputed after every core hit, using the updated cumulative total.
        updateFury(level);
        // During action 7, 36 points of core damage within one bloom break the hold. At 1.5 times
        // the value, for example, that takes 36 points if they land during action 6 instead.
        if (getAction() == 7 && coreDamageThisBloom >= 36f) {
            // The capture owner is cleared before release, so the release sees no owner.
            unmaking = null;
            releaseCapture();
            stagger(0);
            // The bloom tally resets only on a stagger; otherwise it keeps adding up.
            coreDamageThisBloom = 0f;
            m_5496_(ModSounds.COLOSSUS_STAGGER.get(), 6f, 0.95f);
        }
        return true;
    }

    private void flinchPulse() {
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
            // Only this path passes damage on to the entity.
            return super.m_6469_(source, amount);
        }
        // Deflection effects are server-only, and creative or spectator players get no feedback.
        if (!m_9236_().f_46443_ && source.m_7639_() instanceof Player attacker
                && !(attacker.m_7500_() || attacker.m_5833_())) {
            deflect(attacker, source);
        }
        // Every other source returns false, so the body itself never takes damage.
        return false;
    }

    private void deflect(Player attacker, DamageSource source) {
        if (!(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // During surface or finale actions, a deflected blow does not retarget the colossus.
        if (!ColossusRig.surface(getAction()) && !ColossusRig.finale(getAction())) {
            m_6710_(attacker);
        }
        // Without a source position, the sparks appear 2.5 blocks ahead of the attacker's eyes.
        Vec3 contact = source.m_7270_() != null
                ? source.m_7270_()
                : attacker.m_146892_().m_82549_(attacker.m_20154_().m_82490_(2.5));
        server.m_8767_(ModParticles.CORE_SPARK.get(), contact.f_82479_, contact.f_82480_, contact.f_82481_,
                8, 0.25, 0.25, 0.25, 0.25);
        server.m_8767_(ModParticles.SPLINTER.get(), contact.f_82479_, contact.f_82480_, contact.f_82481_,
                3, 0.2, 0.2, 0.2, 0.15);
        // Sparks play on every deflect, but the sound and message are limited to once per 6 ticks.
        if (deflectCooldown <= f_19797_) {
            deflectCooldown = f_19797_ + 6;
            server.m_6263_(null, contact.f_82479_, contact.f_82480_, contact.f_82481_,
                    ModSounds.COLOSSUS_DEFLECT.get(), SoundSource.HOSTILE, 1.6f,
                    0.85f + this.f_19796_.m_188501_() * 0.3f);
            // A one-in-three chance shows the action-bar hint, which differs when the core is
            // exposed.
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
        // This must stay the inverse of the check in the damage override, so that the two agree on
        // what can hurt the colossus.
        return !source.m_276093_(DamageTypes.f_286979_) || source.m_7639_() != null;
    }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_5825_() { return true; }
    /**
     * The capture is released and the boss bar emptied before removal completes, so no player
     * stays held or keeps the bar.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) {
        releaseCapture();
        bossBar.m_7706_();
        super.m_142687_(reason);
    }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_8028_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    /**
     * Fixed eye height regardless of pose.
     */
    @Override protected float m_6431_(Pose pose, EntityDimensions dimensions) { return 16.5f; }
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.COLOSSUS_HURT.get(); }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {}
    @Override protected float m_6121_() { return 3f; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Phase", getPhase());
        tag.m_128405_("Action", getAction());
        tag.m_128405_("ActionTick", getActionTick());
        tag.m_128405_("AttackSequence", attackSequence);
        tag.m_128405_("AttackCooldown", cooldown);
        tag.m_128405_("Lulls", getLulls());
        tag.m_128405_("Fury", getFury());
        // Always written as 3; the loader shown never reads it.
        tag.m_128405_("HabitatVersion", 3);
        tag.m_128379_("CeilingResident", f_19804_.m_135370_(RESIDENT));
        tag.m_128350_("DescentX", f_19804_.m_135370_(DESCENT_X));
        tag.m_128350_("DescentZ", f_19804_.m_135370_(DESCENT_Z));
        tag.m_128350_("Gait", f_19804_.m_135370_(GAIT));
        tag.m_128350_("OpeningFrom", f_19804_.m_135370_(OPENING_FROM));
        tag.m_128379_("HarmedPlayer", harmedByPlayer);
        tag.m_128350_("Alert", alert);
        tag.m_128356_("SleepUntil", sleepUntil);
        tag.m_128350_("CoreStrikes", coreStrikes);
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
        f_19804_.m_135381_(ACTION, resume ? action : 0);
        // Actions 1 and 11 have their tick clamped to 0..320; other resumed actions are clamped to
        // 0..100000.
        f_19804_.m_135381_(ACTION_TICK, resume
                ? Mth.m_14045_(tag.m_128451_("ActionTick"), 0,
                        action == 1 || action == 11 ? 320 : 100000)
                : 0);
        f_19804_.m_135381_(DESCENT_X, tag.m_128457_("DescentX"));
        f_19804_.m_135381_(DESCENT_Z, tag.m_128457_("DescentZ"));
        f_19804_.m_135381_(GAIT, tag.m_128457_("Gait"));
        // The previous gait matches the loaded one, so the first tick sees no gait change.
        gaitPrevious = tag.m_128457_("Gait");
        f_19804_.m_135381_(OPENING_FROM, tag.m_128457_("OpeningFrom"));
        f_19804_.m_135381_(LULLED, Mth.m_14045_(tag.m_128451_("Lulls"), 0, 2));
        // A negative saved sequence becomes 0.
        attackSequence = Math.max(0, tag.m_128451_("AttackSequence"));
        // After loading, at least 40 ticks pass before the first attack.
        cooldown = Math.max(40, tag.m_128451_("AttackCooldown"));
        harmedByPlayer = tag.m_128471_("HarmedPlayer");
        alert = tag.m_128457_("Alert");
        sleepUntil = tag.m_128454_("SleepUntil");
        coreStrikes = tag.m_128457_("CoreStrikes");
        // The stage is recomputed from alert rather than saved. For example, alert 30 gives stage
        // 1 and 60 gives stage 2.
        alertStage = alert >= 55f ? 2 : alert >= 25f ? 1 : 0;
        f_19804_.m_135381_(FURY, Mth.m_14045_(tag.m_128451_("Fury"), 1, 3));
        if (tag.m_128441_("ArenaOrigin")) {
            // Absent the key, the arena origin stays as it was.
            setArenaOrigin(NbtUtils.m_129239_(tag.m_128469_("ArenaOrigin")));
        }
        // A near-dead colossus that is not resuming gets 2 health, so it does not reload at or
        // below 1.
        if (m_21223_() <= 1.0f && !resume) m_21153_(2.0f);
    }

}
