// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** One state per block here. */
public class BlockState {
    private final Block block;
    public BlockState(Block block) { this.block = block; }
    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    /**
     * Only plain air counts; Minecraft also counts cave and void air.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.stubOpaque; }
    public boolean m_60815_() { return block.stubCollides; }
    public boolean m_278721_() { return block.stubLiquid; }
    @Override public String toString() { return block.toString(); }
}
