// Stand-in for Minecraft 1.20.1's BufferBuilder: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.MultiBufferSource;

/** Counts the vertices of the batch being built (as MultiBufferSource.Counter does); nothing goes to a GPU. */
public class BufferBuilder extends MultiBufferSource.Counter {
    private boolean building;

    /**
     * The capacity is ignored here; the real builder allocates a buffer of that size.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(vertices);
    }

    @Override
    public void m_5752_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        super.m_5752_();
    }

    /** The finished batch: its vertex count. */
    public record RenderedBuffer(int vertexCount) {
    }
}
