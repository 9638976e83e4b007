// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.*;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Carries messages between the two sides of the one process, always through encode and decode of a FriendlyByteBuf. */
public class SimpleChannel {
    private static final Logger LOG = LoggerFactory.getLogger("SimpleChannel");
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}
    private final ResourceLocation name;
    private final boolean accepted;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean accepted) {
        this.name = name; this.accepted = accepted;
        if (!accepted) LOG.warn("Channel {}: version refused, its messages are dropped", name);
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> m = new Message<>(id, type, encoder, decoder, handler, direction);
        byId.put(id, m); byType.put(type, m);
    }

    /** The sender is the server player of the local client's player. */
    public <M> void sendToServer(M message) { deliver(message, NetworkDirection.PLAY_TO_SERVER, localServerPlayer()); }

    /** Reaches the local client when its server player is among the targets; other players have no connection. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = localServerPlayer();
        if (target.stubReaches(local)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    private static ServerPlayer localServerPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Minecraft mc = Minecraft.m_91087_();
        return server == null || mc == null || mc.f_91074_ == null ? null : server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
    }

    private FriendlyByteBuf encode(Object message) {
        Message<?> m = byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(m.id);
        write(m, message, buf);
        return buf;
    }
    @SuppressWarnings("unchecked")
    private static <M> void write(Message<M> m, Object message, FriendlyByteBuf buf) { m.encoder.accept((M) message, buf); }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = encode(message);
        // A refused version drops each message after encoding; Forge instead refuses the
        // connection at handshake.
        if (!accepted) return;
        Message<?> m = byId.get(buf.m_130242_());
        if (m.direction.isPresent() && m.direction.get() != direction) { LOG.warn("Channel {}: {} dropped, wrong direction {}", name, m.type.getSimpleName(), direction); return; }
        if (direction == NetworkDirection.PLAY_TO_SERVER && sender == null) return;
        // The handler runs inside the send call on the sender's thread; Forge handles a received
        // message later on the network thread.
        handle(m, buf, new NetworkEvent.Context(direction, sender));
    }
    private static <M> void handle(Message<M> m, FriendlyByteBuf buf, NetworkEvent.Context context) { m.handler.accept(m.decoder.apply(buf), () -> context); }
}
