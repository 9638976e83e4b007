/*
 * Keeps a short list of sonic boom effects and draws each one as translucent ring geometry for
 * LIFE ticks. add keeps only booms in the client's current dimension and stops at 32. tick ages
 * the booms and drops expired ones. render builds three bands per boom, relative to the camera,
 * during the after-particles stage. BOOMS is a plain ArrayList shared by add, tick, clear and
 * render.
 */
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
    /**
     * Every band of every boom goes into this one buffer, which render flushes once at the end.
     */
    private static final RenderType TYPE = RenderType.m_234338_(new ResourceLocation("minecraft", "textures/misc/forcefield.png"));
    /**
     * LIFE is counted in ticks. SIDES is the number of quads around each band.
     */
    private static final int LIFE = 20, SIDES = 16;
    private static final List<Boom> BOOMS = new ArrayList<>();

    private SonicBoomRenderer() {}

    private static final class Boom {
        /**
         * age counts the ticks completed so far. render adds the partial tick to it for a smooth
         * fade.
         */
        final Vec3 origin, dir; int age;
        Boom(SonicBoomPacket p) {
            origin = new Vec3(p.x(), p.y(), p.z());
            // A direction of near-zero length falls back to +z instead of being normalised.
            Vec3 d = new Vec3(p.dirX(), p.dirY(), p.dirZ()); dir = d.m_82556_() < 1.0e-6 ? new Vec3(0, 0, 1) : d.m_82541_();
        }
    }

    /** From the SonicBoomPacket handler; booms of another dimension are not shown. */
    public static void add(SonicBoomPacket packet) {
        var level = Minecraft.m_91087_().f_91073_;
        // Booms are dropped while no level is loaded, and also once 32 are live.
        if (level != null && level.m_46472_().m_135782_().equals(packet.dimension()) && BOOMS.size() < 32) BOOMS.add(new Boom(packet));
    }

    public static void clear() { BOOMS.clear(); }

    /**
     * The age is incremented before the test, so a boom is removed on its LIFE-th tick and render
     * only sees ages 0 to LIFE - 1.
     */
    public static void tick() { BOOMS.removeIf(boom -> ++boom.age >= LIFE); }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BOOMS.isEmpty()) return;
        Vec3 cam = event.getCamera().m_90583_(); Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(TYPE);
        for (Boom boom : BOOMS) {
            // p rises from 0 toward 1 over the boom's life, and alpha fades linearly from 0.6. At
            // age 10 with partial tick 0, p is 0.5 and alpha is 0.3.
            float p = (boom.age + event.getPartialTick()) / LIFE, alpha = 0.6F * (1.0F - p);
            // The apex sits 0.6 blocks ahead of the origin along dir and is taken relative to the
            // camera position.
            Vec3 apex = boom.origin.m_82549_(boom.dir.m_82490_(0.6)).m_82546_(cam);
            // At p 0.5 these are length 5, mouth 2.5 and ring 5.
            double length = 2.0 + 6.0 * p, mouth = 1.0 + 3.0 * p, ring = 1.0 + 8.0 * p;
            // The cone trails back from the apex in two bands, the far one fainter, then the ring across the direction.
            band(out, pose, apex, boom.dir, 0.0, 0.0, -length * 0.5, mouth * 0.5, 0.85F, 0.92F, 1.0F, alpha);
            band(out, pose, apex, boom.dir, -length * 0.5, mouth * 0.5, -length, mouth, 0.85F, 0.92F, 1.0F, alpha * 0.5F);
            // Equal t0 and t1 make a flat ring from radius ring to ring + 0.5, placed 30 percent
            // of the length behind the apex.
            band(out, pose, apex, boom.dir, -length * 0.3, ring, -length * 0.3, ring + 0.5, 0.85F, 0.92F, 1.0F, alpha * 0.7F);
        }
        // Flushes the shared render type once, after every boom is queued.
        buffers.m_109912_(TYPE);
    }

    /** A ring of quads about the unit dir through at, from radius r0 at distance t0 along dir to r1 at t1; PowerVisuals' rings use it too. */
    static void band(VertexConsumer out, Matrix4f pose, Vec3 at, Vec3 dir, double t0, double r0, double t1, double r1, float red, float green, float blue, float alpha) {
        // Two axes across the direction span the ring.
        Vec3 a = dir.m_82537_(Math.abs(dir.f_82480_) < 0.99 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).m_82541_(), b = dir.m_82537_(a);
        for (int i = 0; i < SIDES; i++) for (int k = 0; k < 4; k++) {
            // Corners t0 s0, t1 s0, t1 s1, t0 s1; v is 0 at t0 and 1 at t1.
            boolean far = k == 1 || k == 2;
            // k / 2 is integer division, so corners 0 and 1 use angle step i and corners 2 and 3
            // use step i + 1.
            double t = far ? t1 : t0, s = (i + k / 2) * Math.PI * 2 / SIDES, c = Math.cos(s) * (far ? r1 : r0), n = Math.sin(s) * (far ? r1 : r0);
            // 0xF000F0 is the same packed light value that SuitRelief's full-brightness glow
            // passes.
            GroundCracks.vertex(out, pose, at.f_82479_ + dir.f_82479_ * t + a.f_82479_ * c + b.f_82479_ * n,
                at.f_82480_ + dir.f_82480_ * t + a.f_82480_ * c + b.f_82480_ * n, at.f_82481_ + dir.f_82481_ * t + a.f_82481_ * c + b.f_82481_ * n,
                red, green, blue, alpha, (float) (s / (Math.PI * 2)), far ? 1 : 0, 0xF000F0);
        }
    }
}
