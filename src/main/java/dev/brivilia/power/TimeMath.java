/*
 * Two pure checks: whether a world tick is one of every twentieth, and whether a squared distance
 * is within RANGE 48.
 */
package dev.brivilia.power;

public final class TimeMath {
    public static final int DIVISOR = 20;
    public static final double RANGE = 48.0;

    private TimeMath() {}

    /**
     * floorMod keeps negative ticks aligned: one tick in 20 passes, e.g. -20 and 40.
     */
    public static boolean fullTick(long worldTick) {
        // Tick 19 fails and 20 passes.
        return Math.floorMod(worldTick, DIVISOR) == 0;
    }

    /**
     * The limit is 48 squared, 2304. NaN and negative inputs are outside.
     */
    public static boolean inside(double distanceSquared) {
        // 2304 passes and 2304.01 fails.
        return Double.isFinite(distanceSquared)
                && distanceSquared >= 0.0
                && distanceSquared <= RANGE * RANGE;
    }
}
