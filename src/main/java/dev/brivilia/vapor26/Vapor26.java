package dev.brivilia.vapor26;

import dev.brivilia.cut25.Cut25Net;
import dev.brivilia.pvp26.Pvp26;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The blast and ultimate laser hit: what it kills dissolves instead of leaving a body. */
public final class Vapor26 {
    private Vapor26() {}

    public static boolean apply(ServerPlayer caster, LivingEntity target, float raw, boolean ignore, boolean ultimate) {
        boolean accepted = Pvp26.applyLaserDamage(caster, target, raw, ignore);
        // Players keep their body; clients never vaporise them either.
        if (accepted && !target.m_6084_() && !(target instanceof Player)
                && (ultimate || Cut25Net.vaporMode(caster))) {
            Cut25Net.vapor(target);
            target.m_146870_();
        }
        return accepted;
    }
}
