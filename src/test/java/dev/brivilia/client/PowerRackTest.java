/*
 * Drives a suited host and reads its hud dump. The test counts ability-texture lines, key labels
 * and the active ability name, and uses SkillBar.frames to show that each hud call draws the rack
 * once when suited and never when unsuited.
 */
package dev.brivilia.client;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import org.junit.jupiter.api.Test;

/** The power rack (AbilityHud -> SkillBar with HudExtra's slots and CompactHud's labels). */
class PowerRackTest {
    @Test
    void rackShowsSeventeenSlotsKeysAndActiveNames() {
        ExampleHost h = ExampleHost.start();
        h.run("equip suit"); h.run("tick 30");
        String hud = h.run("hud");
        assertEquals(17, hud.lines().filter(l -> l.contains("brivilia:textures/gui/abilities")).count(), hud);
        for (String k : new String[]{"G", "R", "C", "LCx2", "Z", "N", "K"}) assertTrue(hud.contains("text \"" + k + "\""), k);
        assertFalse(hud.contains("Slow time"));
        // Each "hud" run adds one to SkillBar.frames while suited, so one more hud call must give
        // frames + 1. After unequipping, the count must stay put.
        int frames = SkillBar.frames;
        h.run("key slowtime tap"); h.run("tick 2");
        hud = h.run("hud");
        assertTrue(hud.contains("text \"Slow time\""), hud);
        assertEquals(frames + 1, SkillBar.frames);
        h.run("equip none"); h.run("tick 30"); h.run("hud");
        assertEquals(frames + 1, SkillBar.frames, "no rack unsuited");
    }
}
