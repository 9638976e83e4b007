// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, placed by the server's updates. */
public class RemotePlayer extends AbstractClientPlayer implements IAnimatedPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
}
