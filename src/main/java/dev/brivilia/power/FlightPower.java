/*
 * Handles the flight toggle and the sonic boost. filterAction consumes actions 0 and 12 by
 * returning -1 and returns every other action unchanged. Toggling flips the flying flag and sets
 * the speed through HeroPower, so takeoff and landing can hold it at zero, and records the result
 * in PowerState.
 */
package dev.brivilia.power;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

/** Flight (action 0) and the sonic boost (action 12); HeroPower hands every other action on. */
public final class FlightPower {
    /** The hero's flying speed, the same HeroPower sets on launch and landing. */
    static final float BASE = 0.065F;
    static final int SONIC_TICKS = 40;

    private FlightPower() {}

    public static boolean usable(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_5803_() && !player.m_20159_();
    }

    public static float base(ServerPlayer player) { return BASE; }

    /** PowerEvents.handleAction hands on only the actions of a powered state. */
    public static int filterAction(ServerPlayer player, int action, Map<UUID, PowerState> states) {
        PowerState state = states.get(player.m_20148_());
        if (action == 0) {
            if (usable(player)) {
                Abilities abilities = player.m_150110_();
                // flying is the new state, the inverse of the current f_35935_; f_35936_ stays set
                // when flying or when m_7500_ holds.
                boolean flying = !abilities.f_35935_;
                abilities.f_35935_ = flying;
                abilities.f_35936_ = flying || player.m_7500_();
                abilities.m_35943_(HeroPower.flightSpeed(base(player), state, player));
                state.lastFlying = flying;
                // Landing ends flight on the client, so a start from the ground lifts off like a jump.
                if (flying && player.m_20096_()) { player.m_20256_(player.m_20184_().m_82520_(0, 0.42, 0)); player.f_19864_ = true; }
                player.m_6885_();
            }
            return -1;
        }
        if (action == 12) {
            // The boost window opens only if SonicBoom.emit reports success, and lasts SONIC_TICKS
            // (40) ticks from now.
            if (SonicBoom.emit(player)) state.sonicBoostUntil = player.f_19797_ + SONIC_TICKS;
            return -1;
        }
        return action;
    }
}
