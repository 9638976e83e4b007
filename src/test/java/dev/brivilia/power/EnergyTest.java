/*
 * Checks the solar energy of a suited player on the started example host. suited equips the suit
 * and runs two ticks. Energy.use then spends energy, and daylight ticks refill it. The tests read
 * the value on the server, in the synced status and in the HUD text. Config.consumeEnergy is
 * global, so the test that clears it sets it back in a finally block for the tests that follow.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.config.Config;
import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Solar energy and its HUD on the started mod. */
class EnergyTest {
    private ExampleHost host;

    private ServerPlayer suited() { host = ExampleHost.start(); host.run("equip suit"); host.run("tick 2"); return host.player(); }

    @Test
    void hudShowsSunEnergyBarAndTenHearts() {
        suited();
        String hud = host.run("hud");
        assertTrue(hud.contains("#FFFFD34A") && hud.contains("hud fill 32,224 84,231 #FFF1BA29"), "sun and a full bar");
        assertEquals(10, hud.split("uv 16,0 of 256x256", -1).length - 1, "50 health in ten hearts");
        assertFalse(hud.contains("uv 34,9"), "no armour bar");
        assertFalse(hud.contains("#FF1B3FA8"), "no infinity mark");
    }

    @Test
    void energyIsSpentAndRechargedWithin0To100() {
        ServerPlayer p = suited();
        assertFalse(Energy.use(p, 100.5F));
        // From a full 100, a cost of 100.5 fails and 99.9 leaves 0.1, which is too little for the
        // 0.2 asked next.
        assertTrue(Energy.use(p, 99.9F));
        assertFalse(Energy.use(p, 0.2F), "powers refuse without the cost");
        assertEquals(0.1F, Energy.energy(p), 1e-4);
        host.run("tick 5");
        // Five daylight ticks at 0.2 add 1.0 to the 0.1 left, giving 1.1.
        assertEquals(1.1F, Energy.energy(p), 1e-4, "0.2 a tick in daylight");
        assertTrue(host.run("status").contains("energy=1.1"), "synced to the client");
        host.run("time night"); host.run("tick 5");
        assertEquals(1.1F, Energy.energy(p), 1e-4);
        host.run("time day"); host.run("tick 600");
        // 1.1 plus 600 times 0.2 would be 121.1, so reading exactly 100 shows the cap.
        assertEquals(100F, Energy.energy(p));
    }

    @Test
    void unlimitedEnergyIsNotSpent() {
        ServerPlayer p = suited();
        Config.consumeEnergy.set(false);
        try {
            assertTrue(Energy.use(p, 30F));
            assertEquals(100F, Energy.energy(p), "a cost limited energy would take is not spent");
            host.run("tick");
            assertTrue(host.run("hud").contains("#FF1B3FA8"), "the infinity mark");
        } finally { Config.consumeEnergy.set(true); }
    }
}
