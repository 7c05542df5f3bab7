// Stand-in for Minecraft 1.20.1's Recipe: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

/** A recipe, known by its id (the stand-in does no crafting). */
public interface Recipe<C extends Container> {
    /** getId */
    ResourceLocation m_6423_();
}
