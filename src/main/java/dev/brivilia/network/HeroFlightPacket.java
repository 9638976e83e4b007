/*
 * Server-to-client record of one entity's hero flight state, with the static encoder and decoder
 * that HeroNetwork's channel uses. The wire form is five int fields followed by three doubles and
 * a float, read back in the same order.
 */
package dev.brivilia.network;

import net.minecraft.network.FriendlyByteBuf;

/** One player's hero phase, anchor and crack radius; server to client. */
public record HeroFlightPacket(int entityId, int serial, int phase, int age, int remaining,
        double x, double y, double z, float radius) {

    // Must write in exactly the order decode reads.
    public static void encode(HeroFlightPacket p, FriendlyByteBuf out) {
        out.m_130130_(p.entityId); out.m_130130_(p.serial); out.m_130130_(p.phase); out.m_130130_(p.age); out.m_130130_(p.remaining);
        out.writeDouble(p.x); out.writeDouble(p.y); out.writeDouble(p.z); out.writeFloat(p.radius);
    }

    public static HeroFlightPacket decode(FriendlyByteBuf in) {
        // Constructor arguments are evaluated left to right, which keeps the reads in written
        // order.
        return new HeroFlightPacket(in.m_130242_(), in.m_130242_(), in.m_130242_(), in.m_130242_(), in.m_130242_(),
            in.readDouble(), in.readDouble(), in.readDouble(), in.readFloat());
    }
}
