// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) { super(player); }
    @Override public Player getEntity() { return (Player) super.getEntity(); }

    public static class PlayerLoggedInEvent extends PlayerEvent { public PlayerLoggedInEvent(Player player) { super(player); } }
    public static class PlayerLoggedOutEvent extends PlayerEvent { public PlayerLoggedOutEvent(Player player) { super(player); } }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * No isEndConquered here, unlike Forge.
         */
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    /** getEntity() is the new player. */
    public static class Clone extends PlayerEvent {
        /**
         * No original player, getOriginal or isWasDeath here, unlike Forge.
         */
        public Clone(Player player) { super(player); }
    }

    public static class StartTracking extends PlayerEvent {
        private final Entity target;
        public StartTracking(Player player, Entity target) { super(player); this.target = target; }
        public Entity getTarget() { return target; }
    }

    public static class StopTracking extends PlayerEvent {
        /**
         * No getTarget here, unlike Forge.
         */
        private final Entity target;
        public StopTracking(Player player, Entity target) { super(player); this.target = target; }
    }
}
