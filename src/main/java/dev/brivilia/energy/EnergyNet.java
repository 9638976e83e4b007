/*
 * Carries each player's energy, solar flag and unlimited flag from server to clients on one
 * channel. During common setup, register adds the single State message. sync broadcasts a player's
 * state to that player and its trackers, while send targets one observer; both build the packet
 * from Energy's server-side values. On receipt, handle queues EnergyClient.accept on the client
 * main thread, which stores the values the HUD reads.
 */
package dev.brivilia.energy;

import dev.brivilia.power.Energy;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "brivilia", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EnergyNet {

    /**
     * Both sides must report exactly "2", otherwise either side rejects the connection on this
     * channel.
     */
    public static final String PROTOCOL = "2";
    /**
     * Created when the class loads, so the channel already exists when register adds its message.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("brivilia", "energy26"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);
    /**
     * Set on the first register call. Later calls return without registering index 0 a second
     * time.
     */
    private static boolean registered;

    private EnergyNet() {
    }

    @SubscribeEvent
    public static void setup(FMLCommonSetupEvent event) {
        // Registration runs on the main thread, and the registered flag turns any repeat call into
        // a no-op.
        event.enqueueWork(EnergyNet::register);
    }

    public static void register() {
        if (registered) return;
        registered = true;
        // Index 0 and the field order in encode and decode form the wire format. This message is
        // server-to-client only.
        CHANNEL.registerMessage(0, State.class, State::encode, State::decode, State::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Counted every time a packet is built, through either sync or send.
     */
    public static int sent;
    public static int sentUnlimited;

    public static void sync(ServerPlayer player) {
        // Goes to the player and to everyone tracking it. send targets a single observer instead.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet(player));
    }

    public static void send(ServerPlayer observer, ServerPlayer subject) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), packet(subject));
    }

    private static State packet(ServerPlayer subject) {
        // Read without the subject, so every packet carries the same flag whichever player it
        // describes.
        boolean unlimited = Energy.unlimited();
        sent++;
        if (unlimited) sentUnlimited++;
        // The entity id lets the client find the entity, and the UUID lets EnergyClient.accept
        // confirm it is the same one.
        return new State(subject.m_19879_(), subject.m_20148_(),
                Energy.energy(subject), Energy.absorbing(subject), unlimited);
    }

    /**
     * Energy is sent as read and is not clamped here. The receiver clamps it and drops non-finite
     * values.
     */
    public record State(int id, UUID uuid, float energy, boolean solar, boolean unlimited) {

        // Shorthand for a state that is not unlimited.
        public State(int id, UUID uuid, float energy, boolean solar) {
            this(id, uuid, energy, solar, false);
        }

        /**
         * Must write in exactly the order decode reads.
         */
        public void encode(FriendlyByteBuf out) {
            out.m_130130_(this.id);
            out.m_130077_(this.uuid);
            out.writeFloat(this.energy);
            out.writeBoolean(this.solar);
            out.writeBoolean(this.unlimited);
        }

        public static State decode(FriendlyByteBuf input) {
            // Arguments are evaluated left to right, so the reads follow encode's order: id, uuid,
            // energy, solar, unlimited.
            return new State(input.m_130242_(), input.m_130259_(), input.readFloat(), input.readBoolean(), input.readBoolean());
        }

        public static void handle(State packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The state is applied on the main thread, and EnergyClient is only reached on the
            // client dist.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> EnergyClient.accept(packet)));
            // Marked handled at once; the queued work runs later on the main thread.
            context.setPacketHandled(true);
        }
    }
}
