/*
 * Carries one sonic boom from server to client. encode writes an entity id, a UUID, a dimension, a
 * position and a direction, and decode reads them back in the same order. handle queues the
 * renderer call on the network work queue and marks the packet handled.
 */
package dev.brivilia.network;

import dev.brivilia.client.SonicBoomRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A sonic boom at an origin along a direction; server to client (ModNetwork sends it). */
public record SonicBoomPacket(int entityId, UUID uuid, ResourceLocation dimension, double x, double y, double z,
        float dirX, float dirY, float dirZ) {

    // Must write in exactly the order decode reads.
    public static void encode(SonicBoomPacket p, FriendlyByteBuf out) {
        out.m_130130_(p.entityId); out.m_130077_(p.uuid); out.m_130085_(p.dimension);
        out.writeDouble(p.x); out.writeDouble(p.y); out.writeDouble(p.z);
        out.writeFloat(p.dirX); out.writeFloat(p.dirY); out.writeFloat(p.dirZ);
    }

    public static SonicBoomPacket decode(FriendlyByteBuf in) {
        // Java evaluates constructor arguments left to right, so these reads follow the write
        // order field by field; reordering either side would shift every later field.
        return new SonicBoomPacket(in.m_130242_(), in.m_130259_(), in.m_130281_(), in.readDouble(), in.readDouble(),
            in.readDouble(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    public static void handle(SonicBoomPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested suppliers mean SonicBoomRenderer is only reached when this runs on the client
        // dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SonicBoomRenderer.add(packet)));
        context.setPacketHandled(true);
    }
}
