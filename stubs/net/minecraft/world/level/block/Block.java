// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final String stubId; private final BlockState state;
    /** Stand-in shape: collides (a full solid cube), opaque (hides what is behind), liquid. */
    public final boolean stubCollides, stubOpaque, stubLiquid;
    public Block(String id, boolean collides, boolean opaque, boolean liquid) { this.stubId = id; stubCollides = collides; stubOpaque = opaque; stubLiquid = liquid; state = new BlockState(this); }
    public BlockState m_49966_() { return state; }
    /**
     * Always the minecraft namespace; Minecraft prints the block's registry key.
     */
    @Override public String toString() { return "Block{minecraft:" + stubId + "}"; }
}
