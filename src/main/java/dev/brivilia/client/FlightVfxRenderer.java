/*
 * Keeps a short list of recent positions for each fast-flying player and draws them as tapering,
 * fading, camera-facing ribbons. tick, called per player per tick, adds a point at the front while
 * the player moves fast and drops one from the tail otherwise. It also discards trails that empty
 * out or stop being ticked. render joins every consecutive pair of points into one quad after
 * particles, in a single batch for all trails.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import org.joml.Matrix4f;

/** Air trails behind fast-flying players; the ultimate has its own visuals, so it hides them. */
public final class FlightVfxRenderer {
    private static final RenderType TYPE = RenderType.m_234338_(new ResourceLocation("minecraft", "textures/entity/beacon_beam.png"));
    /**
     * Caps the trail length and also sets the taper, since the width reaches zero after this many
     * segments.
     */
    private static final int POINTS = 10;
    private static final Map<Integer, Trail> TRAILS = new HashMap<>();

    private FlightVfxRenderer() {}

    /**
     * points is newest first; seen is the last level time this trail's player was ticked.
     */
    private static final class Trail { final ArrayDeque<Vec3> points = new ArrayDeque<>(); long seen; }

    public static void clear() { TRAILS.clear(); }

    /** Per player per tick: grows the trail while flying faster than 0.5 blocks a tick, else shrinks it. */
    public static void tick(AbstractClientPlayer player, boolean flying, boolean ultimateActive) {
        long now = player.m_9236_().m_46467_();
        // Movement since the previous tick, from the current and previous-tick positions.
        double dx = player.m_20185_() - player.f_19854_, dy = player.m_20186_() - player.f_19855_, dz = player.m_20189_() - player.f_19856_;
        Trail trail = TRAILS.get(player.m_19879_());
        // 0.25 is 0.5 squared, so this compares against 0.5 blocks a tick without a square root.
        if (flying && !ultimateActive && dx * dx + dy * dy + dz * dz > 0.25) {
            if (trail == null) TRAILS.put(player.m_19879_(), trail = new Trail());
            // Points are taken at half the player's height.
            trail.points.addFirst(player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0));
            if (trail.points.size() > POINTS) trail.points.removeLast();
        } else if (trail != null) trail.points.pollLast();
        // Only this player's trail is stamped; the others age until removed.
        if (trail != null) trail.seen = now;
        // Trails of players no longer ticked (gone, or out of range) are dropped.
        TRAILS.values().removeIf(t -> t.points.isEmpty() || now - t.seen > 20);
    }

    public static void render(RenderLevelStageEvent event) {
        // Skips the frame unless some trail has at least two points to join.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || TRAILS.values().stream().noneMatch(t -> t.points.size() > 1)) return;
        Vec3 cam = event.getCamera().m_90583_(); Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(TYPE);
        for (Trail trail : TRAILS.values()) {
            Vec3[] p = trail.points.toArray(new Vec3[0]);
            for (int i = 0; i + 1 < p.length; i++) {
                // Narrows and fades towards the tail; each strip faces the camera.
                float w0 = 0.35F * (1.0F - (float) i / POINTS), w1 = 0.35F * (1.0F - (float) (i + 1) / POINTS);
                // Positions are made camera-relative, so crossing the segment with its midpoint
                // gives a side vector perpendicular to both the segment and the view ray.
                Vec3 a = p[i].m_82546_(cam), b = p[i + 1].m_82546_(cam), along = b.m_82546_(a), side = along.m_82537_(a.m_82549_(b).m_82490_(0.5));
                // Skips segments seen end-on or of zero length, where the side vector vanishes.
                if (side.m_82556_() < 1.0e-9) continue;
                side = side.m_82541_();
                // Alpha is 0.5 × w / 0.35, so 0.5 at the head and 0 at the tail tip; u is 0 on one
                // side and 1 on the other.
                strip(out, pose, a.m_82549_(side.m_82490_(w0)), 0.5F * w0 / 0.35F, 0);
                strip(out, pose, a.m_82546_(side.m_82490_(w0)), 0.5F * w0 / 0.35F, 1);
                strip(out, pose, b.m_82546_(side.m_82490_(w1)), 0.5F * w1 / 0.35F, 1);
                strip(out, pose, b.m_82549_(side.m_82490_(w1)), 0.5F * w1 / 0.35F, 0);
            }
        }
        // Ends the batch, so the trail quads are drawn now.
        buffers.m_109912_(TYPE);
    }

    private static void strip(VertexConsumer out, Matrix4f pose, Vec3 at, float alpha, float u) {
        GroundCracks.vertex(out, pose, at.f_82479_, at.f_82480_, at.f_82481_, 0.9F, 0.95F, 1.0F, alpha, u, 0.0F, 0xF000F0);
    }
}
