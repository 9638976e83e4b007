// Stand-in of the host (playerAnimator) for running the mod here; not the real code.
package dev.kosmx.playerAnim.api;

/** BEND values: x is the bend axis, y the bend angle. */
public enum TransformType { POSITION, ROTATION, BEND }
