// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    default void tick() {}
    boolean isActive();
    default void setupAnim(float tickDelta) {}
    /** The part's transform of that type; value0 is what lower layers gave. */
    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0);
}
