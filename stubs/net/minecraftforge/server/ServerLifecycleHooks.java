// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }
    /** Set by the example host when its integrated server starts (null when it stops). */
    public static void stubSetServer(MinecraftServer server) { currentServer = server; }
}
