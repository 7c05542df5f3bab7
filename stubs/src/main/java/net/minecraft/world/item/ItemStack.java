// Stand-in for Minecraft 1.20.1's ItemStack: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** An item with a count and an optional NBT tag. A count of 0 (or no item) is empty. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return this == f_41583_ || item == null || count <= 0; }

    /** getItem: null-safe; empty stacks have no item in the stand-in (vanilla gives AIR). */
    @Nullable public Item m_41720_() { return this.m_41619_() ? null : item; }

    /** is */
    public boolean m_150930_(Item other) { return !this.m_41619_() && item == other; }

    public int m_41613_() { return this.m_41619_() ? 0 : count; }

    /**
     * Setting the count does nothing on the shared empty stack in this stub, while Minecraft
     * stores the new count there as well; both still report that stack as empty, with a count of
     * 0.
     */
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void m_41774_(int amount) { this.m_41764_(this.count - amount); }

    public void m_41769_(int amount) { this.m_41764_(this.count + amount); }

    /** split: takes up to amount into a new stack */
    public ItemStack m_41620_(int amount) {
        int n = Math.min(amount, this.m_41613_());
        ItemStack out = this.m_41777_();
        out.m_41764_(n);
        this.m_41774_(n);
        return out;
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public int m_41741_() { return this.m_41619_() ? 64 : item.m_41459_(); }

    // ---- tag ----

    public boolean m_41782_() { return !this.m_41619_() && tag != null && !tag.m_128431_().isEmpty(); }

    @Nullable public CompoundTag m_41783_() { return tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setHoverName: stored as display.Name JSON, as the game does */
    public ItemStack m_41714_(@Nullable Component name) {
        CompoundTag display = this.m_41784_().m_128469_("display");
        if (name != null) {
            display.m_128359_("Name", Component.Serializer.m_130703_(name));
            this.m_41784_().m_128365_("display", display);
        } else {
            display.m_128473_("Name");
        }
        return this;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.item) && !(a.m_41619_() && b.m_41619_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    // ---- use, delegated to the item ----

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return item.m_7203_(level, player, hand);
    }

    public int m_41779_() { return this.m_41619_() ? 0 : item.m_8105_(this); }

    public void m_41731_(Level level, LivingEntity entity, int remaining) {
        if (!this.m_41619_()) item.m_5929_(level, entity, this, remaining);
    }

    public ItemStack m_41671_(Level level, LivingEntity entity) { return item.m_5922_(this, level, entity); }

    @Override
    public String toString() { return this.m_41619_() ? "0 air" : count + " " + item; }
}
