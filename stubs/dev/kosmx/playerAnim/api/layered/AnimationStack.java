// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.ArrayList;
import java.util.List;

/** Layers in priority order; a higher priority is applied later, on top of the lower ones. */
public class AnimationStack implements IAnimation {
    private record Layer(int priority, IAnimation animation) {}
    private final List<Layer> layers = new ArrayList<>();

    /**
     * Layers can only be added here; the library's stack can also remove them.
     */
    public void addAnimLayer(int priority, IAnimation layer) {
        int i = 0; while (i < layers.size() && layers.get(i).priority <= priority) i++;
        layers.add(i, new Layer(priority, layer));
    }

    @Override public void tick() { for (Layer l : List.copyOf(layers)) l.animation.tick(); }
    @Override public boolean isActive() { for (Layer l : layers) if (l.animation.isActive()) return true; return false; }
    @Override public void setupAnim(float tickDelta) { for (Layer l : layers) if (l.animation.isActive()) l.animation.setupAnim(tickDelta); }
    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        for (Layer l : layers) if (l.animation.isActive()) value0 = l.animation.get3DTransform(modelName, type, tickDelta, value0);
        return value0;
    }
}
