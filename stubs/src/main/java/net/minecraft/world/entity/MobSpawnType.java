// Stand-in for Minecraft 1.20.1's MobSpawnType: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL,
    STRUCTURE,
    EVENT,
    COMMAND,
    SPAWN_EGG
}
