// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.impl;

/** On render layers: whether the layer draws only the upper part of a bent body. */
public interface IUpperPartHelper {
    void setUpperPart(boolean upper);
}
