/*
 * Keeps a capped list of simple client particles, blood, sparks, ash and embers, in static state.
 * vapor, cut and spurt create drops through add. tick moves each drop once per client tick with
 * gravity, drag and a block check that turns a falling drop into a splat. render draws each drop
 * as a camera-facing textured quad, blended between its last two positions. clear empties the
 * list.
 */
package dev.brivilia.cut;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client blood and vapor drops: plain state ticked with the client and drawn after the particles
 * as camera-facing quads, the way CutClient draws its corpses.
 */
@Mod.EventBusSubscriber(modid = "brivilia", value = Dist.CLIENT)
public final class BloodFx {
    /** Past this many drops new ones are dropped, keeping a burst cheap. */
    private static final int MAX_DROPS = 2048;
    /**
     * Packed light given to drops spawned as bright, in place of the light sampled at their spawn
     * point.
     */
    private static final int BRIGHT = 0xF000F0;
    private static final ResourceLocation TEXTURE = new ResourceLocation("brivilia", "textures/entity/cut25_flesh.png");
    /**
     * Blood colour by kind: 0 none (bone, metal), 1 red, 2 rotten, 3 green, 4 ender purple, 5 fire,
     * 6 blue, 7 ink black, 8 pale, 9 amber, 10 sculk cyan.
     */
    private static final float[][] COLORS = {
            {0.72F, 0.70F, 0.64F}, {0.55F, 0.02F, 0.02F}, {0.33F, 0.08F, 0.05F}, {0.35F, 0.62F, 0.12F},
            {0.50F, 0.12F, 0.62F}, {1.00F, 0.55F, 0.10F}, {0.15F, 0.30F, 0.75F}, {0.06F, 0.06F, 0.08F},
            {0.85F, 0.85F, 0.80F}, {0.85F, 0.62F, 0.10F}, {0.10F, 0.70F, 0.75F}};
    /** A cauterised cut with gore off. */
    private static final float[] CHARRED = {0.20F, 0.14F, 0.12F};
    private static final List<Drop> DROPS = new ArrayList<>();
    private static final Random RANDOM = new Random();
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
    private static final Vector3f SCRATCH = new Vector3f();
    /**
     * Built on the first frame that has drops to draw.
     */
    private static RenderType type;

    private static final class Drop {
        /**
         * The p fields hold the position before the last tick; render blends from them to x, y and
         * z by the partial tick.
         */
        double x, y, z, px, py, pz, vx, vy, vz;
        float r, g, b, size, gravity;
        int age, life, light;
    }

    private BloodFx() {}

    /** Ash and embers rising through the box at the feet position; refused without a level. */
    public static boolean vapor(Vec3 position, float width, float height) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return false;
        // Example: a 0.6 by 1.8 body gives 0.36 × 1.8 × 24 ≈ 15.6, so 15 drops. A 2 by 3 box would
        // give 288, which is cut to 160, and tiny boxes still get 12.
        int count = (int) Math.max(12, Math.min(160, width * width * height * 24.0F));
        for (int i = 0; i < count; i++) {
            // Even indices are embers in the fire colour and odd ones are ash in ink black; only
            // embers are full-bright. The -0.004 gravity is subtracted from vy each tick, so both
            // drift upward.
            boolean ember = (i & 1) == 0;
            add(level, position.f_82479_ + (RANDOM.nextFloat() - 0.5F) * width, position.f_82480_ + RANDOM.nextFloat() * height,
                    position.f_82481_ + (RANDOM.nextFloat() - 0.5F) * width, jitter(0.03), 0.02 + jitter(0.02), jitter(0.03),
                    ember ? COLORS[5] : COLORS[7], 0.05F + RANDOM.nextFloat() * 0.08F, -0.004F, 20 + RANDOM.nextInt(20), ember);
        }
        return true;
    }

    /** The burst at a cut: blood thrown along the beam and the swipe, or sparks with gore off or bloodless kinds. */
    public static void cut(Vec3 at, Vec3 incoming, Vec3 swipe, float size, int kind, boolean gore) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        boolean blood = gore && kind > 0;
        // Example: size 0.6 gives 12 + 14 = 26 blood drops. Sparks, used when gore is off or the
        // kind is 0, are always 8, with size 0.03, 8 to 13 ticks of life and full brightness.
        int count = blood ? 12 + (int) (size * 24.0F) : 8;
        for (int i = 0; i < count; i++) {
            add(level, at.f_82479_, at.f_82480_, at.f_82481_,
                    incoming.f_82479_ * 0.12 + swipe.f_82479_ * 0.08 + jitter(0.15),
                    incoming.f_82480_ * 0.12 + swipe.f_82480_ * 0.08 + 0.08 + jitter(0.1),
                    incoming.f_82481_ * 0.12 + swipe.f_82481_ * 0.08 + jitter(0.15),
                    blood ? color(kind) : COLORS[5], blood ? 0.04F + RANDOM.nextFloat() * 0.05F : 0.03F,
                    blood ? 0.04F : 0.02F, blood ? 20 + RANDOM.nextInt(20) : 8 + RANDOM.nextInt(6), !blood || glows(kind));
        }
    }

    /** Drops from a stump at a world position along its normal; kind 0 and gore off give none. */
    public static void spurt(float x, float y, float z, float nx, float ny, float nz, int kind, int count, boolean gore) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || !gore || kind <= 0) return;
        for (int i = 0; i < count; i++) {
            add(level, x, y, z, nx * 0.16 + jitter(0.05), ny * 0.16 + jitter(0.05), nz * 0.16 + jitter(0.05),
                    color(kind), 0.035F + RANDOM.nextFloat() * 0.04F, 0.04F, 16 + RANDOM.nextInt(12), glows(kind));
        }
    }

    /** The colour of cut faces: the kind's flesh, darker than its blood, or charred with gore off. */
    public static float[] capColor(int kind, boolean gore) {
        // A copy is returned, so a caller that changes the array leaves CHARRED intact.
        if (!gore) return CHARRED.clone();
        float[] c = color(kind);
        // Example: red (kind 1) gives 0.55 × 0.8 + 0.1 = 0.54, and 0.02 × 0.8 + 0.02 = 0.036 for
        // both green and blue.
        return new float[]{c[0] * 0.8F + 0.1F, c[1] * 0.8F + 0.02F, c[2] * 0.8F + 0.02F};
    }

    /** Fire and sculk kinds glow: their cut faces are drawn full-bright. */
    public static boolean glows(int kind) { return kind == 5 || kind == 10; }

    /**
     * Clamping maps any int to a row: -3 reads row 0 and 42 reads row 10.
     */
    private static float[] color(int kind) { return COLORS[Math.max(0, Math.min(10, kind))]; }

    private static double jitter(double amount) { return (RANDOM.nextDouble() - 0.5) * 2.0 * amount; }

    private static void add(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
            float[] color, float size, float gravity, int life, boolean bright) {
        // At the cap the new drop is discarded; existing drops are never replaced, so a full list
        // frees room only as drops age out.
        if (DROPS.size() >= MAX_DROPS) return;
        Drop d = new Drop();
        d.x = d.px = x; d.y = d.py = y; d.z = d.pz = z;
        d.vx = vx; d.vy = vy; d.vz = vz;
        d.r = color[0]; d.g = color[1]; d.b = color[2];
        d.size = size; d.gravity = gravity; d.life = life;
        // Light is sampled once, at the spawn point, and is not updated as the drop moves or
        // lands.
        d.light = bright ? BRIGHT : LevelRenderer.m_109541_(level, POS.m_122169_(x, y, z));
        DROPS.add(d);
    }

    public static void tick() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        Iterator<Drop> iterator = DROPS.iterator();
        while (iterator.hasNext()) {
            Drop d = iterator.next();
            // age is raised before the test, so a drop with life 20 moves 19 times and is removed
            // on its 20th tick. With no level, every drop goes on the next tick.
            if (++d.age >= d.life || level == null) { iterator.remove(); continue; }
            d.px = d.x; d.py = d.y; d.pz = d.z;
            d.vy -= d.gravity;
            d.x += d.vx; d.y += d.vy; d.z += d.vz;
            d.vx *= 0.94; d.vy *= 0.96; d.vz *= 0.94;
            // A falling drop that enters a block lies on its top as a splat.
            if (d.vy < 0.0 && !level.m_8055_(POS.m_122169_(d.x, d.y, d.z)).m_60795_()) {
                // Example: a drop falling to y 63.4 inside a block is set to 64.01 and stops. Its
                // previous position stays where it was, so the last frame blends down onto the
                // block top.
                d.y = Math.floor(d.y) + 1.01;
                d.vx = d.vy = d.vz = 0.0;
                d.gravity = 0.0F;
            }
        }
    }

    public static void clear() { DROPS.clear(); }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || DROPS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        if (type == null) type = RenderType.m_110473_(TEXTURE);
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(type);
        for (Drop d : DROPS) {
            float x = (float) (d.px + (d.x - d.px) * partial - camera.f_82479_);
            float y = (float) (d.py + (d.y - d.py) * partial - camera.f_82480_);
            float z = (float) (d.pz + (d.z - d.pz) * partial - camera.f_82481_);
            float length = (float) Math.sqrt(x * x + y * y + z * z);
            if (length < 1.0E-4F) continue;
            // right = view x up and top = right x view, so the quad faces the camera.
            float vx = x / length, vy = y / length, vz = z / length;
            float flat = (float) Math.sqrt(vx * vx + vz * vz);
            // Looking straight up or down leaves no horizontal part, so the right axis falls back
            // to +x.
            float rx = flat < 1.0E-4F ? 1.0F : -vz / flat, rz = flat < 1.0E-4F ? 0.0F : vx / flat;
            float tx = -rz * vy, ty = rz * vx - rx * vz, tz = rx * vy;
            // Alpha fades over the last 8 ticks: life 30 at age 26 gives 4 / 8 = 0.5.
            float s = d.size, alpha = Math.min(1.0F, (d.life - d.age) / 8.0F);
            corner(out, pose, x - (rx + tx) * s, y - ty * s, z - (rz + tz) * s, d, alpha, 0.0F, 1.0F);
            corner(out, pose, x + (rx - tx) * s, y - ty * s, z + (rz - tz) * s, d, alpha, 1.0F, 1.0F);
            corner(out, pose, x + (rx + tx) * s, y + ty * s, z + (rz + tz) * s, d, alpha, 1.0F, 0.0F);
            corner(out, pose, x - (rx - tx) * s, y + ty * s, z - (rz - tz) * s, d, alpha, 0.0F, 0.0F);
        }
        buffers.m_109912_(type);
    }

    private static void corner(VertexConsumer out, Matrix4f pose, float x, float y, float z, Drop d, float alpha,
            float u, float v) {
        pose.transformPosition(x, y, z, SCRATCH);
        // Every corner gets the fixed up normal (0, 1, 0), the overlay value
        // OverlayTexture.f_118083_ and the drop's own stored light.
        out.m_5954_(SCRATCH.x, SCRATCH.y, SCRATCH.z, d.r, d.g, d.b, alpha, u, v, OverlayTexture.f_118083_, d.light,
                0.0F, 1.0F, 0.0F);
    }
}
