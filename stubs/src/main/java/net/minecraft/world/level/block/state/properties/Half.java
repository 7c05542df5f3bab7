// Stand-in for Minecraft 1.20.1's Half: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
