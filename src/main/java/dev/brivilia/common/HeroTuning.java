/*
 * Stateless formulas shared by both sides, so equal inputs give equal results. Example for thrust:
 * age 5 gives 1.2 - 0.30 = 0.90; ages past 13 stay at 0.42, and negative ages stay at 1.2.
 */
package dev.brivilia.common;

/** Shared numbers of the hero takeoff, rise, dive and landing; both sides must agree on them. */
public final class HeroTuning {
    private HeroTuning() {}

    /** Rise speed for age 0..13, easing from 1.2 to 0.42; never above 1.2, so the client's
     *  uncapped ceiling check (thrust + 1.8) stays within the server's 3.0 cap. */
    public static double thrust(int age) { return 1.2 - 0.06 * Math.max(0, Math.min(13, age)); }

    /** Blocks per tick along the look; at 2.0 a look of y <= -0.75 already gives the dy <= -1.5 a landing needs. */
    public static double diveSpeed(boolean sonic) { return sonic ? 3.0 : 2.0; }

    /** A boosted, steep (at least 60% of the motion downwards, like the -0.6 look gate) and fast
     *  descent; fast is the landing's 1.5, so a short last step before touchdown never lowers the
     *  stored impact below it. */
    public static boolean dive(double dx, double dy, double dz, double lookY, boolean boosted) {
        // Example: motion (0.5, -2, 0) has length about 2.06, and 2 is at least 0.6 × 2.06 ≈ 1.24,
        // so with a boost and a look of -0.7 it counts as a dive.
        return boosted && lookY <= -0.6 && dy <= -1.5 && -dy >= 0.6 * Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Impact 1.5..3.5 maps linearly onto 3..7; clamped into the 0..8 clients accept. */
    public static float crackRadius(double impactSpeed) {
        // Example: impact 2.5 gives 5, impact 1.0 gives 2, and anything from 4.0 up gives 8.
        return (float) Math.max(0.0, Math.min(8.0, 3.0 + 2.0 * (impactSpeed - 1.5)));
    }
}
