// Stand-in for Minecraft 1.20.1's MultiBufferSource: only the members plankrealm calls, plain behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Counts the vertices written per render type; endBatch draws nothing. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new Counter());
        }

        /**
         * Counts are kept; the game's endBatch draws and clears the batch.
         */
        public void m_109912_(RenderType type) {
        }

        /** Vertices written for the type so far. */
        public int vertices(RenderType type) {
            Counter c = buffers.get(type);
            return c == null ? 0 : c.vertices;
        }
    }

    /** A vertex consumer that keeps the count and the last colour (BufferBuilder builds on it). */
    class Counter implements VertexConsumer {
        public int vertices;
        public int r, g, b;

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            this.r = r;
            this.g = g;
            this.b = b;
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
            vertices++;
        }
    }
}
