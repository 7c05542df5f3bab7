// Stand-in for Minecraft 1.20.1's MapColor: only the members plankrealm calls, plain behaviour.
package net.minecraft.world.level.material;

public class MapColor {
    /** wood */
    public static final MapColor f_283825_ = new MapColor(0x8F7748);
    /** black (charred) */
    public static final MapColor f_283927_ = new MapColor(0x191919);

    /**
     * Discards the colour; Minecraft keeps it.
     */
    private MapColor(int color) {
    }
}
