/*
 * Keeps per-player lists of expanding rings that stay where the player stood when each began and
 * grow one step per tick call. launch and land add a ring and raise dust through GroundImpact.
 * tick must then be called each step, and clear drops every ring of a player. On each step, living
 * entities inside a ring's front are pushed outward once per ring and, when the ring hurts,
 * damaged through Pvp.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Takeoff and landing shockwaves: a ring that grows from the caster's feet and pushes (and
 *  hurts) each body once as it passes, never the caster. */
public final class Shockwaves {
    private static final Map<ServerPlayer, List<Wave>> WAVES = new WeakHashMap<>();
    /**
     * With radius 5 the front is 1.25, 2.5 and 3.75, then capped at 5, so the ring finishes on its
     * fourth step; radius 0 finishes on the first.
     */
    private static final double SPEED = 1.25; // ring growth per step

    private Shockwaves() {}

    private static final class Wave {
        final Level level; final Vec3 centre; final float radius; final boolean landing, hurt;
        /**
         * hit stores m_19879_ values, so each entity is handled at most once per ring; centre and
         * level are fixed when the ring is created.
         */
        final Set<Integer> hit = new HashSet<>(); int age;
        Wave(ServerPlayer p, float radius, boolean landing, boolean hurt) {
            level = p.m_9236_(); centre = p.m_20182_(); this.radius = radius; this.landing = landing; this.hurt = hurt;
        }
    }

    public static void launch(ServerPlayer player, float radius, boolean hurt) { start(player, radius, false, hurt); }

    public static void land(ServerPlayer player, float radius, boolean hurt) { start(player, radius, true, hurt); }

    private static void start(ServerPlayer player, float radius, boolean landing, boolean hurt) {
        WAVES.computeIfAbsent(player, p -> new ArrayList<>()).add(new Wave(player, radius, landing, hurt));
        GroundImpact.dust(player, radius, true);
    }

    /** Advances every wave of the player by one step; a wave ends once its ring reaches the radius. */
    public static void tick(ServerPlayer player) {
        List<Wave> waves = WAVES.get(player); if (waves == null) return;
        // A ring whose level is no longer the player's is dropped without taking a step.
        waves.removeIf(w -> w.level != player.m_9236_() || step(player, w));
        if (waves.isEmpty()) WAVES.remove(player);
    }

    public static void clear(ServerPlayer player) { WAVES.remove(player); }

    private static boolean step(ServerPlayer player, Wave w) {
        double front = Math.min(w.radius, ++w.age * SPEED), r = w.radius;
        AABB box = new AABB(w.centre.f_82479_ - r, w.centre.f_82480_ - 1.0, w.centre.f_82481_ - r,
            w.centre.f_82479_ + r, w.centre.f_82480_ + 2.5, w.centre.f_82481_ + r);
        for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_() && !e.m_5833_())) {
            double dx = e.m_20185_() - w.centre.f_82479_, dz = e.m_20189_() - w.centre.f_82481_, d = Math.sqrt(dx * dx + dz * dz);
            if (d > front || w.hit.contains(e.m_19879_())) continue;
            w.hit.add(e.m_19879_());
            // Bodies held by another skill (grab, combo, uplift, clone) are left to it.
            if (Owners.refuse(e)) continue;
            // At the centre f is 1; at the rim of a radius 4 ring it is 1 - 4/5 = 0.2.
            float f = (float) (1.0 - d / (r + 1.0)); // falloff, still felt at the rim
            if (d > 1.0e-4) { dx /= d; dz /= d; } else { dx = 0; dz = 0; }
            // Example: a landing ring of radius 4 at d 2 gives f 0.6, a horizontal push of 0.8 *
            // 0.6 = 0.48 and a lift of 0.15 + 0.18 = 0.33.
            double push = (w.landing ? 0.4 + r * 0.1 : 0.7) * f;
            e.m_20256_(e.m_20184_().m_82520_(dx * push, 0.15 + 0.3 * f, dz * push));
            e.f_19864_ = true;
            if (!w.hurt) continue;
            // Takeoff raw is at most 6, which chargedDamage maps to 7 for a paired target, and a
            // paired landing hit is always 8.5.
            DamageSource source = player.m_9236_().m_269111_().m_269075_(player);
            // Takeoff is the charged hit, landing a discrete skill hit; paired players get Pvp's fixed amounts.
            if (w.landing) Pvp.discreteHurt(e, source, 2.0F + w.radius * f);
            else Pvp.chargedHurt(e, source, 2.0F + 4.0F * f);
        }
        return front >= w.radius;
    }
}
