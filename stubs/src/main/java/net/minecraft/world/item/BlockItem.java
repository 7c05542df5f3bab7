// Stand-in for Minecraft 1.20.1's BlockItem: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.standinSetItem(this);
    }

    public Block m_40614_() { return block; }
}
