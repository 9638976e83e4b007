/*
 * Presses the uplift and combo keys on the example host and follows the zombie's height and health
 * and the explosion count kept in UpliftServer. suited waits 30 ticks after equipping the suit
 * before any key. The last test checks that a target owned by the grab is refused through Owners.
 */
package dev.brivilia.uplift;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.power.Owners;
import host.ExampleHost;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The uplift and the combo, from their keys on the example host. */
class UpliftServerTest {
    static LivingEntity spawn(ExampleHost h, String what) {
        String s = h.run("spawn " + what);
        // The id is the number after "id=", which must end the reply.
        return (LivingEntity) h.entity(Integer.parseInt(s.substring(s.indexOf("id=") + 3).trim()));
    }

    static ExampleHost suited() { ExampleHost h = ExampleHost.start(); h.run("equip suit"); h.run("tick 30"); return h; }

    @Test
    void upliftLiftsLasersAndHurts() {
        ExampleHost h = suited();
        LivingEntity z = spawn(h, "zombie 0 0 4");
        h.run("key uplift tap"); h.run("tick 25");
        assertEquals(9.7, z.m_20186_(), 0.01, "lifted by the rise");
        assertTrue(z.m_21223_() < 10F, "uppercut (10) and laser ticks: " + z.m_21223_());
        h.run("tick 75");
        // By tick 100 the zombie is dead and removed.
        assertTrue(z.m_213877_() && z.m_21223_() <= 0F);
    }

    @Test
    void comboEndsInItsExplosionOnTheGround() {
        ExampleHost h = suited();
        LivingEntity z = spawn(h, "zombie 0 0 4"), near = spawn(h, "zombie 2 0 6");
        int blasts = UpliftServer.explosions;
        h.run("key combo tap"); h.run("tick 25");
        assertEquals(16, z.m_20186_(), 0.01, "risen by the combo");
        // Ten more ticks, 35 in all, bring the zombie from 16 back down to 0.
        h.run("tick 10");
        // The smash kills a zombie (10 + 15); its body is hammered down and blown up there.
        assertEquals(blasts + 1, UpliftServer.explosions);
        assertEquals(0, z.m_20186_(), 0.01);
        assertTrue(near.m_21223_() < 20F, "the blast hurts others nearby");
        // The block under the zombie's spawn, at 0, -1, 4, must be air after the blast.
        assertTrue(h.level().m_8055_(new BlockPos(0, -1, 4)).m_60795_(), "a crater");
    }

    @Test
    void upliftRefusesAnOwnedTarget() {
        ExampleHost h = suited();
        LivingEntity z = spawn(h, "zombie 0.5 0 3");
        h.run("key grab tap"); h.run("tick 3");
        // Energy is read after the grab, so the uplift's refusal must not lower it.
        float energy = dev.brivilia.power.Energy.energy(h.player());
        h.run("key uplift tap"); h.run("tick 1");
        assertFalse(UpliftServer.active(h.player()));
        assertEquals("grab", Owners.lastOwner);
        assertTrue(dev.brivilia.power.Energy.energy(h.player()) >= energy, "nothing spent");
        // The zombie must stay below height 1, so it was not lifted.
        assertTrue(z.m_20186_() < 1);
    }
}
