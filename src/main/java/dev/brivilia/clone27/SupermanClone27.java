package dev.brivilia.clone27;

import net.minecraft.world.entity.LivingEntity;

/** The Superman clone; nothing spawns one yet, so it holds nothing. */
public final class SupermanClone27 {
    private SupermanClone27() {}

    public static boolean heldByClone(LivingEntity entity) { return false; }
}
