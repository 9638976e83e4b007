/*
 * Eases a player animation in from a frozen starting pose. capture samples every part in PARTS for
 * every TransformType at tick 0, using the rest values as defaults, and builds a table indexed by
 * part position and type ordinal. While age is below length, get3DTransform blends each captured
 * value toward the wrapped animation's live value by an eased fraction, with rotations taking the
 * short way round. After that it passes the wrapped value through untouched. tick, isActive and
 * setupAnim delegate to the wrapped animation, so the morph lives exactly as long as that
 * animation.
 */
package dev.brivilia.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

/**
 * Blends from a captured pose into the wrapped animation over length ticks, then passes it through
 * unchanged.
 */
public final class PoseMorph implements IAnimation {
    static final String[] PARTS = {"body","torso","head","rightArm","leftArm","rightLeg","leftLeg"};
    /**
     * from must hold PARTS.length rows of TransformType.values().length entries, the shape capture
     * builds, because get3DTransform indexes it by part position and ordinal.
     */
    private final Vec3f[][] from; private final IAnimation to; private final int length; private final boolean staged, toProne;
    private int age;

    public PoseMorph(Vec3f[][] from, IAnimation to, int length, boolean staged, boolean toProne) {
        // length is at least 1, so the time fraction never divides by zero.
        this.from = from; this.to = to; this.length = Math.max(1, length); this.staged = staged; this.toProne = toProne;
    }

    static Vec3f rest(String part, TransformType type) {
        if (type != TransformType.POSITION) return Vec3f.ZERO;
        // Only positions have non-zero rests, used as defaults when capturing a pose.
        return switch (part) { case "rightArm" -> new Vec3f(-5,2,0); case "leftArm" -> new Vec3f(5,2,0); case "rightLeg" -> new Vec3f(-1.9f,12,.1f); case "leftLeg" -> new Vec3f(1.9f,12,.1f); default -> Vec3f.ZERO; };
    }

    static Vec3f[][] capture(IAnimation animation) {
        Vec3f[][] pose = new Vec3f[PARTS.length][TransformType.values().length];
        for (int p = 0; p < PARTS.length; p++) for (TransformType type : TransformType.values()) pose[p][type.ordinal()] = animation.get3DTransform(PARTS[p], type, 0, rest(PARTS[p], type));
        return pose;
    }

    /**
     * age stops at length + 1, so long-lived animations cannot overflow it.
     */
    @Override public void tick() { if (age < length + 1) age++; to.tick(); }
    @Override public boolean isActive() { return to.isActive(); }
    @Override public void setupAnim(float partial) { to.setupAnim(partial); }

    // Smootherstep easing, optionally staggered per limb group
    public static float progress(String part, float time, boolean staged, boolean toProne) {
        double start = 0, finish = 1;
        if (staged) {
            // Toward prone, arms move first and legs last. Otherwise legs lead and arms trail.
            if (part.endsWith("Arm")) { start = toProne ? 0.00 : 0.14; finish = toProne ? 0.80 : 0.98; }
            else if (part.endsWith("Leg")) { start = toProne ? 0.23 : 0.00; finish = toProne ? 1.00 : 0.84; }
            else { start = 0.06; finish = 0.96; }
        }
        // Maps time into the part's window and clamps it. For a staged arm toward prone at time
        // 0.4, t is 0.4 / 0.8 = 0.5. A leg at the same time gives (0.4 - 0.23) / 0.77, about 0.22,
        // so the leg has barely started.
        double t = Math.max(0, Math.min(1, (time - start) / (finish - start)));
        // 6t^5 - 15t^4 + 10t^3, flat at both ends. Example: t 0.5 gives 0.5.
        return (float) (t * t * t * (t * (t * 6 - 15) + 10));
    }

    static float angularDelta(float from, float to) {
        // Wraps into [-π, π) to take the short way round. Example: from 3.0 to -3.0 gives about
        // +0.28, not -6.0.
        float delta = (float) ((to - from) % (Math.PI * 2.0));
        // The modulo keeps the sign of to - from, so delta starts in (-2π, 2π) and a single
        // correction is enough.
        if (delta >= Math.PI) delta -= 6.2831855f; if (delta < -Math.PI) delta += 6.2831855f;
        return delta;
    }

    static Vec3f blend(Vec3f a, Vec3f b, float weight, TransformType type) {
        // Endpoint weights return an input unchanged and skip the per-axis arithmetic.
        if (weight <= 0) return a; if (weight >= 1) return b;
        boolean rotation = type == TransformType.ROTATION;
        return new Vec3f(a.getX() + (rotation ? angularDelta(a.getX(), b.getX()) : b.getX() - a.getX()) * weight,
            a.getY() + (rotation ? angularDelta(a.getY(), b.getY()) : b.getY() - a.getY()) * weight,
            a.getZ() + (rotation ? angularDelta(a.getZ(), b.getZ()) : b.getZ() - a.getZ()) * weight);
    }

    @Override public Vec3f get3DTransform(String part, TransformType type, float partial, Vec3f value) {
        Vec3f target = to.get3DTransform(part, type, partial, value);
        // Once tick has run length times, this holds for good, because age stops at length + 1.
        if (age >= length) return target;
        // Parts not in PARTS skip blending.
        for (int p = 0; p < PARTS.length; p++) if (PARTS[p].equals(part)) {
            // For length 10, age 3 and partial 0.5, t is 0.35. Clamping partial keeps t within a
            // single tick's step.
            float t = (age + Math.max(0, Math.min(1, partial))) / length;
            return blend(from[p][type.ordinal()], target, progress(part, t, staged, toProne), type);
        }
        return target;
    }
}
