/*
 * Spawns a zombie inside the slow's reach, one far away and a second player. It counts each one's
 * f_19797_ over 100 ticks while the slow is on, then ends the slow and checks that normal ticking
 * returns.
 */
package dev.brivilia.combo;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.power.TimeConfig;
import host.ExampleHost;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** The time slow: held mobs near the caster tick at TimeConfig.factor() of the rate of far ones. */
class TimeSlowTest {
    static Entity spawn(ExampleHost h, String what) {
        String s = h.run("spawn " + what);
        return h.entity(Integer.parseInt(s.substring(s.indexOf("id=") + 3).trim()));
    }

    @Test
    void nearMobsTickAtTheFactorPlayersNeverAndAllResume() {
        ExampleHost h = ExampleHost.start();
        h.run("equip suit"); h.run("tick 30");
        // Stone under the far zombie's spawn point at x 60.
        h.run("block 60 -1 0 stone");
        Entity near = spawn(h, "zombie 10.5 0 0.5"), far = spawn(h, "zombie 60.5 0 0.5"), other = spawn(h, "player 5.5 0 0.5");
        h.run("key slowtime tap"); h.run("tick 1");
        // Counters are read after the slow starts, so the 100 ticks below all happen under it.
        int n = near.f_19797_, f = far.f_19797_, o = other.f_19797_, p = h.player().f_19797_;
        h.run("tick 100");
        assertEquals(100, far.f_19797_ - f);
        // One tick of tolerance covers rounding of 100 x factor.
        assertEquals(100 * TimeConfig.factor(), near.f_19797_ - n, 1);
        assertEquals(100, other.f_19797_ - o, "players are never held");
        assertEquals(100, h.player().f_19797_ - p);
        // A second tap ends the slow, and the held zombie must tick 10 for 10 again.
        h.run("key slowtime tap"); h.run("tick 1");
        assertTrue(near.canUpdate() && far.canUpdate(), "restored when it ends");
        n = near.f_19797_; h.run("tick 10");
        assertEquals(10, near.f_19797_ - n);
    }
}
