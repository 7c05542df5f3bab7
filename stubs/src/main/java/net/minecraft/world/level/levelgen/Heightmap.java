// Stand-in for Minecraft 1.20.1's Heightmap: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** all types read the same here: the first y above the highest non-air block */
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
