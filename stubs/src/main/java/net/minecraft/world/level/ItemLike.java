// Stand-in for Minecraft 1.20.1's ItemLike: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item m_5456_();
}
