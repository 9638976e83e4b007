// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** Stand-in: set by onUpdateAbilities; the client side takes the abilities over and clears it. */
    public boolean stubAbilitiesDirty;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { super(level, profile); this.server = server; }
    /**
     * Only sets this flag, where the host sends the player's abilities to its client.
     */
    public void m_6885_() { stubAbilitiesDirty = true; }
    public ServerLevel m_284548_() { return (ServerLevel) level; }
    /** The client moves its player and sends the result. */
    @Override public boolean stubPhysics() { return false; }
}
