// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Draws nothing: each fill and string is recorded in {@link #draws}, in call order. */
public class GuiGraphics {
    /** One recorded draw; text is null for fills, x2/y2 are the text width and height for strings. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text) {
    }

    public final List<Draw> draws = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw("fill", x1, y1, x2, y2, color, null));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        int w = font.m_92852_(text);
        draws.add(new Draw("string", x, y, x + w, y + font.f_92710_, color, text.getString()));
        return x + w + (shadow ? 1 : 0);
    }

    public List<Draw> fills() {
        return draws.stream().filter(d -> d.kind().equals("fill")).toList();
    }

    public List<Draw> strings() {
        return draws.stream().filter(d -> d.kind().equals("string")).toList();
    }
}
