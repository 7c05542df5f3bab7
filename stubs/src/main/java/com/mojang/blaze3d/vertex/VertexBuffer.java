// Stand-in for Minecraft 1.20.1's VertexBuffer: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

/** Holds the uploaded vertex count and remembers the last one drawn; no GPU buffer exists. */
public class VertexBuffer implements AutoCloseable {
    public enum Usage {
        STATIC
    }

    private static VertexBuffer bound;
    /** The buffer of the last draw, for reading back. */
    public static VertexBuffer standinLastDrawn;
    private int vertexCount = -1;
    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    public void m_85921_() {
        bound = this;
    }

    public static void m_85931_() {
        bound = null;
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        vertexCount = buffer.vertexCount();
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (closed || bound != this) {
            throw new IllegalStateException("drawing an unbound or closed vertex buffer");
        }
        standinLastDrawn = this;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
