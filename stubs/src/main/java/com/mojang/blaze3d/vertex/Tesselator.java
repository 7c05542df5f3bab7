// Stand-in for Minecraft 1.20.1's Tesselator: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);
    /** Every batch "drawn" through end(), oldest first (bookkeeping, nothing is drawn). */
    public final List<BufferBuilder.RenderedBuffer> drawn = new ArrayList<>();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        drawn.add(builder.m_231175_());
        // only the last batches are kept
        if (drawn.size() > 256) {
            drawn.remove(0);
        }
    }
}
