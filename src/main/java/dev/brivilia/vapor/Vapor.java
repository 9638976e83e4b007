/*
 * Applies a laser hit through Pvp.applyLaserDamage and, when the hit is accepted and meets the
 * conditions below, calls CutNet.vapor on the target and then m_146870_ on it, so nothing is left
 * lying. The result is only whether the damage was accepted.
 */
package dev.brivilia.vapor;

import dev.brivilia.cut.CutNet;
import dev.brivilia.pvp.Pvp;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The blast and ultimate laser hit: what it kills dissolves instead of leaving a body. */
public final class Vapor {
    private Vapor() {}

    public static boolean apply(ServerPlayer caster, LivingEntity target, float raw, boolean ignore, boolean ultimate) {
        // Everything after this depends on accepted: a refused hit never vapourises. Vapour needs
        // the ultimate flag or the caster's vapor mode, and players are always excluded.
        boolean accepted = Pvp.applyLaserDamage(caster, target, raw, ignore);
        // Players keep their body; clients never vaporise them either.
        if (accepted && !target.m_6084_() && !(target instanceof Player)
                && (ultimate || CutNet.vaporMode(caster))) {
            CutNet.vapor(target);
            target.m_146870_();
        }
        return accepted;
    }
}
