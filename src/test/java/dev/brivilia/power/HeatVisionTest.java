/*
 * Drives heat vision through the example host's key commands and checks the burn, the energy
 * spent, the PvP counters and the drawn frame. Every test first calls suited, which waits 25 ticks
 * so the client counts as suited, then taps the laser-mode key until the mode is HEAT. Tapping
 * lasermode cycles HEAT, blast and cut, then wraps back to HEAT.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.client.LaserType;
import dev.brivilia.cut.CutClient;
import dev.brivilia.cut.CutNet;
import dev.brivilia.pvp.Pvp;
import host.ExampleHost;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Heat vision, blast and the laser-mode key, driven through the keys of the example host. */
class HeatVisionTest {
    /**
     * JUnit makes a fresh instance for each test, so h is null until suited runs. The AfterEach
     * method reads h, so every test must call suited.
     */
    private ExampleHost h;

    /** A suited player whose client counts as suited, so its keys act. */
    private void suited() { h = ExampleHost.start(); h.run("equip suit"); h.run("tick 25"); heat(); }

    /** The key's choice outlives a world: start and leave in heat mode. */
    @AfterEach void heat() { while (LaserType.mode() != LaserType.HEAT) { h.run("key lasermode tap"); h.run("tick"); } }

    private static LivingEntity spawn(ExampleHost h, String what) {
        String out = h.run("spawn " + what);
        // Takes the number after "id=" in the spawn reply, so the id must close the reply; trim
        // drops the whitespace around it.
        return (LivingEntity) h.entity(Integer.parseInt(out.substring(out.indexOf("id=") + 3).trim()));
    }

    @Test
    void heatBeamBurnsZombieAheadNotOneBehindAWall() {
        suited();
        // The player faces +z, with one zombie 6.5 ahead and the other 5.5 behind, and a stone
        // block is placed between them at z -3.
        LivingEntity ahead = spawn(h, "zombie 0.5 0 6.5"), walled = spawn(h, "zombie 0.5 0 -5.5");
        h.run("block 0 1 -3 stone");
        h.run("key heat down"); h.run("tick 20");
        assertTrue(ahead.m_21223_() < 20 && ahead.m_6060_(), "hurt and burning");
        assertTrue(Energy.energy(h.player()) < 100);
        String frame = h.run("frame");
        assertTrue(frame.contains("brivilia_heat_vision") && frame.contains("heat_bloom23"), frame);
        // Turning 180 degrees aims at the walled zombie, which must stay unhurt and unburned, so
        // the block stops the beam.
        h.run("look 180 0"); h.run("tick 20");
        assertEquals(20F, walled.m_21223_()); assertFalse(walled.m_6060_());
    }

    @Test
    void laserKeyCyclesHeatBlastCutAndBlastVaporises() {
        suited();
        LivingEntity zombie = spawn(h, "zombie 0.5 0 6.5");
        h.run("key lasermode tap"); h.run("tick");
        assertTrue(LaserType.selectedBlast() && CutNet.vaporMode(h.player()) && !CutNet.cutMode(h.player()));
        // The counter is static, so the test compares with its value before the shot rather than
        // with zero.
        int vapor = CutClient.vaporEvents;
        h.run("key heat down"); h.run("tick 20");
        // Gone at once, not after the 20 ticks a dead body lies; the clients see it dissolve.
        assertTrue(zombie.m_213877_() && zombie.f_20919_ < 20, "vaporised");
        assertEquals(vapor + 1, CutClient.vaporEvents);
        String frame = h.run("frame");
        assertTrue(!frame.contains("zombie.png") && frame.contains("entity_translucent brivilia:textures/entity/cut25_flesh.png"), frame);
        h.run("key heat up"); h.run("key lasermode tap"); h.run("tick");
        assertTrue(!LaserType.selectedBlast() && CutNet.cutMode(h.player()) && !CutNet.vaporMode(h.player()));
        h.run("key lasermode tap"); h.run("tick");
        assertEquals(LaserType.HEAT, LaserType.mode()); assertFalse(CutNet.cutMode(h.player()));
    }

    @Test
    void noBeamWithoutEnergyAndReleaseStopsIt() {
        suited();
        LivingEntity zombie = spawn(h, "zombie 0.5 0 6.5");
        // Night keeps daylight from refilling the 0.1 set below, and the beam refuses to start on
        // that amount.
        h.run("time night");
        h.player().getPersistentData().m_128350_(Energy.KEY, 0.1F);
        h.run("key heat down"); h.run("tick 10");
        assertFalse(PowerEvents.state(h.player()).heating); assertEquals(20F, zombie.m_21223_());
        assertFalse(h.run("frame").contains("brivilia_heat_vision"));
        h.player().getPersistentData().m_128350_(Energy.KEY, 100F);
        // A fresh press after the refill starts the beam, and five ticks are enough to hurt the
        // zombie.
        h.run("key heat up"); h.run("tick"); h.run("key heat down"); h.run("tick 5");
        assertTrue(PowerEvents.state(h.player()).heating && zombie.m_21223_() < 20);
        h.run("key heat up"); h.run("tick 2");
        // The snapshots are taken two ticks after release. Ten more ticks must leave the contact
        // count and the energy unchanged, so nothing of the beam lingers.
        int contacts = Pvp.laserContacts; float energy = Energy.energy(h.player());
        h.run("tick 10");
        assertFalse(PowerEvents.state(h.player()).heating);
        assertEquals(contacts, Pvp.laserContacts); assertEquals(energy, Energy.energy(h.player()));
        assertFalse(h.run("frame").contains("brivilia_heat_vision"));
    }

    /** What the victim loses in one tick, with the last PvP kind cleared before it. */
    private float oneTick(LivingEntity victim) { Pvp.lastKind = ""; float before = victim.m_21223_(); h.run("tick"); return before - victim.m_21223_(); }

    @Test
    void suitedPlayersTakeThePvpTickValues() {
        suited();
        LivingEntity victim = spawn(h, "player 0.5 0 6.5");
        h.run("equip suit " + victim.m_19879_()); h.run("tick 25");
        // A zombie would take the blast's raw 1.5 and the ultimate beam's raw 2.
        h.run("key lasermode tap"); h.run("key heat down"); h.run("tick 5");
        assertEquals(Pvp.BLAST_TICK, oneTick(victim), 1e-4); assertEquals("blast", Pvp.lastKind);
        h.run("key heat up"); h.run("key ultimate tap"); h.run("tick 45");
        assertEquals(Pvp.ULTIMATE_TICK, oneTick(victim), 1e-4); assertEquals("ultimate", Pvp.lastKind);
    }
}
