// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    /**
     * owner stays null here, unlike Minecraft's setOwner.
     */
    public Entity getOwner() { return owner != null && !owner.m_213877_() ? owner : null; }
}
