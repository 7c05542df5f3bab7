// Stand-in for Minecraft 1.20.1's Mob: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Goals ticked in priority order, straight-line navigation, look control, a target, persistence. */
public abstract class Mob extends LivingEntity {
    /** goalSelector, targetSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    /** xpReward */
    protected int f_21364_;
    protected final PathNavigation f_21344_;
    protected final LookControl f_21365_;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21344_ = new PathNavigation(this);
        this.f_21365_ = new LookControl(this);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        // Adds attack damage at its default of 2.0 to the base attributes, where the game adds
        // attack knockback instead.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22281_);
    }

    /** registerGoals */
    protected void m_8099_() {}

    public PathNavigation m_21573_() { return f_21344_; }

    public LookControl m_21563_() { return f_21365_; }

    public Sensing m_21574_() { return sensing; }

    @Nullable public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

    public void m_21530_() { this.persistenceRequired = true; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    public boolean m_6785_(double distanceSqr) { return true; }

    /** shouldDespawnInPeaceful */
    protected boolean m_8028_() { return false; }

    @Nullable protected SoundEvent m_7515_() { return null; }

    /** doHurtTarget: the ATTACK_DAMAGE attribute as a mob attack. */
    public boolean m_7327_(Entity target) {
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        // Deals only the attribute's damage, while the game's version also adds enchantment bonus,
        // knockback and fire aspect.
        return target.m_6469_(this.m_269291_().m_269333_(this), damage);
    }

    /** finalizeSpawn: nothing more than the spawn data handed back in the stand-in. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_ && !noAi && this.m_6084_()) this.m_6140_();
    }

    /** serverAiStep: targets, goals, navigation, look. */
    protected void m_6140_() {
        // Both selectors run a full selection pass on every tick, where the game does one only
        // every other tick; sensing, move and jump control are not ticked here.
        this.f_21346_.m_25373_();
        this.f_21345_.m_25373_();
        this.f_21344_.m_7638_();
        this.f_21365_.m_8128_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.persistenceRequired = tag.m_128471_("PersistenceRequired");
        this.noAi = tag.m_128471_("NoAI");
    }
}
