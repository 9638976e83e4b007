// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.impl.animation;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.kosmx.playerAnim.core.util.Pair;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.model.geom.ModelPart;
import org.joml.Quaternionf;

public interface IBendHelper {
    IBendHelper INSTANCE = new Parts();

    void bend(ModelPart part, float axis, float rotation);
    /** A null pair resets the part. */
    void bend(ModelPart part, Pair<Float, Float> pair);

    /** Rotates by the bend about an axis in the horizontal plane through the limb's middle (6 pixels down). */
    static void rotateMatrixStack(PoseStack pose, Pair<Float, Float> pair) {
        if (pair == null) return;
        float axis = pair.getLeft(), angle = pair.getRight();
        pose.m_252880_(0, 0.375f, 0);
        pose.m_252781_(new Quaternionf().rotationAxis(angle, (float) Math.cos(axis), 0, (float) Math.sin(axis)));
        pose.m_252880_(0, -0.375f, 0);
    }

    /**
     * Only records bends in a map; with bending support the library reshapes the part itself.
     */
    final class Parts implements IBendHelper {
        private final Map<ModelPart, Pair<Float, Float>> bends = new WeakHashMap<>();
        @Override public void bend(ModelPart part, float axis, float rotation) { bends.put(part, new Pair<>(axis, rotation)); }
        @Override public void bend(ModelPart part, Pair<Float, Float> pair) { if (pair == null) bends.remove(part); else bend(part, pair.getLeft(), pair.getRight()); }
    }
}
