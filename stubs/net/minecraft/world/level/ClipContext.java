// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /**
     * The block mode and entity go unread, and SOURCE_ONLY acts as ANY, unlike Minecraft.
     */
    private final Vec3 from, to; private final Block block; private final Fluid fluid; private final Entity entity;
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    /** Every solid block stops the ray (full cubes); fluids only when asked for. */
    public boolean stubStops(BlockState s) { return s.m_60734_().stubCollides || fluid != Fluid.NONE && s.m_278721_(); }
    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
