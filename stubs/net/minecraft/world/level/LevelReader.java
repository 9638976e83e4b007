// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_46805_(BlockPos pos);
    DimensionType m_6042_();
}
