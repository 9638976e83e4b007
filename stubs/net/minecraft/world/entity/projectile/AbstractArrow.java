// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    public boolean inGround;
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    /** Flies by its motion (gravity 0.05, drag 0.99); hurts the first living entity on its path, sticks in the first solid block. */
    @Override public void m_8119_() {
        super.m_8119_();
        // Removal here counts f_19797_ past 1200; the host counts only the ticks spent in the
        // ground and removes the arrow at 1200.
        if (!stubPhysics() || inGround) { if (inGround && f_19797_ > 1200) m_146870_(); return; }
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        BlockHitResult block = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) to = block.m_82450_();
        Entity hit = null; double best = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(this, m_20191_().expandTowards(m_20184_().f_82479_, m_20184_().f_82480_, m_20184_().f_82481_).m_82400_(1.0), e -> e instanceof LivingEntity && e.m_6084_() && e != getOwner())) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < best) { best = from.m_82557_(at.get()); hit = e; }
        }
        if (hit != null) {
            int damage = (int) Math.ceil(Math.max(m_20184_().m_82553_() * baseDamage, 0));
            Entity owner = getOwner();
            if (hit.m_6469_(damageSources().arrow(this, owner != null ? owner : this), damage)) { m_146870_(); return; }
            m_20256_(m_20184_().m_82490_(-0.1));
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        if (block.m_6662_() != HitResult.Type.MISS) { inGround = true; m_20256_(Vec3.f_82478_); return; }
        // The drag is 0.99 even in water, where the host's arrow slows by 0.6.
        Vec3 m = m_20184_().m_82490_(0.99);
        m_20256_(isNoGravity() ? m : m.m_82520_(0, -0.05, 0));
    }
}
