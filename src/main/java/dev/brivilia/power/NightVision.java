/*
 * Keeps a powered player's effects down to one Night Vision instance made here. tick() strips
 * every other effect and re-applies a 600-tick instance when the current one is missing or below
 * 400 ticks, then records success in a persistent-data flag. applicable() denies every effect
 * reaching an active player unless it is the exact instance tick() is applying at that moment,
 * which it learns from the thread-local APPLYING slot set around the apply call. signature()
 * recognises that instance afterwards, so tick() can keep it and, once powers are off, remove it
 * only if it still matches.
 */
package dev.brivilia.power;

import dev.brivilia.pvp.Pvp;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;

/** Owns the single synthetic Night Vision representation while Superman powers are active. */
public final class NightVision {
    /**
     * Persistent-data key for the boolean flag set after a successful application; while it is
     * set, a Night Vision passing signature() is treated as this class's own and kept.
     */
    static final String MARKER = "brivilia_natural_vision9";
    /**
     * Marks the one effect being applied so applicable() can allow it; the previous value is
     * restored in finally for nested applications.
     */
    private static final ThreadLocal<Application> APPLYING = new ThreadLocal<>();

    /**
     * Compared by reference in applicable(), so only the very instance object built in tick(), for
     * that very player, gets ALLOW.
     */
    private record Application(ServerPlayer player, MobEffectInstance effect) {}

    private NightVision() {}

    /**
     * Requires both player checks to pass and the suit mask to equal 7 (hasSuit); powers and this
     * effect control stop as soon as any of them fails.
     */
    static boolean active(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && PowerEvents.hasSuit(player);
    }

    public static void applicable(MobEffectEvent.Applicable event) {
        // When Pvp.allowFrozen claims the event, this method sets no result of its own.
        if (Pvp.allowFrozen(event)) return;
        if (event.getEntity() instanceof ServerPlayer player && active(player)) {
            Application application = APPLYING.get();
            // While active, every effect is denied except the exact instance being applied here.
            event.setResult(application != null && application.player == player
                && application.effect == event.getEffectInstance()
                && application.effect.m_19544_() == MobEffects.f_19611_
                ? Event.Result.ALLOW
                : Event.Result.DENY);
        }
    }

    /** Matches the Night Vision effect this class applies. */
    static boolean signature(MobEffectInstance effect) {
        // Amplifier, duration range and flags match the instance built in tick().
        return effect != null
            && effect.m_19544_() == MobEffects.f_19611_
            && effect.m_19564_() == 0
            && effect.m_19557_() > 0 && effect.m_19557_() <= 600
            && effect.m_19571_() && !effect.m_19572_() && !effect.m_19575_();
    }

    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Read before the active check so the inactive branch knows whether a matching Night
        // Vision could be this class's rather than one from elsewhere.
        boolean natural = player.getPersistentData().m_128471_(MARKER);
        // The marker is cleared only when inactive; the effect is removed only if it still matches
        // the signature.
        if (!active(player)) {
            // Without the flag, a matching Night Vision is left alone.
            if (natural) {
                MobEffectInstance effect = player.m_21124_(MobEffects.f_19611_);
                if (signature(effect)) Pvp.removeEffect(player, MobEffects.f_19611_);
            }
            if (natural) player.getPersistentData().m_128473_(MARKER);
            return;
        }

        // Iterates a copy because removal changes the effect collection.
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) {
            // Keep only our own Night Vision; every other effect is removed.
            if (natural && signature(effect)) continue;
            // Before the flag is first set (natural false), even a matching Night Vision is
            // removed here and then reapplied below.
            Pvp.removeEffect(player, effect.m_19544_());
        }
        MobEffectInstance current = player.m_21124_(MobEffects.f_19611_);
        // Refreshing below 400 keeps the duration between 400 and 600, inside the signature range.
        if (current == null || current.m_19557_() < 400) {
            // The 600 ticks, amplifier 0 and flags true, false, false are exactly what signature()
            // checks; changing any of them means changing signature() too, or the effect is
            // stripped on the next tick.
            MobEffectInstance supplied = new MobEffectInstance(MobEffects.f_19611_, 600, 0, true, false, false);
            Application previous = APPLYING.get();
            APPLYING.set(new Application(player, supplied));
            try {
                if (player.m_147207_(supplied, player)) {
                    // The marker is set only when the application succeeded.
                    player.getPersistentData().m_128379_(MARKER, true);
                }
            } finally {
                // remove() rather than set(null) leaves no entry behind on the thread when no
                // outer application was running.
                if (previous == null) APPLYING.remove();
                else APPLYING.set(previous);
            }
        }
        // Put out fire and refill air.
        player.m_20095_();
        player.m_20301_(player.m_6062_());
    }
}
