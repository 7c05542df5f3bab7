// Stand-in for Minecraft 1.20.1's Inventory: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

/** A player's slots: 36 main (0-8 the hotbar), 4 armour, 1 off hand. */
public class Inventory {
    private static final int MAIN_SIZE = 36;

    /** selected hotbar slot */
    public int f_35977_;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.f_41583_));

    public int m_6643_() { return slots.size(); }

    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.size() ? slots.get(slot) : ItemStack.f_41583_; }

    public void m_6836_(int slot, ItemStack stack) { slots.set(slot, stack); }

    public ItemStack m_36056_() { return slots.get(f_35977_); }

    public ItemStack standinOffhand() { return slots.get(40); }

    public void standinSetOffhand(ItemStack stack) { slots.set(40, stack); }

    /** setChanged: nothing listens */
    public void m_6596_() {}

    /**
     * add: first into stacks of the same item and tag, then into empty main slots. The given
     * stack shrinks by what was taken; true when all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Only main slots, in index order, while the game first tries the selected and off-hand
        // stacks.
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack s = slots.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (slots.get(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), stack.m_41741_());
                slots.set(i, stack.m_41620_(n));
            }
        }
        this.m_6596_();
        return stack.m_41619_();
    }

}
