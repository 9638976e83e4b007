/*
 * Plain mutable fields for one player's powers, written by PowerEvents and also read by Pvp
 * through reflection. ultimatePhase() hides a stale phase by returning 0 whenever no ultimate
 * runs.
 */
package dev.brivilia.power;

import net.minecraft.world.entity.LivingEntity;

/**
 * One player's power state on the server (PowerEvents.STATES). The *Until fields are tick stamps
 * of the player's tickCount, active while greater than it. Pvp reads heating, wantsHeat and
 * blastUntil by reflection on this class, so they stay declared here with these types.
 */
public final class PowerState {
    /** The full suit is worn and the powers are on. */
    public boolean powered;
    /** heating: the heat beam fires; wantsHeat: heat is asked for (action 1, cleared by 2). */
    public boolean heating, wantsHeat;
    /** Super breath held (action 4, cleared by 11); x-ray toggled by action 5. */
    public boolean wantsBreath, xray;
    public boolean lastFlying, landingPending;
    public int blastUntil, coldUntil, punchUntil, clapUntil, throwUntil, sonicBoostUntil;
    /** The tick the ultimate started, -1 while none runs; ultimatePhase is its stage (3 fires beams). */
    public int ultimateStart = -1, ultimatePhase;
    /** The held entity, null when nothing is grabbed. */
    public LivingEntity grabbed;
    /** What was last sent to clients. */
    Object synced;

    /**
     * Example: ultimateStart -1 with ultimatePhase still at 2 reports 0.
     */
    public int ultimatePhase() { return ultimateStart >= 0 ? ultimatePhase : 0; }
}
