/*
 * Keeps a per-player solar energy store on the server. tick adds RECHARGE while absorbing holds,
 * use spends it for powers, and every write is clamped to 0..MAX. The Seen map remembers what was
 * last sent, so tick only syncs through EnergyNet when the whole-unit value, the solar flag or the
 * unlimited flag changes. Login and respawn force a sync, and tracking sends a subject's state to
 * a new observer.
 */
package dev.brivilia.power;

import dev.brivilia.config.Config;
import dev.brivilia.energy.EnergyNet;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Each player's solar energy, 0..100, kept in the player's persistent data so it survives a
 * relog. Suited players absorb it in daylight; powers spend it through use().
 */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class Energy {
    public static final float MAX = 100F, RECHARGE = 0.2F;
    static final String KEY = "sr_energy26";

    /** What clients last got, per player object, so a respawned player is synced afresh. */
    private static final class Seen { float energy = Float.NaN; boolean solar, unlimited; int shadedUntil; }
    /**
     * Weak keys drop an entry along with its player object. A new player object after respawn gets
     * a fresh Seen whose NaN energy forces the next tick to sync.
     */
    private static final Map<ServerPlayer, Seen> SEEN = new WeakHashMap<>();

    private Energy() {}

    private static Seen seen(ServerPlayer player) { return SEEN.computeIfAbsent(player, p -> new Seen()); }

    /** With consumeEnergy off nothing is spent. */
    public static boolean unlimited() { return Config.SPEC.isLoaded() && !Config.consumeEnergy.get(); }

    public static float energy(ServerPlayer player) {
        var data = player.getPersistentData();
        // A player with nothing stored under KEY reads as MAX, so a new player starts full.
        return data.m_128441_(KEY) ? data.m_128457_(KEY) : MAX;
    }

    public static boolean absorbing(ServerPlayer player) {
        // shadedUntil is compared against f_19797_, the same counter markLaserTarget pushes 20
        // ahead.
        return player.m_6084_() && PowerEvents.hasSuit(player) && SolarVitality.daylight(player)
                && player.f_19797_ >= seen(player).shadedUntil;
    }

    /** Spends the cost when the store holds it; powers refuse to start on false. */
    public static boolean use(ServerPlayer player, float cost) {
        if (unlimited()) return true;
        float energy = energy(player);
        // A cost above the store is refused whole, never partly spent; e.g. 30 held and 40 asked
        // returns false and leaves 30.
        if (energy < cost) return false;
        set(player, energy - cost);
        sync(player);
        return true;
    }

    /** A suited player under a laser absorbs no sunlight for a second. */
    public static void markLaserTarget(ServerPlayer caster, LivingEntity target) {
        if (target instanceof ServerPlayer player) seen(player).shadedUntil = player.f_19797_ + 20;
    }

    private static void set(ServerPlayer player, float energy) {
        // Every write is clamped, so a negative result or an overshoot never reaches the saved
        // data.
        player.getPersistentData().m_128350_(KEY, Math.max(0F, Math.min(MAX, energy)));
    }

    private static void sync(ServerPlayer player) {
        Seen seen = seen(player);
        seen.energy = energy(player); seen.solar = absorbing(player); seen.unlimited = unlimited();
        EnergyNet.sync(player);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        boolean solar = absorbing(player), unlimited = unlimited();
        float energy = energy(player);
        // At 0.2 per tick an empty store fills in 500 ticks; Math.min stops the last step going
        // past MAX.
        if (solar && !unlimited && energy < MAX) { energy = Math.min(MAX, energy + RECHARGE); set(player, energy); }
        Seen seen = seen(player);
        // Whole units are enough for the bar, so recharging syncs about every 5 ticks.
        if (seen.solar != solar || seen.unlimited != unlimited || Float.isNaN(seen.energy)
                || (int) seen.energy != (int) energy) sync(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer observer && event.getTarget() instanceof ServerPlayer subject)
            EnergyNet.send(observer, subject);
    }
}
