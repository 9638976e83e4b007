// Stand-in of the host (Minecraft/Blaze3D) for running the mod here; not the real code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_6122_(int r, int g, int b, int a);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_7122_(int u, int v);
    VertexConsumer m_7120_(int u, int v);
    VertexConsumer m_5601_(float x, float y, float z);
    void m_5752_();
    /**
     * Empty defaults here; in Minecraft these two colour methods are abstract, so every consumer
     * implements them.
     */
    default void m_7404_(int r, int g, int b, int a) {}
    default void m_141991_() {}

    default VertexConsumer m_85950_(float r, float g, float b, float a) { return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    default VertexConsumer m_86008_(int overlay) { return m_7122_(overlay & 65535, overlay >> 16 & 65535); }
    default VertexConsumer m_85969_(int light) { return m_7120_(light & 65535, light >> 16 & 65535); }
    default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
        m_5483_(x, y, z);
        m_85950_(r, g, b, a);
        m_7421_(u, v);
        m_86008_(overlay);
        m_85969_(light);
        m_5601_(nx, ny, nz);
        m_5752_();
    }
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { Vector4f p = m.transform(new Vector4f(x, y, z, 1)); return m_5483_(p.x, p.y, p.z); }
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { Vector3f n = m.transform(new Vector3f(x, y, z)); return m_5601_(n.x, n.y, n.z); }
}
