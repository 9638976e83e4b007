/*
 * Builds and sends a sonic boom for a suited server player. prepare checks the player's state and
 * ultimate phase, then packs a unit direction and a raised origin into a SonicBoomPacket. emit
 * sends that packet through ModNetwork.sonicBoom and reports whether one was sent.
 */
package dev.brivilia.power;

import dev.brivilia.network.ModNetwork;
import dev.brivilia.network.SonicBoomPacket;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class SonicBoom {
    private SonicBoom() {
    }

    public static Optional<SonicBoomPacket> prepare(ServerPlayer player) {
        // Any failing condition yields empty, including the m_150110_ flag f_35935_ being off or
        // PowerEvents.abilityState reporting a non-zero ultimatePhase.
        if (!player.m_6084_() || player.m_5833_() || !PowerEvents.hasSuit(player)
                || !player.m_150110_().f_35935_ || player.m_20096_()
                || player.m_20159_() || player.m_5803_()
                || PowerEvents.abilityState(player).ultimatePhase() != 0) {
            return Optional.empty();
        }

        // Fall back to the look direction when the player is nearly still
        Vec3 direction = player.m_20184_();
        // If the motion's m_82556_ is under 0.01, the look vector is used instead; either way the
        // result is normalized to unit length.
        if (direction.m_82556_() < 0.01) {
            direction = player.m_20154_();
        }
        direction = direction.m_82541_();
        // The origin sits 0.55 of m_20206_ above the position, e.g. 0.99 for a value of 1.8.
        Vec3 origin = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.55, 0.0);
        return Optional.of(new SonicBoomPacket(player.m_19879_(), player.m_20148_(), player.m_9236_().m_46472_().m_135782_(),
                origin.f_82479_, origin.f_82480_, origin.f_82481_,
                (float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_));
    }

    public static boolean emit(ServerPlayer player) {
        Optional<SonicBoomPacket> packet = prepare(player);
        packet.ifPresent(value -> ModNetwork.sonicBoom(player, value));
        return packet.isPresent();
    }
}
