/*
 * Tests whether a block's centre lies inside a flat rectangle laid out ahead of an origin along a
 * yaw. Height is never checked.
 */
package dev.brivilia.clap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Geometry for the clap rectangle. */
public final class ClapRectangle {
    public static final double LENGTH = 30.0;
    public static final double HALF_WIDTH = 5.0;
    public static final int MAX_BLOCKS = 384;

    private ClapRectangle() {}

    public static boolean contains(Vec3 origin, float yaw, BlockPos target) {
        double radians = Math.toRadians(yaw);
        double facingX = -Math.sin(radians);
        double facingZ =  Math.cos(radians);
        double dx = target.m_123341_() + 0.5 - origin.f_82479_;
        double dz = target.m_123343_() + 0.5 - origin.f_82481_;
        // Dot products with the facing and its perpendicular turn the offset into forward and
        // sideways distances, measured to the target's block centre.
        double forward  = dx * facingX + dz * facingZ;
        double lateral  = dx * -facingZ + dz * facingX;
        // At yaw 0 forward is +z and lateral is -x, so a block centre 5 to +x is inside (lateral
        // -5) and one 5 to -x is not.
        return forward >= 0.25 && forward <= 30.000001
                && lateral >= -5.000001 && lateral < 4.999999;
    }
}
