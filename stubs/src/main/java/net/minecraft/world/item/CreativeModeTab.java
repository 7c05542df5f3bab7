// Stand-in for Minecraft 1.20.1's CreativeModeTab: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: nothing shows it, so the title, icon and item generator are not kept. */
public class CreativeModeTab {
    /** Forge's builder without row and column */
    public static Builder builder() { return new Builder(); }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(ItemLike item);
    }

    /** What the game passes to the generator (operator flag and features, unused by the stand-in). */
    public static class ItemDisplayParameters {
    }

    public static class Builder {
        public Builder m_257941_(Component title) {
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab();
        }
    }
}
