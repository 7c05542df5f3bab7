// Stand-in for Minecraft 1.20.1's BufferBuilder: only the members plankrealm calls, plain behaviour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Keeps the positions of the vertices it is given; nothing goes to a GPU. */
public class BufferBuilder implements VertexConsumer {
    private final List<float[]> positions = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private double x, y, z;

    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.mode = mode;
        this.format = format;
        this.building = true;
        positions.clear();
    }

    public boolean building() {
        return building;
    }

    public int vertexCount() {
        return positions.size();
    }

    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, format, new ArrayList<>(positions));
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        positions.add(new float[] {(float) x, (float) y, (float) z});
    }

    /** The finished vertices of one batch. */
    public static final class RenderedBuffer {
        public final VertexFormat.Mode mode;
        public final VertexFormat format;
        public final List<float[]> positions;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<float[]> positions) {
            this.mode = mode;
            this.format = format;
            this.positions = positions;
        }

        public int vertexCount() {
            return positions.size();
        }
    }
}
