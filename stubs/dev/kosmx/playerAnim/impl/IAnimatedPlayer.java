// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

/** On client players; by default each player gets its own stack and applier. */
public interface IAnimatedPlayer {
    /**
     * Defaults here; the library's player mixin implements these.
     */
    default AnimationApplier playerAnimator_getAnimation() { return AnimationApplier.stubOf(this); }
    default AnimationStack getAnimationStack() { return playerAnimator_getAnimation().stubStack(); }
}
