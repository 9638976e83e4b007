/*
 * Gives the geometry of a grab: yaw turned into horizontal forward and right unit vectors, the
 * pivot height for sway, and the feet of a held body in front of its holder.
 */
package dev.brivilia.power;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Where a grabbed body hangs, shared by the server's carry and the client's pose. */
public final class GrabRig {
    private GrabRig() {}

    /** Yaw 0 faces +z, as in ClapRectangle. */
    public static Vec3 forward(float yaw) { double r = Math.toRadians(yaw); return new Vec3(-Math.sin(r), 0, Math.cos(r)); }
    public static Vec3 right(float yaw) { double r = Math.toRadians(yaw); return new Vec3(-Math.cos(r), 0, -Math.sin(r)); }

    /** The shoulders of the body, the pivot of its sway. */
    public static double collar(LivingEntity body) { return body.m_20206_() * 0.78; }

    /** The held body's feet: at arm's length in front of the holder, lifted off the ground. */
    public static Vec3 feet(Entity holder, LivingEntity body, float partial) {
        // Half the two widths plus 0.45 keeps the two boxes apart; two bodies 0.6 wide give 0.6 +
        // 0.45 = 1.05 blocks.
        double reach = (holder.m_20205_() + body.m_20205_()) * 0.5 + 0.45;
        return holder.m_20318_(partial).m_82549_(forward(holder.m_5675_(partial)).m_82490_(reach)).m_82520_(0, 0.45, 0);
    }
}
