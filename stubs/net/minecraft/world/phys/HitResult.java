// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;
    protected HitResult(Vec3 location) { this.location = location; }
    public abstract Type m_6662_();
    public Vec3 m_82450_() { return location; }
    public enum Type { MISS, BLOCK, ENTITY }
}
