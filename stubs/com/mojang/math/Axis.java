// Stand-in of the host (Minecraft/com.mojang.math) for running the mod here; not the real code.
package com.mojang.math;

import org.joml.Quaternionf;

/**
 * Positive axes only; Minecraft also has XN, YN and ZN.
 */
@FunctionalInterface
public interface Axis {
    // XN
    Axis f_252436_ = a -> new Quaternionf().rotationX(a);  // XP
    // YN
    Axis f_252529_ = a -> new Quaternionf().rotationY(a);  // YP
    // ZN
    Axis f_252403_ = a -> new Quaternionf().rotationZ(a);  // ZP
    Quaternionf m_252961_(float radians);
    default Quaternionf m_252977_(float degrees) { return m_252961_(degrees * ((float) Math.PI / 180F)); }
}
