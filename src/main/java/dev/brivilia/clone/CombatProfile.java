/*
 * Decides when a caster and a living target count as a suited pair for the balanced PvP rules: the
 * target must be a ServerPlayer, and both it and the caster must pass PowerEvents.hasSuit.
 * playerLike is a plain Player test. Every other query returns false for any input, and no method
 * here keeps state.
 */
package dev.brivilia.clone;

import dev.brivilia.power.PowerEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

/**
 * The balanced-PvP profile: a suited caster against a suited player (or the clone, which nothing
 * spawns yet, so the clone's own rules below never apply).
 */
public final class CombatProfile {
    private CombatProfile() {}

    /**
     * The instanceof test runs first, so a non-player target ends the check before either suit
     * lookup.
     */
    public static boolean paired(ServerPlayer player, LivingEntity entity) {
        return entity instanceof ServerPlayer target && PowerEvents.hasSuit(target) && PowerEvents.hasSuit(player);
    }

    public static boolean skipSolarAttack(LivingAttackEvent event) { return false; }

    public static boolean skipSolarDamage(LivingDamageEvent event) { return false; }

    public static boolean playerLike(LivingEntity entity) { return entity instanceof Player; }

    public static boolean allowFrozen(MobEffectEvent.Applicable event) { return false; }

    public static boolean keepFrozen(ServerPlayer player, MobEffect effect) { return false; }

    public static boolean hasCloneFrozen(LivingEntity entity) { return false; }

    public static boolean frozenHurt(LivingEntity entity) { return false; }
}
