// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /**
     * The player has no getter here; Forge exposes getPlayer.
     */
    private final LocalPlayer player;
    public ClientPlayerNetworkEvent(LocalPlayer player) { this.player = player; }
    public static class LoggingIn extends ClientPlayerNetworkEvent { public LoggingIn(LocalPlayer player) { super(player); } }
    public static class LoggingOut extends ClientPlayerNetworkEvent { public LoggingOut(LocalPlayer player) { super(player); } }
}
