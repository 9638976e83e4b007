/*
 * Sweeps a widening cone of sample points in front of a server player's eyes and rewrites matching
 * blocks. The wind variant removes fire blocks in clear line of sight, and the cold variant
 * converts blocks of one type into another. apply runs only one tick in four, normalizes the look
 * vector, builds a perpendicular right and up basis and hands it to one variant; the cold path
 * calls RiseHooks.breathTerrain first. Each variant steps along the look ray, tests side and up
 * offsets against an ellipse that grows with distance, visits each block position once and stops
 * after a fixed number of changes.
 */
package dev.brivilia.power;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class WideBreathTerrain {
    private WideBreathTerrain() {
    }

    public static void apply(ServerPlayer player, boolean cold) {
        // Returns unless the low two bits of f_19797_ are zero, so the sweep runs on ticks 0, 4, 8
        // and so on.
        if ((player.f_19797_ & 3) != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        double lx = look.f_82479_, ly = look.f_82480_, lz = look.f_82481_;
        double len = Math.sqrt(lx * lx + ly * ly + lz * lz);
        // A zero or non-finite look vector has no usable direction, so nothing happens.
        if (!Double.isFinite(len) || len < 1.0e-6) {
            return;
        }
        lx /= len;
        ly /= len;
        lz /= len;

        // Build a right/up basis perpendicular to the look direction
        double horizLen = Math.sqrt(lx * lx + lz * lz);
        // Right is the horizontal perpendicular (lz, 0, -lx) scaled to unit length, falling back
        // to (1, 0, 0) when looking straight up or down; up is right crossed with look. Looking
        // along +z gives right (1, 0, 0) and up (0, -1, 0), and because up offsets are sampled
        // symmetrically this orientation does not change which points are covered.
        double rx = horizLen > 1.0e-6 ? lz / horizLen : 1.0;
        double rz = horizLen > 1.0e-6 ? -lx / horizLen : 0.0;
        double ux = -rz * ly;
        double uy = rz * lx - rx * lz;
        double uz = rx * ly;

        if (cold) {
            RiseHooks.breathTerrain(player, true);
            applyWideCold(level, player, eye, lx, ly, lz, rx, rz, ux, uy, uz);
        } else {
            applyWideWind(level, player, eye, lx, ly, lz, rx, rz, ux, uy, uz);
        }
    }

    private static void applyWideWind(ServerLevel level, ServerPlayer player, Vec3 eye,
                                      double lx, double ly, double lz,
                                      double rx, double rz,
                                      double ux, double uy, double uz) {
        // visited stops overlapping slices from testing a block twice; blown counts only
        // successful replacements.
        Set<BlockPos> visited = new HashSet<>();
        int blown = 0;

        // Slices every 0.75 from 0.75 to 21.75 along the ray. The radius grows 0.18 per unit and
        // caps at 3.25 from about 13.9 on, and the height follows the radius.
        for (double dist = 0.75; dist <= 22.01; dist += 0.75) {
            double radius = Math.min(3.25, 0.75 + dist * 0.18);
            double height = 0.85 + radius * 0.45;
            for (int side = -3; side <= 3; side++) {
                for (int up = -2; up <= 2; up++) {
                    // Offsets pass when inside the ellipse with 10 percent slack. At dist 0.75 the
                    // radius is 0.885 and the height about 1.25, so side 1 scores 1.28 and is
                    // skipped, while up 1 scores 0.64 and is kept.
                    double edge = (side * side) / (radius * radius) + (up * up) / (height * height);
                    if (edge > 1.10) {
                        continue;
                    }
                    Vec3 point = new Vec3(
                            eye.f_82479_ + lx * dist + rx * side + ux * up,
                            eye.f_82480_ + ly * dist + uy * up,
                            eye.f_82481_ + lz * dist + rz * side + uz * up);
                    BlockPos position = BlockPos.m_274446_(point);
                    // Skips repeat positions, positions failing m_46805_ or m_7966_ for the
                    // player, and any block that is not a BaseFireBlock.
                    if (!visited.add(position)
                            || !level.m_46805_(position)
                            || !(level.m_8055_(position).m_60734_() instanceof BaseFireBlock)
                            || !level.m_7966_(player, position)) {
                        continue;
                    }

                    Vec3 center = new Vec3(position.m_123341_() + 0.5, position.m_123342_() + 0.5, position.m_123343_() + 0.5);
                    // Traces from the eye to the block center against collider shapes, ignoring
                    // fluids. Any hit means a shape sits in between, so that fire stays.
                    BlockHitResult clip = level.m_45547_(new ClipContext(eye, center, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, player));
                    if (clip.m_6662_() != HitResult.Type.MISS) {
                        continue;
                    }
                    // Counts only when the replacement with Blocks.f_50016_ succeeds, and ends the
                    // whole sweep at 96.
                    if (level.m_46597_(position, Blocks.f_50016_.m_49966_()) && ++blown >= 96) {
                        return;
                    }
                }
            }
        }
    }

    private static void applyWideCold(ServerLevel level, ServerPlayer player, Vec3 eye,
                                      double lx, double ly, double lz,
                                      double rx, double rz,
                                      double ux, double uy, double uz) {
        Set<BlockPos> visited = new HashSet<>();
        int frozen = 0;

        // A shorter, wider cone: slices from 0.75 to 14.25, a radius of 1.10 plus 0.22 per unit,
        // up to 4 sideways and 3 up, with 5 percent slack.
        for (double dist = 0.75; dist <= 14.51; dist += 0.75) {
            double radius = Math.min(4.25, 1.10 + dist * 0.22);
            double height = 1.10 + radius * 0.52;
            for (int side = -4; side <= 4; side++) {
                for (int up = -3; up <= 3; up++) {
                    double edge = (side * side) / (radius * radius) + (up * up) / (height * height);
                    if (edge > 1.05) {
                        continue;
                    }
                    Vec3 point = new Vec3(
                            eye.f_82479_ + lx * dist + rx * side + ux * up,
                            eye.f_82480_ + ly * dist + uy * up,
                            eye.f_82481_ + lz * dist + rz * side + uz * up);
                    BlockPos position = BlockPos.m_274446_(point);
                    // Unlike the wind sweep there is no line-of-sight trace; only blocks whose
                    // state matches Blocks.f_49990_ qualify.
                    if (!visited.add(position)
                            || !level.m_46805_(position)
                            || !level.m_8055_(position).m_60713_(Blocks.f_49990_)
                            || !level.m_7966_(player, position)) {
                        continue;
                    }
                    // Replaces with the default state of Blocks.f_50126_, stopping after 160
                    // successful changes.
                    if (level.m_46597_(position, Blocks.f_50126_.m_49966_()) && ++frozen >= 160) {
                        return;
                    }
                }
            }
        }
    }
}
