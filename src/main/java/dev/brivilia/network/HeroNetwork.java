/*
 * Owns the hero9 channel, which carries HeroFlightPacket from server to clients. register adds the
 * message at index 0, and sync sends a packet to the player and every client tracking it. handle
 * queues HeroInput.accept onto the client main thread. Both sides must report protocol 1 to
 * connect on this channel.
 */
package dev.brivilia.network;

import dev.brivilia.client.HeroInput;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The hero phase channel. */
public final class HeroNetwork {
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("brivilia", "hero9"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private HeroNetwork() {}

    public static void register() {
        // Index 0 here is separate from the indexes on EnergyNet and ModNetwork, since each
        // channel numbers its own messages.
        CHANNEL.registerMessage(0, HeroFlightPacket.class, HeroFlightPacket::encode, HeroFlightPacket::decode,
            HeroNetwork::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** To the player and everyone tracking it; clients keep one state per entity id. */
    public static void sync(ServerPlayer player, HeroFlightPacket packet) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
    }

    private static void handle(HeroFlightPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Applied on the main thread; HeroInput is only reached on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HeroInput.accept(packet)));
        // The packet is marked handled at once, and the update itself runs when the queued work
        // executes.
        context.setPacketHandled(true);
    }
}
