// Stand-in for Minecraft 1.20.1's UseAnim: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.item;

/**
 * Vanilla also has SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN and BRUSH.
 */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW
}
