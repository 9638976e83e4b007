// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_223549_) {
    public static final DimensionType OVERWORLD = new DimensionType(true), NETHER = new DimensionType(false);
}
