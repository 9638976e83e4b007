/*
 * Keeps the last power sync received for each entity id, with the game time it arrived, and
 * answers render and input code from it. accept stores packets, and get and suited read their
 * flags. abilities counts each tick field down by the time elapsed since arrival, so timers keep
 * running between syncs. clear empties the map, and prune drops ids that no longer resolve to a
 * player in the level.
 */
package dev.brivilia.client;

import dev.brivilia.item.SuitPieces;
import dev.brivilia.network.ModNetwork;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** The client's mirror of every player's power state, by entity id, filled from ModNetwork.Sync. */
public final class ClientPowers {
    public record State(boolean heating, boolean flying) {}
    /** Tick counts are active while above 0; grabbedEntityId is -1 when nothing is held. */
    public record AbilityState(int ultimatePhase, int blastTicks, int punchTicks, int clapTicks, int throwTicks,
            int grabbedEntityId, int coldTicks, int superBreathTicks, boolean xray, int sonicTicks) {}

    /**
     * at is the level time when the sync was accepted, the base for counting ticks down.
     */
    private record Entry(ModNetwork.Sync sync, long at) {}
    private static final State IDLE = new State(false, false);
    private static final AbilityState NONE = new AbilityState(0, 0, 0, 0, 0, -1, 0, 0, false, 0);
    private static final Map<Integer, Entry> STATES = new HashMap<>();

    private ClientPowers() {}

    public static void accept(ModNetwork.Sync sync) {
        // A newer sync for the same id replaces the older one and restarts its countdown.
        STATES.put(sync.id(), new Entry(sync, now()));
    }

    private static long now() {
        var level = Minecraft.m_91087_().f_91073_;
        // With no level loaded the time reads as 0.
        return level == null ? 0 : level.m_46467_();
    }

    /** The server has the powers on and the full suit is still seen on the player. */
    public static boolean suited(Player player) {
        Entry entry = STATES.get(player.m_19879_());
        // The server flag and the locally seen suit mask must both agree, so removing a piece
        // hides the suit before the next sync.
        return entry != null && entry.sync.suited() && SuitPieces.mask(player) == 7;
    }

    public static State get(Player player) {
        Entry entry = STATES.get(player.m_19879_());
        return entry == null ? IDLE : new State(entry.sync.heating(), entry.sync.flying());
    }

    public static AbilityState getAbilities(Player player) { return abilities(player.m_19879_()); }

    /** The synced ticks less the game ticks since they arrived. */
    static AbilityState abilities(int id) {
        Entry entry = STATES.get(id);
        if (entry == null) return NONE;
        ModNetwork.Sync s = entry.sync;
        // Clamped at 0, so a time that went backwards (such as 0 with no level) never adds ticks.
        // ultimatePhase, grabbedEntityId and xray pass through without counting down.
        int d = (int) Math.max(0, now() - entry.at);
        return new AbilityState(s.ultimatePhase(), left(s.blastTicks(), d), left(s.punchTicks(), d), left(s.clapTicks(), d),
                left(s.throwTicks(), d), s.grabbedEntityId(), left(s.coldTicks(), d), left(s.superBreathTicks(), d), s.xray(),
                left(s.sonicTicks(), d));
    }

    /**
     * Example: 20 ticks synced and 25 elapsed gives 0, not −5.
     */
    private static int left(int ticks, int elapsed) { return Math.max(0, ticks - elapsed); }

    public static void clear() { STATES.clear(); }

    /** Drops players no longer in the client level. */
    public static void prune() {
        var level = Minecraft.m_91087_().f_91073_;
        // Any id whose entity is missing or is not a Player is removed.
        STATES.keySet().removeIf(id -> !(level.m_6815_(id) instanceof Player));
    }
}
