// Stand-in for Minecraft 1.20.1's RenderShape: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
