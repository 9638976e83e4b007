/*
 * Carries the cut feature's messages on one Forge channel. Clients send Flag messages, which the
 * server applies either to the player's key state or to the per-player mode bits in MODES. The
 * server sends Cut and Vapor messages to everyone tracking a target, and these are passed to
 * CutClient or LimbClient on the client's main thread. register has to run before any send, since
 * a message class that was never registered has no id on the channel. Vectors travel as three
 * floats through the shared write and read helpers, so each encode and its decode must keep the
 * same field order.
 */
package dev.brivilia.cut;

import dev.brivilia.pvp.Pvp;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The cut channel: the cut key and the laser modes to the server; cuts, limb cuts and vapor to clients. */
public final class CutNet {
    public static final String PROTOCOL = "1";
    /**
     * A peer that reports any other PROTOCOL value fails both accept checks and is refused, on the
     * client and on the server.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("brivilia", "cut25"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
    /** Part labels 0..9, as CutClient's groups and hints use them. */
    private static final String[] PARTS = {"none", "head", "right_arm", "left_arm", "right_leg", "left_leg",
            "torso", "lower_torso", "plane", "generic"};
    /** Per player: bit 0 cut mode, bit 1 vaporising blast. Kept by UUID so they outlive a respawn. */
    private static final Map<UUID, Integer> MODES = new HashMap<>();
    /**
     * Guards register so that a second call does not register the same ids again.
     */
    private static boolean registered;

    private CutNet() {}

    public static void register() {
        if (registered) return;
        registered = true;
        // The ids and the field order of encode/decode form the wire format.
        CHANNEL.registerMessage(0, Flag.class, Flag::encode, Flag::decode, Flag::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Cut.class, Cut::encode, Cut::decode, Cut::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Vapor.class, Vapor::encode, Vapor::decode, Vapor::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * The Flag ids 0, 1 and 2 here must match the what values that Flag.apply branches on.
     */
    public static void setCut(boolean held) { CHANNEL.sendToServer(new Flag(0, held)); }
    public static void selectMode(boolean cut) { CHANNEL.sendToServer(new Flag(1, cut)); }
    public static void setBlastMode(boolean vapor) { CHANNEL.sendToServer(new Flag(2, vapor)); }

    /**
     * A player with no entry reads as 0, so both modes start off. For example, a stored 3 means
     * cut mode and vapor mode are both on.
     */
    public static boolean cutMode(ServerPlayer player) { return (MODES.getOrDefault(player.m_20148_(), 0) & 1) != 0; }
    public static boolean vaporMode(ServerPlayer player) { return (MODES.getOrDefault(player.m_20148_(), 0) & 2) != 0; }

    /**
     * A label outside 0..9 still gets a name: 12, for example, gives part12, so callers never
     * index past the array.
     */
    public static String partName(int label) { return label >= 0 && label < PARTS.length ? PARTS[label] : "part" + label; }

    /** Tell the target's trackers of a cut: slot -1 cuts the whole body, 0..3 a limb (Limb). */
    static void cut(LivingEntity target, int slot, Vec3 hit, Vec3 incoming, Vec3 swipe, int hint, int blood, int flags) {
        // TRACKING_ENTITY_AND_SELF also reaches the target itself when it is a player, so a cut
        // player sees its own cut.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new Cut(target.m_19879_(), target.m_20148_(), slot, hit, incoming, swipe, hint, blood, flags));
    }

    /** Tell the target's trackers it dissolves, at its feet with its box size. */
    public static void vapor(LivingEntity target) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target), new Vapor(target.m_19879_(),
                target.m_20148_(), target.m_20182_(), target.m_20205_(), target.m_20206_()));
    }

    /**
     * Each component is narrowed to float, so the client receives single precision. read must
     * consume the same three floats in x, y, z order.
     */
    private static void write(FriendlyByteBuf out, Vec3 v) {
        out.writeFloat((float) v.f_82479_);
        out.writeFloat((float) v.f_82480_);
        out.writeFloat((float) v.f_82481_);
    }

    private static Vec3 read(FriendlyByteBuf in) { return new Vec3(in.readFloat(), in.readFloat(), in.readFloat()); }

    /** Client side work runs on the main thread: the client maps are not synchronised. */
    private static void client(Supplier<NetworkEvent.Context> supplier, Runnable work) {
        NetworkEvent.Context context = supplier.get();
        // The Dist.CLIENT check keeps the client-only work from running anywhere but a physical
        // client. The packet is marked handled either way.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> work));
        context.setPacketHandled(true);
    }

    /** what: 0 the cut key held, 1 cut mode selected, 2 vaporising blast selected. */
    public record Flag(int what, boolean on) {
        void encode(FriendlyByteBuf out) { out.m_130130_(what); out.writeBoolean(on); }
        static Flag decode(FriendlyByteBuf in) { return new Flag(in.m_130242_(), in.readBoolean()); }

        static void handle(Flag flag, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            ServerPlayer player = context.getSender();
            // A packet without a sending player is dropped. The change itself is deferred to the
            // server thread, so MODES and Pvp are only touched there.
            if (player != null) context.enqueueWork(() -> flag.apply(player));
            context.setPacketHandled(true);
        }

        private void apply(ServerPlayer player) {
            if (what == 0) { Pvp.cutHeld(player, on); return; }
            // Any what outside 0..2 gives bit 0, so the put below stores the old modes unchanged,
            // though it still creates an entry.
            int bit = what == 1 ? 1 : what == 2 ? 2 : 0;
            int modes = MODES.getOrDefault(player.m_20148_(), 0);
            // Example: with stored modes 2, Flag(1, true) stores 3, and a later Flag(2, false)
            // then stores 1.
            MODES.put(player.m_20148_(), on ? modes | bit : modes & ~bit);
        }
    }

    /** hit is the offset from the entity position in world axes. */
    public record Cut(int id, UUID uuid, int slot, Vec3 hit, Vec3 incoming, Vec3 swipe, int hint, int blood, int flags) {
        void encode(FriendlyByteBuf out) {
            // The slot is sent shifted up by one, so the whole-body slot -1 travels as 0. decode
            // subtracts the one again.
            out.m_130130_(id); out.m_130077_(uuid); out.m_130130_(slot + 1);
            write(out, hit); write(out, incoming); write(out, swipe);
            out.m_130130_(hint); out.m_130130_(blood); out.m_130130_(flags);
        }
        static Cut decode(FriendlyByteBuf in) {
            // Java evaluates arguments left to right, so these reads follow exactly the order in
            // which encode wrote the fields.
            return new Cut(in.m_130242_(), in.m_130259_(), in.m_130242_() - 1, read(in), read(in), read(in),
                    in.m_130242_(), in.m_130242_(), in.m_130242_());
        }
        static void handle(Cut cut, Supplier<NetworkEvent.Context> supplier) {
            client(supplier, () -> {
                // A negative slot is a whole-body cut for CutClient; 0..3 is a limb for
                // LimbClient, which takes its arguments in a different order.
                if (cut.slot < 0) CutClient.accept(cut.id, cut.uuid, cut.hit, cut.incoming, cut.swipe, cut.hint, cut.blood, cut.flags);
                else LimbClient.accept(cut.id, cut.uuid, cut.slot, cut.flags, cut.hit, cut.incoming, cut.swipe, cut.blood);
            });
        }
    }

    public record Vapor(int id, UUID uuid, Vec3 position, float width, float height) {
        void encode(FriendlyByteBuf out) {
            out.m_130130_(id); out.m_130077_(uuid); write(out, position); out.writeFloat(width); out.writeFloat(height);
        }
        static Vapor decode(FriendlyByteBuf in) {
            // As with Cut, the reads mirror encode's order: id, UUID, position, width, height.
            return new Vapor(in.m_130242_(), in.m_130259_(), read(in), in.readFloat(), in.readFloat());
        }
        static void handle(Vapor vapor, Supplier<NetworkEvent.Context> supplier) {
            client(supplier, () -> CutClient.vapor(vapor.id, vapor.uuid, vapor.position, vapor.width, vapor.height));
        }
    }
}
