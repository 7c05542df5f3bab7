// Stand-in for Minecraft 1.20.1's DoubleHighBlockItem: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a two-block-tall block (doors). */
public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) {
        // No upper-half handling, unlike the game, which clears the block above before placing.
        super(block, properties);
    }
}
