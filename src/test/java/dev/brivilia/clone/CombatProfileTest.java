/*
 * Spawns a second player five blocks ahead, optionally suits them, and measures the health lost to
 * one uplift uppercut over 8 ticks. The paired and unpaired results are then compared against the
 * PvP and full values.
 */
package dev.brivilia.clone;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Paired (balanced-PvP) numbers hold only between suited players: the uplift's uppercut deals 3 to one, 10 to others. */
class CombatProfileTest {
    static float uppercut(boolean suitedTarget) {
        ExampleHost h = ExampleHost.start();
        h.run("equip suit"); h.run("tick 30");
        String s = h.run("spawn player 0.5 0 4");
        // The spawn reply carries the new entity's number after "id=".
        int id = Integer.parseInt(s.substring(s.indexOf("id=") + 3).trim());
        LivingEntity t = (LivingEntity) h.entity(id);
        if (suitedTarget) h.run("equip suit " + id);
        h.run("tick 1");
        // The paired state must match the target's suit before the hit, or the damage comparison
        // means nothing.
        assertEquals(suitedTarget, CombatProfile.paired(h.player(), t));
        float before = t.m_21223_();
        h.run("key uplift tap"); h.run("tick 8");
        return before - t.m_21223_();
    }

    @Test
    void pairedOnlyBetweenSuitedPlayers() {
        float paired = uppercut(true), plain = uppercut(false);
        // Paired damage must fall above 1 and at most 3; unpaired it must be exactly 10.
        assertTrue(paired > 1 && paired <= 3, "paired uppercut " + paired);
        assertEquals(10, plain, 0.01, "unsuited player takes the full uppercut");
    }
}
