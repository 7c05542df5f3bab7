// Stand-in for Minecraft 1.20.1's LivingEntity: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;

/**
 * Health (through the MAX_HEALTH attribute), damage through armour and Resistance, death with
 * Forge's LivingDeathEvent, effects that count down, hand items and item use over time.
 */
public abstract class LivingEntity extends Entity {
    private static final double DRAG = 0.6;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    protected boolean f_20890_;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    @Nullable private InteractionHand usedHand;
    private float lastHurt;
    private double lerpX, lerpY, lerpZ;
    private float lerpYRot, lerpXRot;
    private int lerpSteps;

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** hurtTime, deathTime */
    public int f_20916_, f_20919_;
    /** lastHurtByPlayer and how long it is remembered */
    @Nullable protected Player f_20888_;
    protected int f_20889_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) {
            if (this instanceof Player) supplier = Player.m_36340_().m_22265_();
            else throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        this.attributes = new AttributeMap(supplier);
        this.health = this.m_21233_();
        this.f_20883_ = this.m_146908_();
    }

    // ---- attributes and health ----

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_);
    }

    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

    public float m_21223_() { return health; }

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, this.m_21233_())); }

    public float m_21233_() { return (float) this.m_21133_(Attributes.f_22276_); }

    public void m_5634_(float amount) {
        // No Forge LivingHealEvent is posted here, unlike Forge, where that event may change or
        // cancel the amount healed.
        if (this.m_21223_() > 0.0F) this.m_21153_(this.m_21223_() + amount);
    }

    public int m_21230_() { return (int) Math.floor(this.m_21133_(Attributes.f_22284_)); }

    public boolean m_21224_() { return this.m_21223_() <= 0.0F; }

    @Override
    public boolean m_6084_() { return !this.m_213877_() && this.m_21223_() > 0.0F; }

    /** setMaxUpStep: no collision, so nothing to step up */
    public void m_274367_(float step) {}

    // ---- damage and death ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_6673_(source) || this.m_9236_().f_46443_ || this.m_21224_()) return false;
        // Invulnerability frames: within them only the part of a hit above the last one counts.
        boolean framed = this.f_19802_ > 10;
        if (framed) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
        } else {
            lastHurt = amount;
            this.f_19802_ = 20;
            this.f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof Player player) {
            this.f_20888_ = player;
            this.f_20889_ = 100;
        }
        float dealt = this.standinDamageAfterArmor(source, amount);
        // Only LivingDamageEvent is posted. Forge also posts LivingAttackEvent and
        // LivingHurtEvent, and Minecraft subtracts absorption and wears armour; none of this
        // happens in this stub.
        LivingDamageEvent event = new LivingDamageEvent(this, source, dealt);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        dealt = event.getAmount();
        if (dealt > 0.0F) this.m_21153_(this.m_21223_() - dealt);
        if (!framed) {
            if (attacker != null && !source.standinNoKnockback()) {
                double dx = attacker.m_20185_() - this.m_20185_();
                double dz = attacker.m_20189_() - this.m_20189_();
                this.m_147240_(0.4, dx, dz);
            }
        }
        // No Totem of Undying check comes first, unlike Minecraft, where a held totem prevents the
        // death.
        if (this.m_21224_()) {
            this.m_6667_(source);
        } else if (!framed) {
            SoundEvent hurt = this.m_7975_(source);
            if (hurt != null) this.m_5496_(hurt, this.m_6121_(), 1.0F);
        }
        return true;
    }

    /** Armour (no toughness) and Resistance, as plain arithmetic. */
    protected float standinDamageAfterArmor(DamageSource source, float amount) {
        if (!source.standinBypassesArmor()) {
            float armor = this.m_21230_();
            float reduced = Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / 2.0F));
            amount = amount * (1.0F - reduced / 25.0F);
        }
        MobEffectInstance resistance = this.m_21124_(MobEffects.f_19606_);
        // Only generic_kill skips Resistance in this stub. In Minecraft, out_of_world also
        // bypasses it through the bypasses_resistance tag.
        if (resistance != null && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_286979_)) {
            amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        }
        return amount;
    }

    /** die: Forge's LivingDeathEvent may cancel it. */
    public void m_6667_(DamageSource source) {
        if (this.m_213877_() || this.f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        this.f_20890_ = true;
        SoundEvent death = this.m_5592_();
        if (death != null) this.m_5496_(death, this.m_6121_(), 1.0F);
        if (!this.m_9236_().f_46443_) this.m_7625_(source, this.f_20889_ > 0);
        this.m_9236_().m_7605_(this, (byte) 3);
    }

    /** dropFromLootTable: the stand-in has no loot tables for mobs; nothing drops. */
    protected void m_7625_(DamageSource source, boolean hitByPlayer) {}

    /** tickDeath */
    protected void m_6153_() {
        this.f_20919_++;
        if (this.f_20919_ >= 20 && !this.m_9236_().f_46443_ && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    /** knockback */
    public void m_147240_(double strength, double x, double z) {
        // No LivingKnockBackEvent is posted here, unlike Forge, where that event can change or
        // cancel the knockback.
        strength *= 1.0 - this.m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        this.f_19864_ = true;
        Vec3 motion = this.m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        this.m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                this.m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }

    @Nullable protected SoundEvent m_5592_() { return null; }

    protected float m_6121_() { return 1.0F; }

    protected void m_7355_(BlockPos pos, BlockState state) {}

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        if (!this.m_7301_(effect)) return false;
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) {
            effects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.m_19558_(effect);
    }

    /**
     * Always true in this stub. Minecraft rejects Regeneration and Poison on undead mobs, and
     * Forge posts MobEffectEvent.Applicable.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }

    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    /** tickEffects: every effect counts down one tick and is dropped when run out. */
    protected void m_21217_() {
        effects.values().removeIf(e -> !e.standinTick());
        MobEffectInstance regen = effects.get(MobEffects.f_19605_);
        if (regen != null && !this.m_9236_().f_46443_) {
            int interval = Math.max(1, 50 >> regen.m_19564_());
            if (regen.m_19557_() % interval == 0) this.m_5634_(1.0F);
        }
    }

    // ---- hands and item use ----

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public ItemStack m_21205_() { return this.m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack m_21206_() { return this.m_21120_(InteractionHand.OFF_HAND); }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = this.m_21120_(hand);
        // No LivingEntityUseItemEvent.Start is posted here, unlike Forge, where that event can
        // change the duration or cancel the use.
        if (stack.m_41619_() || this.m_6117_()) return;
        this.f_20935_ = stack;
        this.f_20936_ = stack.m_41779_();
        this.usedHand = hand;
    }

    public boolean m_6117_() { return !f_20935_.m_41619_(); }

    public ItemStack m_21211_() { return f_20935_; }

    /** Item use per tick: the item's use-tick hook, then completion when the time is up. */
    protected void m_21329_() {
        if (!this.m_6117_()) return;
        // The hand must hold the very same stack object. Minecraft compares the items instead, so
        // a changed copy of the same item keeps the use going there but stops it here.
        if (usedHand == null || this.m_21120_(usedHand) != f_20935_) {
            this.m_5810_();
            return;
        }
        f_20935_.m_41731_(this.m_9236_(), this, f_20936_);
        // No Forge use-tick event is posted. Completion also ignores useOnRelease, so items that
        // Minecraft finishes only on release complete here once the time runs out.
        if (--f_20936_ <= 0 && !this.m_9236_().f_46443_) this.m_8095_();
    }

    /** completeUsingItem: finishUsingItem, Forge's Finish event, the result goes into the hand. */
    protected void m_8095_() {
        if (!this.m_6117_() || usedHand == null) return;
        InteractionHand hand = usedHand;
        ItemStack used = f_20935_.m_41777_();
        ItemStack result = f_20935_.m_41671_(this.m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, used, f_20936_, result);
        MinecraftForge.EVENT_BUS.post(event);
        result = event.getResultStack();
        if (result != f_20935_) this.m_21008_(hand, result);
        this.m_5810_();
    }

    /** stopUsingItem */
    public void m_5810_() {
        this.f_20935_ = ItemStack.f_41583_;
        this.f_20936_ = 0;
        this.usedHand = null;
    }

    // ---- rotation ----

    public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }

    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    /** tickHeadTurn: the body turns toward the head within 75 degrees. */
    protected float m_5632_(float yBodyRotT, float yHeadRot) {
        float diff = Mth.m_14177_(yBodyRotT - this.f_20883_);
        this.f_20883_ += diff * 0.3F;
        float headDiff = Mth.m_14177_(this.m_146908_() - this.f_20883_);
        if (Math.abs(headDiff) > 75.0F) this.f_20883_ += headDiff - Math.signum(headDiff) * 75.0F;
        return yHeadRot;
    }

    /** lerpTo: eased toward over the given steps, one step a tick (in aiStep) */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        lerpX = x; lerpY = y; lerpZ = z; lerpYRot = yaw; lerpXRot = pitch; lerpSteps = steps;
    }

    /** Host hook: as Entity's, plus head yaw, health, hurt time and death time. */
    @Override
    public void standinSync(Entity from) {
        super.standinSync(from);
        LivingEntity l = (LivingEntity) from;
        this.f_20885_ = l.f_20885_;
        this.health = l.health;
        this.f_20916_ = l.f_20916_;
        this.f_20919_ = l.f_20919_;
    }

    /** hasLineOfSight: no block between the two eye positions, within 128 blocks. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != this.m_9236_()) return false;
        Vec3 from = this.m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- tick ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No gravity or ground in the stand-in: a plain drag stands in for friction, so a push
        // (knockback, a pull) carries the entity a short way and then dies out. The client's copy
        // keeps the motion the server sent.
        if (!this.m_9236_().f_46443_) this.m_20256_(this.m_20184_().m_82490_(DRAG));
        this.m_21329_();
        this.m_8107_();
        double dx = this.m_20185_() - this.f_19854_;
        double dz = this.m_20189_() - this.f_19856_;
        this.f_267362_.standinUpdate((float) Math.sqrt(dx * dx + dz * dz) * 4.0F);
        this.f_20884_ = this.f_20883_;
        this.f_20886_ = this.f_20885_;
        this.m_5632_(this.m_146908_(), this.f_20885_);
    }

    /** aiStep: a step toward the lerp target, timers and effects; Mob adds its goals and navigation. */
    public void m_8107_() {
        if (lerpSteps > 0) {
            this.m_6034_(this.m_20185_() + (lerpX - this.m_20185_()) / lerpSteps, this.m_20186_() + (lerpY - this.m_20186_()) / lerpSteps,
                    this.m_20189_() + (lerpZ - this.m_20189_()) / lerpSteps);
            this.m_19915_(this.m_146908_() + Mth.m_14177_(lerpYRot - this.m_146908_()) / lerpSteps,
                    this.m_146909_() + (lerpXRot - this.m_146909_()) / lerpSteps);
            lerpSteps--;
        }
        if (this.f_20916_ > 0) this.f_20916_--;
        if (this.f_20889_ > 0 && --this.f_20889_ == 0) this.f_20888_ = null;
        this.m_21217_();
        if (this.m_21224_() || this.f_20890_) this.m_6153_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Active effects and attributes are not written, so a reload loses them; Minecraft saves
        // them under ActiveEffects and Attributes.
        tag.m_128350_("Health", this.m_21223_());
        tag.m_128405_("HurtTime", this.f_20916_);
        tag.m_128405_("DeathTime", this.f_20919_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
        this.f_20916_ = tag.m_128451_("HurtTime");
        this.f_20919_ = tag.m_128451_("DeathTime");
    }

    /**
     * Defines nothing: health is kept in a plain field and copied by standinSync, not held in
     * synched data as in Minecraft.
     */
    @Override
    protected void m_8097_() {}
}
