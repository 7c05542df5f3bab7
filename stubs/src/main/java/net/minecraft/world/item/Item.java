// Stand-in for Minecraft 1.20.1's Item: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ItemLike;

/** An item kind: stack size, food, and the use hooks subclasses override. */
public class Item implements ItemLike {
    private final int maxStackSize;
    @Nullable private final FoodProperties foodProperties;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.foodProperties = properties.foodProperties;
    }

    @Override
    public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }

    public boolean m_41472_() { return foodProperties != null; }

    /** use: food starts being eaten; everything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (this.m_41472_()) {
            if (player.m_36391_(foodProperties.m_38747_())) {
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /** useOn: using the item on a block face does nothing */
    public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext ctx) { return InteractionResult.PASS; }

    /** finishUsingItem: food is eaten (one taken unless creative). */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (this.m_41472_() && entity instanceof Player player) {
            // Only hunger changes in this stub, while the game's eating also plays a sound,
            // applies food effects and counts stats.
            player.m_36324_().m_38707_(foodProperties.m_38744_(), foodProperties.m_38745_());
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return stack;
    }

    /** onUseTick */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTicks) {}

    /** getUseDuration: 32 ticks for food, else 0 */
    public int m_8105_(ItemStack stack) { return this.m_41472_() ? 32 : 0; }

    public UseAnim m_6164_(ItemStack stack) { return this.m_41472_() ? UseAnim.EAT : UseAnim.NONE; }

    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return false; }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {}

    /**
     * The full registry key, while the game's toString gives only its path.
     */
    @Override public String toString() { return String.valueOf(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        @Nullable FoodProperties foodProperties;

        /** food */
        public Properties m_41489_(FoodProperties food) {
            this.foodProperties = food;
            return this;
        }

        /** stacksTo */
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** rarity: not kept (nothing reads it) */
        public Properties m_41497_(Rarity rarity) {
            return this;
        }

        /** fireResistant: not kept (nothing reads it) */
        public Properties m_41486_() {
            return this;
        }
    }
}
