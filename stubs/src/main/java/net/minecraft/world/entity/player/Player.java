// Stand-in for Minecraft 1.20.1's Player: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: inventory (the hands are its selected and off-hand slots), abilities, food, cooldowns,
 * a name, and the messages shown to it (recorded for the host and tests).
 */
public abstract class Player extends LivingEntity {
    /** Forge: the key of getPersistentData() that survives death and dimension change. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    /** oBob, bob: view bobbing */
    public float f_36099_, f_36100_;

    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final String name;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();
    private final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1);
    }

    public Inventory m_150109_() { return inventory; }

    public Abilities m_150110_() { return abilities; }

    public FoodData m_36324_() { return foodData; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    /** canEat */
    public boolean m_36391_(boolean canAlwaysEat) { return abilities.f_35934_ || canAlwaysEat || foodData.m_38721_(); }

    public abstract boolean m_5833_();

    public abstract boolean m_7500_();

    public String standinName() { return name; }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    @Override
    public Component m_5446_() { return this.m_8077_() ? this.m_7770_() : this.m_7755_(); }

    @Override
    public SoundSource m_5720_() { return SoundSource.PLAYERS; }

    @Override
    public boolean m_6087_() { return !this.m_5833_(); }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || (abilities.f_35934_ && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_286979_));
    }

    /** attack: host entry point for a melee hit, the ATTACK_DAMAGE attribute as a player attack on the target (a part entity passes it to its parent itself). */
    public boolean m_5706_(net.minecraft.world.entity.Entity target) {
        // Plain attribute damage, while the game's attack also scales by attack charge and adds
        // crits, knockback, sweeps and enchantment bonus.
        return target.m_6469_(this.m_269291_().m_269075_(this), (float) this.m_21133_(Attributes.f_22281_));
    }

    // ---- hands are inventory slots ----

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.standinOffhand();
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else inventory.standinSetOffhand(stack);
    }

    /** drop: the stand-in spawns no item entity; the stack is recorded in standinDropped(). */
    public void m_36176_(ItemStack stack, boolean traceItem) {
        if (!stack.m_41619_()) dropped.add(stack);
    }

    public List<ItemStack> standinDropped() { return dropped; }

    // ---- messages (recorded) ----

    /** sendSystemMessage: recorded in standinMessages(). */
    public void m_213846_(Component message) { systemMessages.add(message); }

    /** displayClientMessage: action bar lines go to standinActionBar(), chat lines to standinMessages(). */
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) actionBarMessages.add(message);
        else systemMessages.add(message);
    }

    public List<Component> standinMessages() { return systemMessages; }

    public List<Component> standinActionBar() { return actionBarMessages; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        double dx = this.m_20185_() - this.f_19854_, dz = this.m_20189_() - this.f_19856_;
        this.f_36099_ = this.f_36100_;
        // The game feeds 0 here while the player is off the ground or dead, which this stub never
        // does.
        this.f_36100_ += ((float) Math.min(0.1, Math.sqrt(dx * dx + dz * dz)) - this.f_36100_) * 0.4F;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the selected slot is saved, while the game also writes the inventory, abilities,
        // food and more.
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        OBSTRUCTED,
        OTHER_PROBLEM,
        NOT_SAFE
    }
}
