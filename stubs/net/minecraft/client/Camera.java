// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized, detached;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private float xRot, yRot;

    /** At the entity's eyes with its view angles; detached (third person) it backs off 4 blocks along the look, clipped by blocks. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partial) {
        initialized = true; this.level = level; this.entity = entity; this.detached = detached;
        m_90572_(entity.m_5675_(partial), entity.f_19860_ + (entity.m_146909_() - entity.f_19860_) * partial);
        // The eye point is taken straight from the entity, without the game's smoothed eye height,
        // which eases the view when crouching starts or stops.
        m_90581_(entity.m_20299_(partial));
        if (detached) {
            if (mirror) m_90572_(yRot + 180.0F, -xRot);
            m_90581_(position.m_82546_(Vec3.m_82498_(xRot, yRot).m_82490_(maxZoom(4.0))));
        }
    }
    private double maxZoom(double distance) {
        Vec3 back = Vec3.m_82498_(xRot, yRot).m_82490_(-distance);
        for (int i = 0; i < 8; i++) {
            Vec3 corner = new Vec3((i & 1) * 2 - 1, (i >> 1 & 1) * 2 - 1, (i >> 2 & 1) * 2 - 1).m_82490_(0.1);
            Vec3 from = position.m_82549_(corner);
            HitResult hit = level.m_45547_(new ClipContext(from, from.m_82549_(back), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
            if (hit.m_6662_() != HitResult.Type.MISS) distance = Math.min(distance, hit.m_82450_().m_82554_(position));
        }
        return distance;
    }
    /**
     * Only the two angles are kept, while the game's camera also rebuilds its rotation and look,
     * up and left vectors here.
     */
    public void m_90572_(float yRot, float xRot) { this.xRot = xRot; this.yRot = yRot; }
    public void m_90581_(Vec3 position) { this.position = position; }
    public Vec3 m_90583_() { return position; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public Entity m_90592_() { return entity; }
    public boolean m_90594_() { return detached; }
}
