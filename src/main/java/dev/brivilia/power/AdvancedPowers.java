/*
 * Holds the rules the laser powers share. canAffect filters who a power may touch, and
 * applyLaserDamage hands the hit to Pvp. beam traces a ray from the player's eyes, first clipping
 * it against blocks and then cutting it short at the nearest living entity it crosses.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The laser powers' shared rules: who a power may touch, the heat hit and the beam's path. */
public final class AdvancedPowers {
    /** How far heat vision and blast reach, in blocks. */
    private static final double RANGE = 32;

    private AdvancedPowers() {}

    /** A power touches living bodies in its caster's level, never the caster or a spectator. */
    public static boolean canAffect(ServerPlayer caster, LivingEntity target) {
        return target != caster && target.m_6084_()
                && target.m_9236_() == caster.m_9236_() && !target.m_5833_();
    }

    /** The normal heat-vision hit; Pvp picks the amount from the laser mode it set. */
    public static boolean applyLaserDamage(ServerPlayer caster, LivingEntity target, float raw, boolean ignore) {
        return Pvp.applyLaserDamage(caster, target, raw, ignore);
    }

    /** Where a beam ends, and the living body it hit there (or null for a block or nothing). */
    public record Hit(Vec3 end, LivingEntity target) {}

    /** The beam from the eyes along the look, to the first block or living entity within range. Both sides use it, so
     *  the drawn beam ends where the server's hits. */
    public static Hit beam(Player player) {
        // end starts RANGE blocks along the look; a block hit on the next lines pulls it in, so
        // entities behind a wall are never searched.
        Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        HitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        LivingEntity target = null;
        // The search box spans eye to end, grown by 1. Each entity whose box, grown by 0.1, meets
        // the current eye-to-end segment moves end to that point. The segment only ever shrinks,
        // so a later entity can only match if it is nearer, and the loop ends with the nearest
        // crossing.
        for (Entity entity : player.m_9236_().m_6249_(player, new AABB(eye, end).m_82400_(1),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_())) {
            Vec3 at = entity.m_20191_().m_82400_(0.1).m_82371_(eye, end).orElse(null);
            if (at != null) { end = at; target = (LivingEntity) entity; }
        }
        return new Hit(end, target);
    }
}
