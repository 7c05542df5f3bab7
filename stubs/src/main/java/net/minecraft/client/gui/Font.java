// Stand-in for Minecraft 1.20.1's Font: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character is 6 pixels wide, lines are 9 high. */
public class Font {
    public final int f_92710_ = 9;

    public int m_92852_(Component text) {
        return text.getString().length() * 6;
    }
}
