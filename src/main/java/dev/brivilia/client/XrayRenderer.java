/*
 * Draws a glowing box around every nearby living entity while the local player's abilities report
 * x-ray, once per frame at the last level render stage. render reads the camera position, the pose
 * matrix and the shared buffer source once. It then moves each entity's bounding box to its
 * partial-tick, camera-relative place and hands it to box, which writes six colored quads into the
 * private Type's buffer. Type turns blending on only while it draws and sets the depth shard named
 * always. render ends the batch before returning, so the boxes appear in this frame.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** X-ray: while the local player's synced x-ray is on, the living bodies nearby show through walls as glowing boxes. */
public final class XrayRenderer {
    private static final double RANGE = 32;

    private XrayRenderer() {}

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Last stage, so nothing drawn later covers the silhouettes.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || mc.f_91073_ == null || mc.f_91074_ == null
                || !ClientPowers.getAbilities(mc.f_91074_).xray()) return;
        float partial = event.getPartialTick();
        Vec3 cam = event.getCamera().m_90583_();
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(Type.XRAY);
        // Alpha shared by every box this frame: 0.35 plus 0.1 times a sine of the level time plus
        // the partial tick, so it swings between 0.25 and 0.45. At 0.2 radians per tick one full
        // swing takes about 31 ticks, and the partial tick keeps it smooth between ticks.
        float pulse = 0.35F + 0.1F * (float) Math.sin((mc.f_91073_.m_46467_() + partial) * 0.2);
        for (Entity e : mc.f_91073_.m_6249_(mc.f_91074_, mc.f_91074_.m_20191_().m_82400_(RANGE), e -> e instanceof LivingEntity && e.m_6084_())) {
            // Players blue, everything else warm.
            boolean player = e instanceof Player;
            // Offset from the entity's stored position to its position at this partial tick, minus
            // the camera; adding it to the stored box puts the box where the entity is drawn this
            // frame, in camera-relative space.
            Vec3 at = e.m_20318_(partial).m_82546_(e.m_20182_()).m_82546_(cam);
            AABB b = e.m_20191_();
            box(out, pose, b.f_82288_ + at.f_82479_, b.f_82289_ + at.f_82480_, b.f_82290_ + at.f_82481_,
                    b.f_82291_ + at.f_82479_, b.f_82292_ + at.f_82480_, b.f_82293_ + at.f_82481_,
                    player ? 0.35F : 1F, player ? 0.6F : 0.45F, player ? 1F : 0.2F, pulse);
        }
        buffers.m_109912_(Type.XRAY);
    }

    /**
     * Writes an axis-aligned box as six quads of four corners, 24 vertices in all, each with the
     * same color and alpha; the pose matrix is applied to every corner as it is written.
     */
    private static void box(VertexConsumer out, Matrix4f m, double x0, double y0, double z0, double x1, double y1, double z1, float r, float g, float b, float a) {
        double[][] faces = {
            {x0,y0,z0, x1,y0,z0, x1,y0,z1, x0,y0,z1}, {x0,y1,z0, x0,y1,z1, x1,y1,z1, x1,y1,z0},
            {x0,y0,z0, x0,y1,z0, x1,y1,z0, x1,y0,z0}, {x0,y0,z1, x1,y0,z1, x1,y1,z1, x0,y1,z1},
            {x0,y0,z0, x0,y0,z1, x0,y1,z1, x0,y1,z0}, {x1,y0,z0, x1,y1,z0, x1,y1,z1, x1,y0,z1}};
        for (double[] f : faces) for (int i = 0; i < 12; i += 3)
            out.m_252986_(m, (float) f[i], (float) f[i + 1], (float) f[i + 2]).m_85950_(r, g, b, a).m_5752_();
    }

    /** Its own type: no depth test, so walls do not hide what it draws. */
    private static final class Type extends RenderType {
        private Type(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { super(name, format, mode, size, crumbling, sort, setup, clear); }
        /**
         * Built once: a QUADS type with buffer size 4096 and sorting on, the position-color
         * shader, and blending switched on by the setup runnable and off by the clear runnable, so
         * blending does not carry into the next type drawn.
         */
        static final RenderType XRAY = m_173215_("brivilia_xray", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 4096, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(new ShaderStateShard(GameRenderer::m_172811_))
                        .m_110685_(new TransparencyStateShard("brivilia_xray_blend", () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }, RenderSystem::disableBlend))
                        .m_110663_(new DepthTestStateShard("always", 519)).m_110661_(f_110110_).m_110687_(f_110115_).m_110691_(false));
    }
}
