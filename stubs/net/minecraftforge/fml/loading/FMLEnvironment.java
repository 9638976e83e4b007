// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Forge sets dist at launch.
 */
public class FMLEnvironment {
    /** The stand-in is a physical client with an integrated server. */
    public static final Dist dist = Dist.CLIENT;
}
