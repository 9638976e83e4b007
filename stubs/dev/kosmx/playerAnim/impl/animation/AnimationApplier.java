// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.Map;
import java.util.WeakHashMap;

/** Reads a player's animation stack for the renderer. */
public class AnimationApplier {
    private static final Map<Object, AnimationApplier> PLAYERS = new WeakHashMap<>();
    private final AnimationStack stack;
    private float tickDelta;

    public AnimationApplier(AnimationStack stack) { this.stack = stack; }
    /**
     * Not in the library: one applier per player, weakly keyed, each on a new empty stack.
     */
    public static synchronized AnimationApplier stubOf(Object player) { return PLAYERS.computeIfAbsent(player, p -> new AnimationApplier(new AnimationStack())); }
    public AnimationStack stubStack() { return stack; }

    public boolean isActive() { return stack.isActive(); }
    public void setTickDelta(float tickDelta) { this.tickDelta = tickDelta; stack.setupAnim(tickDelta); }
    /** Left is the bend axis, right the bend angle. */
    public Pair<Float, Float> getBend(String modelName) {
        Vec3f bend = stack.get3DTransform(modelName, TransformType.BEND, tickDelta, Vec3f.ZERO);
        return new Pair<>(bend.getX(), bend.getY());
    }
}
