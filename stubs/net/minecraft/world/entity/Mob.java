// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    /**
     * No goals, targeting or navigation are set up here, unlike the host's Mob.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); stubAttribute(Attributes.f_22281_, 2.0); stubAttribute(Attributes.FOLLOW_RANGE, 16.0); }
}
