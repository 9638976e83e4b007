/*
 * Provides ground effects for the hero phases. dust sends particles of the block state half a
 * block under the player. clearAbove samples a column of points above the player and is true only
 * when every point is loaded and passes the block-state test.
 */
package dev.brivilia.power;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Ground effects of the hero phases: dust and the clearance check. */
public final class GroundImpact {
    private GroundImpact() {}

    /** Dust of the block underfoot: a puff at the feet, or a ring spreading out to size. */
    public static void dust(ServerPlayer player, float size, boolean ring) {
        BlockState ground = player.m_9236_().m_8055_(BlockPos.m_274446_(player.m_20182_().m_82520_(0.0, -0.5, 0.0)));
        // Returns with no particles when the sampled state passes this test.
        if (ground.m_60795_()) return;
        // A ring spreads wider and sends twice as many particles; size 2 gives 32 particles over a
        // spread of 1.2, while a puff gives 16 over 0.5.
        double spread = ring ? size * 0.6 : size * 0.25;
        player.m_284548_().m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), player.m_20185_(), player.m_20186_() + 0.1,
            player.m_20189_(), (int) (size * (ring ? 16 : 8)), spread, 0.1, spread, 0.15);
    }

    /** Same sampling as HeroInput.ceilingClear, so both sides agree: every 0.2 from 1.7 up to
     *  height at four corners 0.29 off centre; unloaded positions count as blocked. */
    public static boolean clearAbove(ServerPlayer player, double height) {
        var level = player.m_9236_();
        // With height 3.0 the loop samples y = 1.7, 1.9 up to 2.9, which is 7 heights at four
        // corners, 28 positions; the 0.01 absorbs floating-point drift in the sum.
        for (double y = 1.7; y <= height + 0.01; y += 0.2) for (double sx : new double[]{-0.29, 0.29}) for (double sz : new double[]{-0.29, 0.29}) {
            BlockPos pos = BlockPos.m_274446_(new Vec3(player.m_20185_() + sx, player.m_20186_() + y, player.m_20189_() + sz));
            if (!level.m_46805_(pos) || !level.m_8055_(pos).m_60795_()) return false;
        }
        return true;
    }
}
