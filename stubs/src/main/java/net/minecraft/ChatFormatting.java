// Stand-in for Minecraft 1.20.1's ChatFormatting: only the members plankrealm calls, plain behaviour.
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    ITALIC(-1);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    /** RGB colour, or null for a format such as ITALIC. */
    public Integer color() {
        return color < 0 ? null : color;
    }
}
