// Stand-in for Minecraft 1.20.1's Items: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

/** The vanilla items the mod names. */
public final class Items {
    /** written_book */
    public static final Item f_42615_ = new Item(new Item.Properties().m_41487_(16));

    private Items() {}
}
