// Stand-in for Minecraft 1.20.1's SpawnGroupData: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
