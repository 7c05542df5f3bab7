// Stand-in for Minecraft 1.20.1's CreativeModeTab: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: its title, icon and display-items generator, which runs when the client asks for its items. */
public class CreativeModeTab {
    public final Component title;
    public final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.generator = builder.generator;
    }

    /** Host hook: the tab's items, as the creative screen builds them when it opens. */
    public List<ItemStack> standinDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        // Duplicates are kept in this stub, while the game throws when the same stack is added
        // twice.
        generator.m_257865_(new ItemDisplayParameters(), item -> items.add(new ItemStack(item)));
        return items;
    }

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
        private Component title;
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator = (parameters, output) -> {};

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }
}
