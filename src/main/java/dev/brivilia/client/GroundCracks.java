/*
 * Turns each ground-impact packet into a seeded random pattern of cracked rays, stored as flat
 * quad corners relative to the impact, and draws all live patterns after particles. add builds the
 * pattern and backdates its birth by the packet's age. render drops expired cracks, then scales
 * each one from its centre as it grows and fades it near the end of its life. vertex is the shared
 * helper that writes one transformed entity-format vertex for this and the other effects.
 */
package dev.brivilia.client;

import dev.brivilia.network.HeroFlightPacket;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.joml.Matrix4f;

/** Radial ground cracks left by takeoffs, launches and landings. */
public final class GroundCracks {
    private static final RenderType TYPE = RenderType.m_110473_(new ResourceLocation("minecraft", "textures/block/black_concrete.png"));
    /**
     * Cracks live 120 ticks and fade over the last 30, and at most 24 are kept.
     */
    private static final int LIFE = 120, FADE = 30, MAX = 24;
    private static final List<Crack> CRACKS = new ArrayList<>();

    private GroundCracks() {}

    /** Quads lying flat; xz pairs of four corners per quad, relative to the centre at full size. */
    private record Crack(double x, double y, double z, long born, int grow, float[] quads) {}

    public static void clear() { CRACKS.clear(); }

    public static void add(HeroFlightPacket packet) {
        // No level or a non-positive radius adds nothing.
        var level = Minecraft.m_91087_().f_91073_; if (level == null || packet.radius() <= 0) return;
        // Seeded by place and serial, so a resend of the same phase draws the same pattern.
        Random random = new Random(Double.hashCode(packet.x()) * 31L + Double.hashCode(packet.z()) * 17L + packet.serial() * 7L + packet.phase());
        // Six rays plus one per whole block of radius, three quads per ray and 8 floats per quad:
        // radius 4 gives 10 rays, 30 quads and 240 floats.
        int rays = 6 + (int) packet.radius(); float[] quads = new float[rays * 3 * 8]; int i = 0;
        for (int ray = 0; ray < rays; ray++) {
            // Each ray gets an even share of the circle plus up to 0.6 of a share of jitter, and
            // every ray starts 0.3 from the centre.
            double angle = (ray + random.nextDouble() * 0.6) * Math.PI * 2 / rays, from = 0.3;
            // Ray length is 55% to 100% of the radius.
            double length = packet.radius() * (0.55 + 0.45 * random.nextDouble());
            for (int segment = 0; segment < 3; segment++) {
                // Each segment covers a third of the ray and turns by up to ±0.25 radians from the
                // previous heading.
                double to = length * (segment + 1) / 3, bend = angle + (random.nextDouble() - 0.5) * 0.5;
                // Half-widths shrink along the ray: 0.12 to 0.09 on the first segment, down to
                // 0.06 to 0.03 on the last.
                double w0 = 0.12 - 0.03 * segment, w1 = w0 - 0.03;
                double cx = Math.cos(angle), cz = Math.sin(angle), bx = Math.cos(bend), bz = Math.sin(bend);
                // The near edge sits at from along the previous heading and the far edge at to
                // along the bent one, each offset sideways by its half-width.
                quads[i++] = (float) (cx * from - cz * w0); quads[i++] = (float) (cz * from + cx * w0);
                quads[i++] = (float) (cx * from + cz * w0); quads[i++] = (float) (cz * from - cx * w0);
                quads[i++] = (float) (bx * to + bz * w1); quads[i++] = (float) (bz * to - bx * w1);
                quads[i++] = (float) (bx * to - bz * w1); quads[i++] = (float) (bz * to + bx * w1);
                // The next segment starts where this one ended, so the ray stays joined.
                angle = bend; from = to;
            }
        }
        // Over the cap, the oldest crack goes first.
        if (CRACKS.size() >= MAX) CRACKS.remove(0);
        // A takeoff's cracks spread over its 22-tick charge, the others burst out in 3 ticks.
        CRACKS.add(new Crack(packet.x(), packet.y(), packet.z(), level.m_46467_() - packet.age(), packet.phase() == 1 ? 22 : 3, quads));
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || CRACKS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_(); var level = mc.f_91073_; if (level == null) return;
        double now = level.m_46467_() + event.getPartialTick();
        CRACKS.removeIf(c -> now - c.born > LIFE);
        if (CRACKS.isEmpty()) return;
        Vec3 cam = event.getCamera().m_90583_(); Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(TYPE);
        for (int n = 0; n < CRACKS.size(); n++) {
            Crack c = CRACKS.get(n); float age = (float) (now - c.born);
            // Example: grow 22 and age 11 give scale 0.5, and age 105 gives alpha 0.85 × 15 / 30 =
            // 0.425; scale never drops under 0.05.
            float scale = Math.max(0.05F, Math.min(1.0F, age / c.grow)), alpha = 0.85F * Math.min(1.0F, (LIFE - age) / FADE);
            // Light is sampled once per crack, just above the impact point.
            int light = LevelRenderer.m_109541_(level, BlockPos.m_274446_(new Vec3(c.x, c.y + 0.1, c.z)));
            // Lifted a little, and a little more for each later crack, so overlaps do not flicker.
            double x = c.x - cam.f_82479_, y = c.y + 0.015 + n * 0.001 - cam.f_82480_, z = c.z - cam.f_82481_;
            for (int i = 0; i < c.quads.length; i += 2)
                vertex(out, pose, x + c.quads[i] * scale, y, z + c.quads[i + 1] * scale, 0.12F, 0.1F, 0.09F, alpha, (i & 2) == 0 ? 0 : 1, (i & 4) == 0 ? 0 : 1, light);
        }
        buffers.m_109912_(TYPE);
    }

    /** One entity-format vertex, facing up; shared by the effects (the eye halo's eyes type ignores the normal). */
    static void vertex(VertexConsumer out, Matrix4f m, double x, double y, double z, float r, float g, float b, float a, float u, float v, int light) {
        float fx = (float) x, fy = (float) y, fz = (float) z;
        // The position is multiplied by the matrix by hand; the normal is fixed at (0, 1, 0) and
        // the overlay is constant.
        out.m_5954_(m.m00() * fx + m.m10() * fy + m.m20() * fz + m.m30(), m.m01() * fx + m.m11() * fy + m.m21() * fz + m.m31(),
            m.m02() * fx + m.m12() * fy + m.m22() * fz + m.m32(), r, g, b, a, u, v, OverlayTexture.f_118083_, light, 0.0F, 1.0F, 0.0F);
    }
}
