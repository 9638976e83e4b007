// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Picks the players a message reaches; only the local player has a connection in the stand-in. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((t, p) -> p == t);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((e, p) -> p != e && p.m_9236_() == e.m_9236_());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((e, p) -> p.m_9236_() == e.m_9236_());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((v, p) -> true);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((t, p) -> t.reaches(p));
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>((d, p) -> p.m_9236_().m_46472_() == d);
    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(p -> reaches.test(input.get(), p)); }
    public PacketTarget noArg() { return new PacketTarget(p -> reaches.test(null, p)); }

    public static final class PacketTarget {
        private final Predicate<ServerPlayer> reaches;
        PacketTarget(Predicate<ServerPlayer> reaches) { this.reaches = reaches; }
        public boolean stubReaches(ServerPlayer player) { return player != null && reaches.test(player); }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded; private final double x, y, z, r; private final ResourceKey<Level> dim;
        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r, ResourceKey<Level> dim) { this.excluded = excluded; this.x = x; this.y = y; this.z = z; this.r = r; this.dim = dim; }
        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) { this(null, x, y, z, r, dim); }
        boolean reaches(ServerPlayer p) {
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            return p != excluded && p.m_9236_().m_46472_() == dim && dx * dx + dy * dy + dz * dz < r * r;
        }
    }
}
