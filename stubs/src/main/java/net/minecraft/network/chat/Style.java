// Stand-in for Minecraft 1.20.1's Style: only the members plankrealm calls, plain behaviour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and the bold/italic flags (null = not set); immutable. */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic);
    }

    public Style m_131155_(boolean italic) {
        return new Style(color, bold, italic);
    }

    Style withBoldFlag(boolean bold) {
        return new Style(color, bold, italic);
    }

    Style apply(ChatFormatting format) {
        if (format == ChatFormatting.ITALIC) return new Style(color, bold, true);
        // Formats other than ITALIC set the colour; Minecraft sets BOLD and others as flags.
        return new Style(format.color(), bold, italic);
    }

    // --- plain getters (host and tests) ---

    public Integer color() {
        return color;
    }

    public Boolean bold() {
        return bold;
    }

    public Boolean italic() {
        return italic;
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
