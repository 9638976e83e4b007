// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.api;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import net.minecraft.client.player.AbstractClientPlayer;

public class PlayerAnimationAccess {
    public static AnimationStack getPlayerAnimLayer(AbstractClientPlayer player) {
        if (player instanceof IAnimatedPlayer animated) return animated.getAnimationStack();
        throw new IllegalArgumentException(player + " is not animated");
    }
}
