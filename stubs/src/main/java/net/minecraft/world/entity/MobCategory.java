// Stand-in for Minecraft 1.20.1's MobCategory: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
