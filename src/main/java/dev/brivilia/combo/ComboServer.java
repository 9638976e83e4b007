/*
 * Keeps one TimeGate per caster while that caster's time slow is on, driven by slowTime: action 24
 * toggles it and action -1 advances it each tick. targetActive only forwards to UpliftServer. Each
 * advance first restores what the previous pass held. It then ends the slow if the caster is
 * unpowered or dead; otherwise, on passes where the world should stay still, it holds the nearby
 * entities again. Logging out advances once with powered false, which ends any slow, then stops
 * the uplift.
 */
package dev.brivilia.combo;

import dev.brivilia.power.Owners;
import dev.brivilia.power.TimeConfig;
import dev.brivilia.power.TimeGate;
import dev.brivilia.uplift.UpliftServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The combo's ownership of its target (the combo itself runs in UpliftServer, sharing the
 * uplift's phases) and the time slow (action 24 toggles it): while on, the mobs and projectiles
 * within TimeConfig.radius() of the caster tick only at the rate TimeConfig.factor() gives.
 */
@Mod.EventBusSubscriber(modid = "brivilia")
public final class ComboServer {
    public static final int SLOW = 24;
    /** Caster -> the gate holding the bodies near it from one of its ticks to the next. */
    private static final Map<UUID, TimeGate> GATES = new HashMap<>();

    private ComboServer() {}

    public static boolean targetActive(LivingEntity entity) { return UpliftServer.comboTarget(entity); }

    public static boolean slowing(ServerPlayer player) { return GATES.containsKey(player.m_20148_()); }

    /**
     * Any action other than SLOW and -1 does nothing, and a SLOW call returns right after
     * toggling, because only -1 reaches the tick logic.
     */
    public static void slowTime(ServerPlayer p, boolean powered, int action) {
        UUID id = p.m_20148_(); TimeGate gate = GATES.get(id);
        if (action == SLOW && gate == null) GATES.put(id, new TimeGate());
        else if (action == SLOW) GATES.remove(id).restore();
        if (action != -1 || gate == null) return;
        // Each pass's skips are restored here, one entity tick later, before the next pass.
        gate.restore();
        if (!powered || !p.m_6084_()) { GATES.remove(id); return; }
        double f = TimeConfig.factor(); int r = TimeConfig.radius(); long t = p.m_9236_().m_46467_();
        // A body ticks on the passes where factor x time crosses a whole number: 1 in 10 at 0.10.
        if (Math.floor((t + 1) * f) > Math.floor(t * f)) return;
        for (Entity e : p.m_9236_().m_6249_(p, p.m_20191_().m_82400_(r), e -> e.m_20182_().m_82557_(p.m_20182_()) <= (double) r * r))
            if (!(e instanceof LivingEntity l) || !Owners.owned(l)) gate.skip(e);
    }

    /** A caster leaving ends its cast and its time slow, so nothing stays held. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        slowTime(p, false, -1);
        UpliftServer.stop(p);
    }
}
