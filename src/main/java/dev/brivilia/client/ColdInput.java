/*
 * Runs once per client tick, remembering whether the cold key was down last time and the player
 * tick of the last send. On a fresh press it only records the time. While the key stays down and
 * the synced cold timer is at 1 or less, it resends action 3 at most once every GAP ticks.
 */
package dev.brivilia.client;

import net.minecraft.client.Minecraft;

/** Holding C past the cold breath's end breathes again. The tap itself stays ClientEvents': this only reads the
 *  key's down state, so the clicks it drains into action 3 are left queued. */
public final class ColdInput {
    /** Renewals wait this long after a send, so a sync still on its way is not answered twice. */
    private static final int GAP = 10;
    private static boolean held;
    private static int sentAt;

    private ColdInput() {}

    public static void tick(boolean canInput) {
        var player = Minecraft.m_91087_().f_91074_;
        boolean down = canInput && player != null && ClientEvents.COLD.m_90857_();
        if (down && !held) sentAt = player.f_19797_; // the press's own click sends this tick
        else if (down && ClientPowers.getAbilities(player).coldTicks() <= 1 && player.f_19797_ - sentAt >= GAP) {
            sentAt = player.f_19797_; HeroInput.legacyAction(3);
        }
        held = down;
    }
}
