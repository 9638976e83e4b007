/*
 * Draws a beam as a flat ribbon of quads running straight from origin to end. The bow point only
 * decides which way the ribbon faces. draw first hands every argument to HeatGlow.capture, then
 * builds a side axis, splits the length into segments and emits one quad per segment with widths
 * from width(). size scales widths by mode, and first delegates to FirstPersonBeam.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class BeamLook {
    private BeamLook() {}

    /**
     * Domain beams keep full size; otherwise networked ones scale by 0.80 and the rest by 0.75, so
     * base 2 gives 1.6 or 1.5.
     */
    public static float size(float base, boolean networked, boolean domain) {
        return base * (domain ? 1.0F : networked ? 0.80F : 0.75F);
    }

    public static void skipFilaments(VertexConsumer b, Matrix4f pose, Vec3 origin, Vec3 end,
            Vec3 bow, float width, float downstream, float alpha, float animation,
            int eye, boolean domain) {}

    /**
     * Passes its arguments unchanged to FirstPersonBeam.first; no eye index is involved on this
     * path.
     */
    public static void first(VertexConsumer b, Matrix4f pose, Vec3 origin, Vec3 end,
            Vec3 bow, float width, float downstream, float alpha, float animation, boolean domain) {
        FirstPersonBeam.first(b, pose, origin, end, bow, width, downstream, alpha, animation, domain);
    }

    public static void skipGlow(VertexConsumer b, Matrix4f pose, Vec3 origin, Vec3 end,
            Vec3 bow, float width, float downstream, float alpha, float animation, boolean domain) {}

    public static void draw(VertexConsumer b, Matrix4f pose, Vec3 origin, Vec3 end,
            Vec3 bow, float width, float downstream, float alpha, float animation,
            int eye, boolean domain) {
        // Runs before the early return, so the capture still happens for a zero-length, non-finite
        // or fully transparent beam.
        HeatGlow.capture(b, pose, origin, end, bow, width, downstream, alpha, animation, eye, domain);

        // The full origin-to-end vector; its length both normalises the direction and sets how far
        // the ribbon runs.
        double ax = end.f_82479_ - origin.f_82479_, ay = end.f_82480_ - origin.f_82480_, az = end.f_82481_ - origin.f_82481_;
        double length = Math.sqrt(ax * ax + ay * ay + az * az);
        if (!Double.isFinite(length) || length < 0.001 || alpha <= 0F) return;
        double ux = ax / length, uy = ay / length, uz = az / length;

        // The bow's offset from the beam's midpoint. A bow lying on the straight line makes the
        // cross product zero and triggers the fallback below.
        double rx = bow.f_82479_ - (origin.f_82479_ + end.f_82479_) * 0.5;
        double ry = bow.f_82480_ - (origin.f_82480_ + end.f_82480_) * 0.5;
        double rz = bow.f_82481_ - (origin.f_82481_ + end.f_82481_) * 0.5;
        double px = uy * rz - uz * ry, py = uz * rx - ux * rz, pz = ux * ry - uy * rx;
        double pl = Math.sqrt(px * px + py * py + pz * pz);
        // The side axis is perpendicular to both the beam and the bow offset. With no usable bow
        // it falls back to a horizontal perpendicular, then to +x for a vertical beam.
        if (pl < 1.0E-7) { px = -uz; py = 0; pz = ux; pl = Math.hypot(px, pz); }
        if (pl < 1.0E-7) { px = 1; py = 0; pz = 0; pl = 1; }
        double nx = px / pl, ny = py / pl, nz = pz / pl;

        // About one segment per 0.9 blocks, clamped to 2..64: length 10 gives 12 segments, length
        // 100 gives 64.
        int segments = Math.max(2, Math.min(64, (int) Math.ceil(length / 0.90)));
        for (int i = 0; i < segments; i++) {
            // t0 and t1 are distances along the beam, so segment 3 of 12 on a 10-block beam spans
            // 2.5 to about 3.33.
            double t0 = length * i / segments;
            double t1 = length * (i + 1) / segments;
            double w0 = width(width, downstream, t0, eye, animation);
            double w1 = width(width, downstream, t1, eye, animation);
            // Each quad spans from +w to -w along the side axis, so the drawn width is twice the
            // value from width().
            vertex(b, pose, origin, ux, uy, uz, nx, ny, nz, t0, w0, 0F, alpha);
            vertex(b, pose, origin, ux, uy, uz, nx, ny, nz, t0, -w0, 1F, alpha);
            vertex(b, pose, origin, ux, uy, uz, nx, ny, nz, t1, -w1, 1F, alpha);
            vertex(b, pose, origin, ux, uy, uz, nx, ny, nz, t1, w1, 0F, alpha);
        }
    }

    /**
     * Past 0.9 blocks the base stays at tip, and it never drops below 0.025. The sine term adds a
     * ripple of at most 1.5% that moves with phase and is offset 0.3 radians per eye index.
     */
    private static double width(float root, float tip, double distance, int eye, float phase) {
        // Width eases from root to tip over the first 0.9 blocks. Root 0.1 and tip 0.2 at
        // distance 0.45 give 0.15, about 0.43 after the 2.87 scale.
        double fraction = Math.min(1.0, distance / 0.90);
        // Smoothstep 3f² − 2f³: f 0.5 gives 0.5 and f 0.25 gives 0.15625.
        double blend = fraction * fraction * (3 - 2 * fraction);
        double base = Math.max(0.025, root + (tip - root) * blend);
        return base * 2.87 * (1 + 0.015 * Math.sin(distance * 3.1 - phase * 24F + eye * 0.30));
    }

    private static void vertex(VertexConsumer buffer, Matrix4f pose, Vec3 origin, double ux, double uy,
            double uz, double nx, double ny, double nz, double distance, double side, float v, float alpha) {
        // Colour is fixed at (1, 0.25, 0) with the given alpha. u is the raw distance in blocks,
        // and v is 0 on the +w edge and 1 on the −w edge.
        buffer.m_252986_(pose, (float) (origin.f_82479_ + ux * distance + nx * side),
                (float) (origin.f_82480_ + uy * distance + ny * side),
                (float) (origin.f_82481_ + uz * distance + nz * side))
                .m_85950_(1F, 0.25F, 0F, alpha).m_7421_((float) distance, v).m_5752_();
    }
}
