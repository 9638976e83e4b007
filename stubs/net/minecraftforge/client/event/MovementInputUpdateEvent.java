// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** Fired after the local player's input is read from the keys, before it moves. */
public class MovementInputUpdateEvent extends PlayerEvent {
    private final Input input;
    public MovementInputUpdateEvent(Player player, Input input) { super(player); this.input = input; }
    public Input getInput() { return input; }
}
