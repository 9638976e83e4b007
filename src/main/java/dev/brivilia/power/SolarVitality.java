/*
 * Turns daylight into sustenance for a suited server player while blocking every other heal.
 * damaged records the tick of each positive hit in LAST_DAMAGE. At the end of each player tick,
 * tick pins the food values and, once RECOVERY_DELAY ticks have passed since that hit, heals
 * HEALTH_PER_TICK. healing cancels other heals for suited players in daylight, and SOLAR_HEAL
 * marks the one heal that tick starts so that heal is let through.
 */
package dev.brivilia.power;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "brivilia")
public final class SolarVitality {
    /**
     * Weak keys let an entry drop once its player object is otherwise unreferenced. Each value is
     * the player's f_19797_ counter at the last hit.
     */
    private static final Map<Player, Integer> LAST_DAMAGE = new WeakHashMap<>();
    // Marks the player currently being healed by sunlight so that heal is not cancelled
    private static final ThreadLocal<Player> SOLAR_HEAL = new ThreadLocal<>();

    public static final int RECOVERY_DELAY = 30;
    public static final float HEALTH_PER_TICK = 0.15F;

    private SolarVitality() {}

    public static boolean daylight(Player player) {
        // Requires the dimension flag f_223549_ and a time in the first 12000 of each 24000.
        // floorMod keeps negative times in range, e.g. -1000 maps to 23000 and counts as not
        // daylight.
        return player.m_9236_().m_6042_().f_223549_()
                && Math.floorMod(player.m_9236_().m_46468_(), 24000L) < 12000L;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damaged(LivingDamageEvent event) {
        // LOWEST priority means the amount seen is the one left after other listeners, so hits
        // reduced to zero do not restart the recovery delay.
        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof ServerPlayer player) {
            LAST_DAMAGE.put(player, player.f_19797_);
        }
    }

    @SubscribeEvent
    public static void healing(LivingHealEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && PowerEvents.hasSuit(player)
                && SOLAR_HEAL.get() != player
                && daylight(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player) {
            tick(player);
        }
    }

    public static void tick(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()
                || !PowerEvents.hasSuit(player) || !daylight(player)) {
            return;
        }
        FoodData food = player.m_36324_();
        // Food data is pinned to 20, 5.0 and 0.0 on each daylight tick, overriding any change made
        // since the previous tick.
        food.m_38705_(20);
        food.m_38717_(5.0F);
        food.m_150378_(0.0F);
        // A player never hit defaults to exactly RECOVERY_DELAY ticks ago and heals at once. After
        // a hit at tick 100, healing resumes at tick 130, while m_21223_ stays below m_21233_.
        int lastDamage = LAST_DAMAGE.getOrDefault(player, player.f_19797_ - RECOVERY_DELAY);
        if (player.f_19797_ - lastDamage >= RECOVERY_DELAY
                && !(player.m_21223_() >= player.m_21233_())) {
            // The marker is set only around m_5634_ so healing exempts just this heal. It is
            // cleared in finally so that a thrown exception cannot leave later heals exempt.
            SOLAR_HEAL.set(player);
            try {
                player.m_5634_(HEALTH_PER_TICK);
            } finally {
                SOLAR_HEAL.remove();
            }
        }
    }
}
