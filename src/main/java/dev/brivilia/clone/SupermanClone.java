/*
 * Answers heldByClone with false for every entity and keeps no state.
 */
package dev.brivilia.clone;

import net.minecraft.world.entity.LivingEntity;

/** The Superman clone; nothing spawns one yet, so it holds nothing. */
public final class SupermanClone {
    private SupermanClone() {}

    public static boolean heldByClone(LivingEntity entity) { return false; }
}
