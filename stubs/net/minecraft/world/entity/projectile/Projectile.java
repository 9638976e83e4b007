// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private UUID ownerId; private Entity owner;
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setOwner(Entity e) { owner = e; ownerId = e == null ? null : e.m_20148_(); }
    public Entity getOwner() { return owner != null && !owner.m_213877_() ? owner : null; }
    public UUID getOwnerId() { return ownerId; }
    /** Aims along a direction at a speed. */
    public void shoot(double x, double y, double z, float speed) {
        net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(x, y, z).m_82541_().m_82490_(speed);
        m_20256_(v); yRot = (float) Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_)); xRot = (float) Math.toDegrees(Math.atan2(-v.f_82480_, v.m_165924_()));
    }
}
