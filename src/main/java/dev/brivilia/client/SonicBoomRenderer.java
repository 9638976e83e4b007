package dev.brivilia.client;

import dev.brivilia.network.SonicBoomPacket;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.joml.Matrix4f;

/** The sonic boom: a vapour cone trailing back from where the boom happened, and a shock ring. */
public final class SonicBoomRenderer {
    private static final RenderType TYPE = RenderType.m_234338_(new ResourceLocation("minecraft", "textures/misc/forcefield.png"));
    private static final int LIFE = 20, SIDES = 16;
    private static final List<Boom> BOOMS = new ArrayList<>();

    private SonicBoomRenderer() {}

    private static final class Boom {
        final Vec3 origin, dir, a, b; int age;
        Boom(SonicBoomPacket p) {
            origin = new Vec3(p.x(), p.y(), p.z());
            Vec3 d = new Vec3(p.dirX(), p.dirY(), p.dirZ()); dir = d.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
            // Two axes across the direction span the cone's rings.
            a = dir.m_82537_(Math.abs(dir.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).m_82541_(); b = dir.m_82537_(a);
        }
    }

    /** From the SonicBoomPacket handler; booms of another dimension are not shown. */
    public static void add(SonicBoomPacket packet) {
        var level = Minecraft.m_91087_().f_91073_;
        if (level != null && level.m_46472_().m_135782_().equals(packet.dimension()) && BOOMS.size() < 32) BOOMS.add(new Boom(packet));
    }

    public static void clear() { BOOMS.clear(); }

    public static void tick() { BOOMS.removeIf(boom -> ++boom.age >= LIFE); }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BOOMS.isEmpty()) return;
        Vec3 cam = event.getCamera().m_90583_(); Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(TYPE);
        for (Boom boom : BOOMS) {
            float p = (boom.age + event.getPartialTick()) / LIFE, alpha = 0.6F * (1.0F - p);
            Vec3 apex = boom.origin.m_82549_(boom.dir.m_82490_(0.6)).m_82546_(cam);
            double length = 2.0 + 6.0 * p, mouth = 1.0 + 3.0 * p, ring = 1.0 + 8.0 * p;
            // The cone in two bands, the far one fainter, then the ring across the direction.
            band(out, pose, boom, apex, 0.0, 0.0, length * 0.5, mouth * 0.5, alpha);
            band(out, pose, boom, apex, length * 0.5, mouth * 0.5, length, mouth, alpha * 0.5F);
            band(out, pose, boom, apex, length * 0.3, ring, length * 0.3, ring + 0.5, alpha * 0.7F);
        }
        buffers.m_109912_(TYPE);
    }

    /** A ring of quads from radius r0 at distance t0 behind the apex to r1 at t1. */
    private static void band(VertexConsumer out, Matrix4f pose, Boom boom, Vec3 apex, double t0, double r0, double t1, double r1, float alpha) {
        for (int i = 0; i < SIDES; i++) {
            double s0 = i * Math.PI * 2 / SIDES, s1 = (i + 1) * Math.PI * 2 / SIDES;
            point(out, pose, boom, apex, t0, r0, s0, alpha, 0); point(out, pose, boom, apex, t1, r1, s0, alpha, 1);
            point(out, pose, boom, apex, t1, r1, s1, alpha, 1); point(out, pose, boom, apex, t0, r0, s1, alpha, 0);
        }
    }

    private static void point(VertexConsumer out, Matrix4f pose, Boom boom, Vec3 apex, double t, double r, double s, float alpha, float v) {
        double c = Math.cos(s) * r, n = Math.sin(s) * r;
        GroundCracks9.vertex(out, pose, apex.f_82479_ - boom.dir.f_82479_ * t + boom.a.f_82479_ * c + boom.b.f_82479_ * n,
            apex.f_82480_ - boom.dir.f_82480_ * t + boom.a.f_82480_ * c + boom.b.f_82480_ * n,
            apex.f_82481_ - boom.dir.f_82481_ * t + boom.a.f_82481_ * c + boom.b.f_82481_ * n,
            0.85F, 0.92F, 1.0F, alpha, (float) (s / (Math.PI * 2)), v, 0xF000F0);
    }
}
