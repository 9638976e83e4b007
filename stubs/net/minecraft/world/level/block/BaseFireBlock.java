// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level.block;

public class BaseFireBlock extends Block {
    public BaseFireBlock(String id) { super(id, false, false, false); }
}
