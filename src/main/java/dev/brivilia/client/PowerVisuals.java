/*
 * Spawns and draws short-lived ring effects for player powers. It compares each player's synced
 * ability state with the one stored on that player's previous call. tick stores the new state by
 * entity id, drops expired rings, and adds rings on transitions such as a punch starting or a grab
 * ending, plus one ring per tick while a breath lasts. render draws every live ring after
 * particles as a band via SonicBoomRenderer, growing and fading over its life. clear empties both
 * the ring list and the remembered states.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.brivilia.clap.ClapRectangle;
import dev.brivilia.power.AdvancedPowers;
import dev.brivilia.power.GrabRig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/** What the punch, clap, throw, ultimate, cold and breath look like: rings that travel out and widen, started from
 *  the changes in each player's synced ability state. */
public final class PowerVisuals {
    private static final RenderType TYPE = RenderType.m_234338_(new ResourceLocation("minecraft", "textures/misc/enchanted_glint_entity.png"));
    private static final int MAX = 256;
    private static final List<Fx> FX = new ArrayList<>();
    /**
     * Keyed by entity id. Entries are only removed by clear.
     */
    private static final Map<Integer, ClientPowers.AbilityState> LAST = new HashMap<>();

    private PowerVisuals() {}

    /** A ring from origin along dir: it moves dist out over life ticks while its radius grows r0 to r1. */
    private record Fx(Vec3 origin, Vec3 dir, double dist, double r0, double r1, double depth, int life, long born,
            float red, float green, float blue) {}

    public static void clear() { FX.clear(); LAST.clear(); }

    public static void tick(AbstractClientPlayer player, ClientPowers.AbilityState now) {
        ClientPowers.AbilityState was = LAST.put(player.m_19879_(), now);
        long time = player.m_9236_().m_46467_();
        // Expiry uses world game time, so a ring born at 100 with life 8 is removed once time
        // reaches 108. Any player's tick prunes every ring, whoever owns it.
        FX.removeIf(fx -> time - fx.born >= fx.life);
        // The first call for a player only records its state, so powers already running when the
        // player is first seen start no ring.
        if (was == null) return;
        Vec3 eye = player.m_146892_(), look = player.m_20154_(), ahead = GrabRig.forward(player.m_146908_());
        if (now.punchTicks() > 0 && was.punchTicks() == 0) add(eye.m_82549_(look.m_82490_(0.9)).m_82520_(0, -0.35, 0), look, 2, 0.15, 1.3, 0.25, 8, time, 1F, 1F, 1F);
        if (now.clapTicks() > 0 && was.clapTicks() == 0) add(player.m_20182_().m_82520_(0, 1, 0), ahead, ClapRectangle.LENGTH, 1, ClapRectangle.HALF_WIDTH, 0.6, 14, time, 0.9F, 0.95F, 1F);
        // A throw is detected as grabbedEntityId going from non-negative to negative.
        if (was.grabbedEntityId() >= 0 && now.grabbedEntityId() < 0) add(eye.m_82549_(look), look, 4, 0.3, 1.8, 0.3, 10, time, 1F, 0.9F, 0.7F);
        if (now.ultimatePhase() != was.ultimatePhase()) {
            // Every change to a non-zero phase adds an upward ring whose end radius grows with the
            // phase; phase 2 ends at radius 4.
            if (now.ultimatePhase() > 0) add(player.m_20182_(), new Vec3(0, 1, 0), 0.5, 0.5, 2 + now.ultimatePhase(), 0.4, 16, time, 1F, 0.8F, 0.3F);
            else if (was.ultimatePhase() == 3) {
                // The explosion where the beams ended.
                Vec3 end = AdvancedPowers.beam(player).end();
                // Two rings at the beam end, one upward and one along the look: this happens only
                // when phase 3 changes straight to 0.
                add(end, new Vec3(0, 1, 0), 0, 1, 8, 1.5, 20, time, 1F, 0.55F, 0.2F);
                add(end, look, 0, 1, 8, 1.5, 20, time, 1F, 0.55F, 0.2F);
            }
        }
        // The breaths puff every tick while they last.
        if (now.coldTicks() > 0) add(eye.m_82549_(look.m_82490_(0.4)), look, 10, 0.2, 3.2, 0.8, 8, time, 0.7F, 0.9F, 1F);
        if (now.superBreathTicks() > 0) add(eye.m_82549_(look.m_82490_(0.4)), look, 14, 0.2, 2.8, 0.8, 7, time, 0.9F, 0.95F, 1F);
    }

    private static void add(Vec3 origin, Vec3 dir, double dist, double r0, double r1, double depth, int life, long born, float red, float green, float blue) {
        // Beyond MAX live rings, new ones are dropped. A near-zero direction is skipped because it
        // has no usable axis to normalise.
        if (FX.size() >= MAX || dir.m_82556_() < 1.0e-6) return;
        FX.add(new Fx(origin, dir.m_82541_(), dist, r0, r1, depth, life, born, red, green, blue));
    }

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.f_91073_ == null || FX.isEmpty()) return;
        // Ring origins are made relative to this camera position before drawing.
        Vec3 cam = event.getCamera().m_90583_(); Matrix4f pose = event.getPoseStack().m_85850_().m_252922_();
        float time = mc.f_91073_.m_46467_() + event.getPartialTick();
        // All rings go into one consumer for TYPE, and m_109912_ is called for TYPE once they are
        // queued.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(TYPE);
        for (Fx fx : FX) {
            // p runs from 0 to 1 over the ring's life, including the partial tick, and alpha falls
            // from 0.7 to 0. A ring 2 ticks into an 8-tick life gives p 0.25 and alpha 0.525, and
            // with dist 2 it sits 0.5 out.
            float p = Math.max(0F, Math.min(1F, (time - fx.born) / fx.life)), alpha = 0.7F * (1F - p);
            double t = fx.dist * p, r = fx.r0 + (fx.r1 - fx.r0) * p;
            // The inner edge trails behind the rim, so each ring reads as a cone of rushing air.
            SonicBoomRenderer.band(out, pose, fx.origin.m_82546_(cam), fx.dir, t - fx.depth, r * 0.6, t, r, fx.red, fx.green, fx.blue, alpha);
        }
        buffers.m_109912_(TYPE);
    }
}
