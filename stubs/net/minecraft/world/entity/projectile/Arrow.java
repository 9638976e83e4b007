// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    /** Shot from the shooter's eyes, owned by it. */
    public Arrow(Level level, LivingEntity shooter) { this(EntityType.ARROW, level); setOwner(shooter);
        moveTo(shooter.m_20185_(), shooter.m_20186_() + shooter.m_20192_() - 0.1, shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
    }
}
