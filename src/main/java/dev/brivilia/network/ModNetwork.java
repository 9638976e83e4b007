/*
 * Runs the main channel with three messages: Action from client to server, and Sync and
 * SonicBoomPacket from server to clients. sendAction sends a bare action number. On the server,
 * the handler checks Pvp.blockAction on the main thread and forwards unblocked actions to
 * Pvp.networkAction. sync and send build a Sync from a PowerState, turning absolute end ticks into
 * ticks left, and Sync.handle passes it to ClientPowers.accept on the client. register ignores
 * repeat calls, and the message indexes 0..2 must match on both sides.
 */
package dev.brivilia.network;

import dev.brivilia.client.ClientPowers;
import dev.brivilia.power.PowerState;
import dev.brivilia.pvp.Pvp;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The main channel: power actions to the server, power states and sonic booms to clients. */
public final class ModNetwork {
    public static final String PROTOCOL = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("brivilia", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    private static boolean registered;

    private ModNetwork() {}

    public static void register() {
        if (registered) return;
        registered = true;
        // The indexes are the message ids on the wire, so a new message needs a new index rather
        // than a reordering of these.
        CHANNEL.registerMessage(0, Action.class, Action::encode, Action::decode, Action::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Sync.class, Sync::encode, Sync::decode, Sync::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, SonicBoomPacket.class, SonicBoomPacket::encode, SonicBoomPacket::decode, SonicBoomPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendAction(int action) { CHANNEL.sendToServer(new Action(action)); }

    public static void sync(ServerPlayer player, PowerState state) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), Sync.of(player, state));
    }

    /**
     * Builds the packet from subject's state but delivers it only to observer.
     */
    public static void send(ServerPlayer observer, ServerPlayer subject, PowerState state) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer), Sync.of(subject, state));
    }

    public static void sonicBoom(ServerPlayer player, SonicBoomPacket packet) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), packet);
    }

    public record Action(int action) {
        void encode(FriendlyByteBuf out) { out.m_130130_(action); }
        static Action decode(FriendlyByteBuf in) { return new Action(in.m_130242_()); }
        static void handle(Action message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The sender is read before queuing. A null sender makes the queued work do nothing.
            ServerPlayer player = context.getSender();
            context.enqueueWork(() -> {
                if (player != null && !Pvp.blockAction(player, message.action)) Pvp.networkAction(player, message.action);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * One player's power state as clients see it. Tick counts are what remained when sent
     * (clients count them down); a held super breath is MAX_VALUE until released.
     */
    public record Sync(int id, boolean suited, boolean heating, boolean flying, int ultimatePhase, int blastTicks,
            int punchTicks, int clapTicks, int throwTicks, int grabbedEntityId, int coldTicks, int superBreathTicks,
            boolean xray, int sonicTicks) {
        /**
         * A grabbed entity is sent by its entity id, or -1 when there is none.
         */
        static Sync of(ServerPlayer p, PowerState s) {
            // Ticks left are measured against the player's f_19797_ at send time. A blastUntil of
            // 105 at tick 100 sends 5, and an end already passed sends 0.
            int t = p.f_19797_;
            return new Sync(p.m_19879_(), s.powered, s.heating, p.m_150110_().f_35935_, s.ultimatePhase(),
                    left(s.blastUntil, t), left(s.punchUntil, t), left(s.clapUntil, t), left(s.throwUntil, t),
                    s.grabbed == null ? -1 : s.grabbed.m_19879_(), left(s.coldUntil, t),
                    s.wantsBreath ? Integer.MAX_VALUE : 0, s.xray, left(s.sonicBoostUntil, t));
        }
        private static int left(int until, int tick) { return Math.max(0, until - tick); }

        void encode(FriendlyByteBuf out) {
            // xray is written fourth, out of record order, and decode reads it in the same
            // position.
            out.m_130130_(id); out.writeBoolean(suited); out.writeBoolean(heating); out.writeBoolean(flying); out.writeBoolean(xray);
            // The grabbed id is sent +1 so that "none" (-1) stays a small non-negative VarInt.
            for (int v : new int[]{ultimatePhase, blastTicks, punchTicks, clapTicks, throwTicks, grabbedEntityId + 1, coldTicks,
                    superBreathTicks, sonicTicks}) out.m_130130_(v);
        }
        static Sync decode(FriendlyByteBuf in) {
            int id = in.m_130242_();
            boolean suited = in.readBoolean(), heating = in.readBoolean(), flying = in.readBoolean(), xray = in.readBoolean();
            int[] v = new int[9];
            // Reads exactly the nine values written by the encode loop, in the same order.
            for (int i = 0; i < v.length; i++) v[i] = in.m_130242_();
            // v[5] - 1 undoes encode's +1, so a sent 0 comes back as -1.
            return new Sync(id, suited, heating, flying, v[0], v[1], v[2], v[3], v[4], v[5] - 1, v[6], v[7], xray, v[8]);
        }
        static void handle(Sync message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // ClientPowers is reached only on the client dist, and only on the main thread.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPowers.accept(message)));
            context.setPacketHandled(true);
        }
    }
}
