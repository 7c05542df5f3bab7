// Stand-in for Minecraft 1.20.1's Container: only the members plankrealm calls, plain behaviour.
package net.minecraft.world;

/** Something holding item slots (only named by Recipe's type parameter in the stand-in). */
public interface Container {
}
