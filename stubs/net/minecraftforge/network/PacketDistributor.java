// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Picks the players a message reaches; only the local player has a connection in the stand-in. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((t, p) -> p == t);
    /**
     * Reaches any player whose m_9236_ equals the entity's, where Forge reaches only players
     * tracking the entity and the entity itself.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((e, p) -> p.m_9236_() == e.m_9236_());
    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(p -> reaches.test(input.get(), p)); }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;
        PacketTarget(Predicate<ServerPlayer> reaches) { this.reaches = reaches; }
        public boolean stubReaches(ServerPlayer player) { return player != null && reaches.test(player); }
    }
}
