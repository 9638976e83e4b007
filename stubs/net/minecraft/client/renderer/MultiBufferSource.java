// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** A counting device: vertices given per RenderType; a batch end "draws" (counts) them. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> pending = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();
        /**
         * Each type keeps its own counter, and asking for another type never ends the open batch,
         * unlike Minecraft's buffer source, which ends the previous type's shared-buffer batch
         * when the type changes.
         */
        @Override public VertexConsumer m_6299_(RenderType type) { return pending.computeIfAbsent(type, t -> new Counter()); }
        public void m_109912_(RenderType type) {
            Counter c = pending.remove(type);
            if (c == null || c.vertices == 0) return;
            type.m_110185_();
            drawn.merge(type, c.vertices, Integer::sum);
            type.m_110188_();
        }
        public void m_109911_() { for (RenderType t : pending.keySet().toArray(new RenderType[0])) m_109912_(t); }
        /** Stand-in: vertices drawn per RenderType since the last stubClear(), in first-draw order. */
        public Map<RenderType, Integer> stubCounts() { return new LinkedHashMap<>(drawn); }
        public void stubClear() { drawn.clear(); pending.clear(); }
    }

    /** Counts each finished vertex. */
    final class Counter implements VertexConsumer {
        int vertices;
        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() { vertices++; }
    }
}
