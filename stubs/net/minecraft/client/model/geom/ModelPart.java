// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_; // x, y, z (pivot, 1/16 block)
    public float f_104203_, f_104204_, f_104205_; // xRot, yRot, zRot (radians)
    public float f_233553_ = 1, f_233554_ = 1, f_233555_ = 1; // xScale, yScale, zScale
    public boolean f_104207_ = true; // visible
    public boolean f_233556_; // skipDraw: own cubes hidden, children still drawn
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children; // the first non-static Map field
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this.cubes = cubes; this.children = children; }

    public void m_171322_(PartPose p) { f_104200_ = p.x; f_104201_ = p.y; f_104202_ = p.z; f_104203_ = p.xRot; f_104204_ = p.yRot; f_104205_ = p.zRot; f_233553_ = f_233554_ = f_233555_ = 1; }
    public void setInitialPose(PartPose p) { initialPose = p; }
    public void resetPose() { m_171322_(initialPose); }
    public void m_104315_(ModelPart o) {
        f_233553_ = o.f_233553_; f_233554_ = o.f_233554_; f_233555_ = o.f_233555_;
        f_104203_ = o.f_104203_; f_104204_ = o.f_104204_; f_104205_ = o.f_104205_;
        f_104200_ = o.f_104200_; f_104201_ = o.f_104201_; f_104202_ = o.f_104202_;
    }
    public ModelPart m_171324_(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        if (!f_233556_) for (Cube c : cubes) c.compile(pose.m_85850_(), out, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(pose, out, light, overlay, r, g, b, a);
        pose.m_85849_();
    }
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }
    public Stream<ModelPart> m_171331_() { return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::m_171331_)); }
    public boolean m_171326_() { return cubes.isEmpty(); }

    /** A box: 6 faces of 4 vertices, in 1/16 block units. */
    public static final class Cube {
        private final float[][] positions = new float[24][]; private final float[][] uvs = new float[24][]; private final float[][] normals = new float[6][];
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d, float gx, float gy, float gz, boolean mirror, float texW, float texH) {
            minX = x; minY = y; minZ = z; maxX = x + w; maxY = y + h; maxZ = z + d;
            float x0 = x - gx, y0 = y - gy, z0 = z - gz, x1 = x + w + gx, y1 = y + h + gy, z1 = z + d + gz;
            if (mirror) { float t = x1; x1 = x0; x0 = t; }
            float[] v000 = {x0, y0, z0}, v100 = {x1, y0, z0}, v110 = {x1, y1, z0}, v010 = {x0, y1, z0};
            float[] v001 = {x0, y0, z1}, v101 = {x1, y0, z1}, v111 = {x1, y1, z1}, v011 = {x0, y1, z1};
            int W = (int) w, H = (int) h, D = (int) d;
            float u0 = texU, u1 = texU + D, u2 = texU + D + W, u3 = texU + D + W + W, u4 = texU + D + W + D, u5 = u4 + W, va = texV, vb = texV + D, vc = texV + D + H;
            face(0, new float[][]{v101, v001, v000, v100}, u1, va, u2, vb, 0, -1, 0, mirror, texW, texH);
            face(1, new float[][]{v110, v010, v011, v111}, u2, vb, u3, va, 0, 1, 0, mirror, texW, texH);
            face(2, new float[][]{v000, v001, v011, v010}, u0, vb, u1, vc, -1, 0, 0, mirror, texW, texH);
            face(3, new float[][]{v100, v000, v010, v110}, u1, vb, u2, vc, 0, 0, -1, mirror, texW, texH);
            face(4, new float[][]{v101, v100, v110, v111}, u2, vb, u4, vc, 1, 0, 0, mirror, texW, texH);
            face(5, new float[][]{v001, v101, v111, v011}, u4, vb, u5, vc, 0, 0, 1, mirror, texW, texH);
        }
        private void face(int f, float[][] v, float ua, float va, float ub, float vb, float nx, float ny, float nz, boolean mirror, float tw, float th) {
            float[][] uv = {{ub / tw, va / th}, {ua / tw, va / th}, {ua / tw, vb / th}, {ub / tw, vb / th}};
            for (int i = 0; i < 4; i++) { int k = mirror ? 3 - i : i; positions[f * 4 + i] = v[k]; uvs[f * 4 + i] = uv[k]; }
            normals[f] = new float[]{mirror ? -nx : nx, ny, nz};
        }
        public void compile(PoseStack.Pose pose, VertexConsumer out, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f m = pose.m_252922_(); Matrix3f n = pose.m_252943_();
            for (int f = 0; f < 6; f++) {
                Vector3f normal = n.transform(new Vector3f(normals[f][0], normals[f][1], normals[f][2]));
                for (int i = 0; i < 4; i++) {
                    float[] p = positions[f * 4 + i];
                    Vector4f q = m.transform(new Vector4f(p[0] / 16F, p[1] / 16F, p[2] / 16F, 1F));
                    out.m_5954_(q.x, q.y, q.z, r, g, b, a, uvs[f * 4 + i][0], uvs[f * 4 + i][1], overlay, light, normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
