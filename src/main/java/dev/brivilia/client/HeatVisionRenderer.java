/*
 * Draws heat-vision beams for each firing player, using a record per entity id that tick keeps up
 * to date. tick runs every client tick to create records, ease their glow and drop them.
 * captureEyes runs while the head model is drawn and stores the eye points of firing records.
 * render runs after particles and uses those points, then clears the captured flag, so eyes
 * recorded in one frame serve only that frame's beams. The static map and the shader registered in
 * register are shared by all these entry points, and Core.BEAM reads that shader lazily.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.brivilia.power.AdvancedPowers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Heat-vision beams of every firing player: two beams from the eyes to where the server's beam hits, plus the bloom. */
public final class HeatVisionRenderer {
    /** Head-local eye offsets (the suit layer rescales the head to move them onto a helmet's eyes). */
    static final float EYE_X = 0.1415625F, EYE_Y = -0.21460937F, EYE_Z = -0.2840625F;
    /**
     * Keyed by entity id. An entry exists from the first firing tick until both glow values fade
     * to 0, or until render no longer finds a client player with that id.
     */
    private static final Map<Integer, Beam> BEAMS = new HashMap<>();
    /**
     * Set by the registration callback. Until then render returns early, and Core.BEAM's shader
     * supplier reads it at draw time.
     */
    private static ShaderInstance shader;

    private HeatVisionRenderer() {}

    /** glow eases in and out over a few ticks; eyes holds the last captured eyes in view space. */
    private static final class Beam { float glow, glowO; boolean firing, captured; final Vector3f[] eyes = {new Vector3f(), new Vector3f()}; }

    /** The beam core uses the bloom shader's layout (position, colour, distance) with plain blending. */
    public static void register(RegisterShadersEvent event) throws IOException {
        // Uses the same vertex format as Core.BEAM, so the quads written in render match the
        // shader's inputs.
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("brivilia", "heat_bloom23"), DefaultVertexFormat.f_85818_), s -> shader = s);
    }

    /**
     * Empties every record; beams reappear only once tick sees firing again.
     */
    public static void clear() { BEAMS.clear(); }

    /**
     * Glow rises 0.25 per firing tick and falls 0.2 per idle tick, clamped to 0..1: from 0, firing
     * gives 0.25, 0.5, 0.75, then 1. A player who is not firing and has no entry gets none.
     */
    public static void tick(AbstractClientPlayer player, boolean firing) {
        Beam beam = BEAMS.get(player.m_19879_());
        if (beam == null) { if (!firing) return; BEAMS.put(player.m_19879_(), beam = new Beam()); }
        // glowO keeps last tick's glow so eyeIntensity and render can interpolate between the two
        // ticks with the partial tick.
        beam.glowO = beam.glow; beam.firing = firing;
        beam.glow = firing ? Math.min(1F, beam.glow + 0.25F) : Math.max(0F, beam.glow - 0.2F);
        // The entry is removed only when glowO is also 0, one tick after glow first hits 0, so the
        // interpolation ends at 0 before the entry goes.
        if (!firing && beam.glow == 0F && beam.glowO == 0F) BEAMS.remove(player.m_19879_());
    }

    /**
     * Interpolates from glowO to glow by partialTick, giving 0 for players without an entry.
     * Callers get a brightness in 0..1.
     */
    public static float eyeIntensity(AbstractClientPlayer player, float partialTick) {
        Beam beam = BEAMS.get(player.m_19879_());
        return beam == null ? 0F : Mth.m_14179_(partialTick, beam.glowO, beam.glow);
    }

    /** Records the beam origins while the suit layer draws the head; render turns them back into world space. */
    public static void captureEyes(AbstractClientPlayer player, PoseStack pose, ModelPart head, float partialTick) {
        // Non-firing records keep their old eyes and stay uncaptured, so render uses the fallback
        // origins for them.
        Beam beam = BEAMS.get(player.m_19879_());
        if (beam == null || !beam.firing) return;
        // The pose is pushed before the head transform is applied and popped after, so the
        // caller's pose is left as it was.
        pose.m_85836_();
        head.m_104299_(pose);
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // The two eyes are mirrored in x: index 0 at +EYE_X and index 1 at -EYE_X. Both are stored
        // in the pose's space, which render maps back with the inverse of its own pose matrix.
        matrix.transformPosition(EYE_X, EYE_Y, EYE_Z, beam.eyes[0]);
        matrix.transformPosition(-EYE_X, EYE_Y, EYE_Z, beam.eyes[1]);
        pose.m_85849_();
        // render resets this after drawing, so it marks eyes captured since the last render.
        beam.captured = true;
    }

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Draws only at the after-particles stage, with a level, a registered shader and at least
        // one record.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.f_91073_ == null || shader == null
                || BEAMS.isEmpty()) return;
        // Records whose id no longer resolves to a client player in the level are dropped before
        // drawing.
        BEAMS.keySet().removeIf(id -> !(mc.f_91073_.m_6815_(id) instanceof AbstractClientPlayer));
        float partial = event.getPartialTick();
        Vec3 camera = event.getCamera().m_90583_();
        // back is the inverse of this frame's pose matrix. It turns captured eye points into
        // camera-relative world offsets.
        Matrix4f pose = event.getPoseStack().m_85850_().m_252922_(), back = new Matrix4f(pose).invert();
        // Phase is level time in seconds at 20 ticks per second. For example, time 200 with
        // partial 0.5 gives 10.025.
        float animation = (mc.f_91073_.m_46467_() + partial) / 20F;
        shader.m_173356_("Phase").m_5985_(animation);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // All beams go into one buffer of Core.BEAM and are drawn together at the end.
        VertexConsumer out = buffers.m_6299_(Core.BEAM);
        // HeatGlow.begin and HeatGlow.flush bracket the loop, and the beam batch is ended before
        // the glow is flushed.
        HeatGlow.begin();
        for (Map.Entry<Integer, Beam> entry : BEAMS.entrySet()) {
            Beam beam = entry.getValue();
            // Records that stopped firing but are still fading draw no beam; only eyeIntensity
            // reflects that fade.
            if (!beam.firing || !(mc.f_91073_.m_6815_(entry.getKey()) instanceof AbstractClientPlayer player)) continue;
            // First person applies only to the local player with a first-person camera, whose head
            // is not drawn.
            boolean first = player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_();
            boolean networked = player != mc.f_91074_;
            // The beam alpha is the interpolated glow, so a beam fades in over its first four
            // firing ticks.
            float alpha = Mth.m_14179_(partial, beam.glowO, beam.glow);
            // Both the core width and the downstream size pass through BeamLook.size with the
            // networked flag.
            float width = BeamLook.size(0.02F, networked, false), downstream = BeamLook.size(0.045F, networked, false);
            // The server beam's end point is made camera-relative, the same frame as the origins.
            Vec3 end = AdvancedPowers.beam(player).end().m_82546_(camera);
            Vec3 eye = player.m_20299_(partial), look = player.m_20154_();
            // Unseen heads (first person, culled) fire from the eyes' place in front of the view.
            Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_().m_82490_(EYE_X);
            // side lies level and perpendicular to look, with length EYE_X. The fallback origins
            // therefore sit EYE_X to either side of the eye position and 0.2840625 forward along
            // look.
            for (int i = 0; i < 2; i++) {
                // Captured eyes are used only outside first person; in first person the fallback
                // origins are always used, even if eyes were captured.
                Vec3 origin = beam.captured && !first ? world(back, beam.eyes[i])
                        : eye.m_82546_(camera).m_82549_(look.m_82490_(-EYE_Z)).m_82549_(i == 0 ? side : side.m_82490_(-1));
                // First person uses BeamLook.first without the eye index, while other views pass i
                // to BeamLook.draw.
                if (first) BeamLook.first(out, pose, origin, end, Vec3.f_82478_, width, downstream, alpha, animation, false);
                else BeamLook.draw(out, pose, origin, end, Vec3.f_82478_, width, downstream, alpha, animation, i, false);
            }
            // Resetting captured forces a fresh capture each frame, so stale eyes from a frame
            // where the head was not drawn are never reused.
            beam.captured = false;
        }
        // Ends this render type's batch now, so the beams are drawn at this stage and not with a
        // later flush.
        buffers.m_109912_(Core.BEAM);
        HeatGlow.flush();
    }

    /** A captured view-space point back in world axes, relative to the camera. */
    private static Vec3 world(Matrix4f back, Vector3f view) {
        // No camera offset is added back, so the result stays camera-relative like end and the
        // fallback origins.
        Vector3f at = back.transformPosition(view, new Vector3f());
        return new Vec3(at.x, at.y, at.z);
    }

    /**
     * Extends RenderType only to call its factory from inside a subclass; the constructor is never
     * called here.
     */
    private static final class Core extends RenderType {
        private Core(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { super(name, format, mode, size, crumbling, sort, setup, clear); }
        /**
         * Quads with the shared vertex format, a 16384 buffer and sorting enabled. The shader is
         * supplied lazily from the static field, and default alpha blending is on only while this
         * type draws.
         */
        static final RenderType BEAM = m_173215_("brivilia_heat_vision", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 16384, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
                        .m_110685_(new RenderStateShard.TransparencyStateShard("brivilia_heat_vision_blend",
                                () -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); }, RenderSystem::disableBlend))
                        .m_110661_(f_110110_).m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));
    }
}
