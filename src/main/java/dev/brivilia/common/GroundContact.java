/*
 * Decides whether a player has support under the feet and pins a braced player's motion. supported
 * accepts m_20096_ alone. Otherwise it probes the block 0.05 below each of four points 0.29 from
 * the centre on x and z. brace zeroes horizontal motion and keeps vertical motion only when it
 * points down.
 */
package dev.brivilia.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Ground support as both sides see it. */
public final class GroundContact {
    private GroundContact() {}

    /** On ground, or a solid block just under a foot corner (the server's onGround trails the client's). */
    public static boolean supported(Player player) {
        if (player.m_20096_()) return true;
        var level = player.m_9236_();
        for (double sx : new double[]{-0.29, 0.29}) for (double sz : new double[]{-0.29, 0.29}) {
            BlockPos pos = BlockPos.m_274446_(new Vec3(player.m_20185_() + sx, player.m_20186_() - 0.05, player.m_20189_() + sz));
            if (level.m_46805_(pos) && level.m_8055_(pos).m_60815_()) return true;
        }
        return false;
    }

    /** Holds the feet: no sideways motion and no upward kick. */
    public static void brace(Player player) {
        Vec3 motion = player.m_20184_();
        player.m_20256_(new Vec3(0.0, Math.min(0.0, motion.f_82480_), 0.0));
    }
}
