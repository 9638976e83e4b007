// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    /** Marches the ray block by block (full cubes) and stops at the first block the context stops at. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double[] p = {a.f_82479_, a.f_82480_, a.f_82481_}, d = {b.f_82479_ - p[0], b.f_82480_ - p[1], b.f_82481_ - p[2]};
        int[] c = new int[3], step = new int[3]; double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            c[i] = (int) Math.floor(p[i]); step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[i]);
            next[i] = step[i] > 0 ? (c[i] + 1 - p[i]) * delta[i] : step[i] < 0 ? (p[i] - c[i]) * delta[i] : Double.POSITIVE_INFINITY;
        }
        double t = 0; int axis = -1;
        while (t <= 1) {
            BlockPos pos = new BlockPos(c[0], c[1], c[2]);
            if (ctx.stubStops(m_8055_(pos))) {
                Direction face = axis < 0 ? Direction.getNearest(-d[0], -d[1], -d[2])
                    : axis == 0 ? (step[0] > 0 ? Direction.WEST : Direction.EAST) : axis == 1 ? (step[1] > 0 ? Direction.DOWN : Direction.UP) : (step[2] > 0 ? Direction.NORTH : Direction.SOUTH);
                return new BlockHitResult(a.lerp(b, t), face, pos, axis < 0);
            }
            axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis]; next[axis] += delta[axis]; c[axis] += step[axis];
        }
        // The miss faces the ray's travel direction here, unlike Minecraft, which takes the
        // nearest direction of from minus to, the opposite way.
        return BlockHitResult.miss(b, Direction.getNearest(d[0], d[1], d[2]), BlockPos.m_274446_(b));
    }
}
