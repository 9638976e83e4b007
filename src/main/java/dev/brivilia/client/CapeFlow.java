/*
 * Animates a cape per player with a damped Verlet step once per game tick and draws it through
 * CapeRender. captureView must run each frame first, so VIEW holds the world-to-view matrix that
 * step uses to turn gravity and wind into cape space. Each player's Flow keeps the current and
 * previous point sets. render blends them by partial tick into the shared DRAW mesh, rebuilds its
 * normals and draws it. GUI poses skip simulation and use the resting mesh.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The cape, simulated per player (Verlet, one step per tick) and drawn through CapeRender. */
public final class CapeFlow {
    /** The last world-to-view matrix; only its rotation is used. */
    private static final Matrix4f VIEW = new Matrix4f();
    /**
     * Weak keys let a player's Flow be dropped once nothing else holds that player.
     */
    private static final Map<AbstractClientPlayer, Flow> FLOWS = new WeakHashMap<>();
    /**
     * Shared blend target, overwritten on every render call, so it is valid only until the draw
     * below.
     */
    private static final CapeShape.Mesh DRAW = new CapeShape.Mesh();
    private static final Vector3f GRAVITY = new Vector3f(), WIND = new Vector3f();
    private CapeFlow() {}

    /** One player's cape points now and a tick ago. */
    private static final class Flow { final CapeShape.Mesh now = new CapeShape.Mesh(), old = new CapeShape.Mesh(); int tick = -100; }

    public static void captureView(RenderLevelStageEvent event) { VIEW.set(event.getPoseStack().m_85850_().m_252922_()); }

    public static void render(PoseStack pose, MultiBufferSource buffers, PlayerModel<AbstractClientPlayer> parent, AbstractClientPlayer player,
                              float partialTick, int light, boolean flying) {
        pose.m_85836_();
        parent.f_102810_.m_104299_(pose);
        // From the neck pivot to just behind the suit's back; 0.66 brings the 2-block mesh to shoulder width and knee length.
        pose.m_252880_(0F, 0.01F, 0.13F);
        pose.m_85841_(0.66F, 0.66F, 0.66F);
        CapeShape.Mesh mesh;
        if (CapeRender.preview(pose)) mesh = CapeRender.previewMesh(); // a GUI pose: the still cape
        else {
            Flow flow = FLOWS.computeIfAbsent(player, p -> new Flow());
            // Steps at most once per value of f_19797_, however many frames render in between.
            if (flow.tick != player.f_19797_) step(flow, player, CapeRender.frame(pose.m_85850_().m_252922_(), VIEW), flying);
            float[] now = flow.now.positions, old = flow.old.positions;
            // The 975 floats are 25 rows of 13 points with three coordinates each; partialTick
            // 0.25 puts each point a quarter of the way from old to now.
            for (int i = 0; i < 975; i++) DRAW.positions[i] = old[i] + (now[i] - old[i]) * partialTick;
            CapeShape.normals(DRAW);
            mesh = DRAW;
        }
        CapeRender.draw(buffers.m_6299_(RenderType.m_110452_(Suit2025.CAPE_HD)), pose, mesh, light, CapeRender.SUB);
        pose.m_85849_();
    }

    private static void step(Flow flow, AbstractClientPlayer player, Matrix3f worldToCape, boolean flying) {
        float[] p = flow.now.positions, o = flow.old.positions, rest = CapeRender.previewMesh().positions;
        // A new cape, or one unseen for a second, starts at rest.
        boolean fresh = Math.abs(player.f_19797_ - flow.tick) > 20;
        flow.tick = player.f_19797_;
        // A reset copies rest into both buffers, so the next step starts with zero velocity.
        if (fresh) { System.arraycopy(rest, 0, p, 0, 975); System.arraycopy(rest, 0, o, 0, 975); return; }
        // Gravity and the headwind of the player's own motion (stronger in flight), turned into cape space.
        Vec3 motion = player.m_20184_();
        float drag = flying ? 0.3F : 0.18F;
        worldToCape.transform(GRAVITY.set(0F, -0.03F, 0F));
        worldToCape.transform(WIND.set((float) -motion.f_82479_ * drag, (float) -motion.f_82480_ * drag, (float) -motion.f_82481_ * drag));
        // 39 is 13 points times 3 floats, the first float of row 1.
        for (int i = 39; i < 975; i++) { // row 0 is pinned
            int axis = i % 3;
            // Axis 0, 1 and 2 pick the x, y and z force; the pull back toward rest adds 3% of the
            // gap per tick.
            float force = (axis == 0 ? GRAVITY.x + WIND.x : axis == 1 ? GRAVITY.y + WIND.y : GRAVITY.z + WIND.z) + (rest[i] - p[i]) * 0.03F;
            // Velocity is the last move times 0.9, so with no force a point that moved 0.1 moves
            // 0.09 on the next tick.
            float next = p[i] + (p[i] - o[i]) * 0.9F + force; // damped by the air; the cloth keeps a little of its resting drape
            o[i] = p[i];
            p[i] = axis == 2 ? Math.max(0.03F, next) : next; // never through the back
        }
        // Run after integration so the pinned top row and the capped edge lengths win over the
        // forces; it also resets a mesh that turned non-finite.
        CapeRender.constrain(flow.now);
    }
}
