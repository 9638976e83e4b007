// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Blocks {
    /** Stand-in: the blocks below by their path, for the example host. */
    public static final Map<String, Block> stubByName = new LinkedHashMap<>();
    private static Block reg(Block b) { stubByName.put(b.stubId, b); return b; }
    private static Block solid(String id) { return reg(new Block(id, true, true, false)); }
    public static final Block f_50016_ = reg(new Block("air", false, false, false));
    public static final Block f_50069_ = solid("stone"), STONE = f_50069_;
    public static final Block f_50440_ = solid("grass_block"), GRASS_BLOCK = f_50440_;
    public static final Block f_49990_ = reg(new Block("water", false, false, true));
    public static final Block LAVA = reg(new Block("lava", false, false, true));
    public static final Block f_50126_ = reg(new Block("ice", true, false, false));
    public static final Block f_50083_ = reg(new BaseFireBlock("fire"));
}
