/*
 * Drives punch, clap, grab and throw, and the ultimate, through the example host's keys. It checks
 * damage, knockback along z, the ownership maps and the rings counted in the frame text. host is
 * static, and each test replaces it through suited, which equips the suit and waits 25 ticks
 * before any key.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.ultimate.UltimateClient;
import dev.kosmx.playerAnim.api.PlayerAnimationAccess;
import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import host.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** Punch, clap, grab and throw, the ultimate and the poses, driven by the keys in the example host. */
class PunchClapGrabUltimateTest {
    static final String RING = "enchanted_glint_entity.png 64"; // one PowerVisuals ring
    static ExampleHost host;
    static ExampleHost suited() { host = ExampleHost.start(); host.run("equip suit"); host.run("tick 25"); return host; }
    /**
     * Keeps every digit of the spawn reply, so the reply must hold no digits but the id's.
     */
    static LivingEntity zombie(double z) { return (LivingEntity) host.entity(Integer.parseInt(host.run("spawn zombie 0.5 0 " + z).replaceAll("\\D", ""))); }

    @Test
    void punchHitsHardKnocksBackAndPoses() {
        suited(); LivingEntity z = zombie(3);
        host.run("key punch tap"); host.run("tick 2");
        // The zombie must drop to 10 or less and be pushed past z 3.5, half a block beyond its
        // spawn.
        assertTrue(z.m_21223_() <= 10F && z.m_20189_() > 3.5, "hurt and moved");
        assertTrue(host.run("frame").contains(RING));
        host.run("tick 6");
        var arm = PlayerAnimationAccess.getPlayerAnimLayer(host.client().f_91074_).get3DTransform("rightArm", TransformType.ROTATION, 0F, new Vec3f(0, 0, 0));
        // The right arm must be rotated -1.57 radians around x, about a quarter turn, eight ticks
        // after the punch.
        assertEquals(-1.57F, arm.getX(), 0.01F, "the punch pose");
    }

    @Test
    void clapHitsTheStripAhead() {
        suited(); LivingEntity ahead = zombie(3), behind = zombie(-3);
        host.run("key clap tap"); host.run("tick 2");
        assertTrue(ahead.m_21223_() < 20F && ahead.m_20189_() > 3.5, "hurt and moved");
        assertEquals(20F, behind.m_21223_(), "behind is off the strip");
        assertTrue(host.run("frame").contains(RING));
    }

    @Test
    void grabCarriesThenThrowsFromHeldToThrownToNeither() {
        suited(); LivingEntity z = zombie(3); UUID u = z.m_20148_();
        host.run("key grab tap"); host.run("tick");
        assertEquals(z, PowerEvents.state(host.player()).grabbed);
        assertTrue(GrabThrow.HELD.containsKey(u) && !GrabThrow.THROWN.containsKey(u));
        // Turning to yaw 90 must swing the carried zombie round to x of about -0.55 within two
        // ticks.
        host.run("look 90 0"); host.run("tick 2");
        assertEquals(-0.55, z.m_20185_(), 0.05, "carried in front as the holder turns");
        // The second tap starts the throw, and WINDUP + 1 ticks pass before the zombie moves from
        // HELD to THROWN.
        host.run("key grab tap"); host.run("tick " + (GrabThrow.WINDUP + 1));
        assertTrue(!GrabThrow.HELD.containsKey(u) && GrabThrow.THROWN.containsKey(u));
        host.run("tick");
        assertTrue(z.m_20185_() < -3, "thrown along the look");
        assertTrue(host.run("frame").contains(RING));
        // Sixty ticks let the zombie land, and both maps and the grabbed field must be cleared by
        // then.
        host.run("tick 60");
        assertTrue(z.m_21223_() < 20F, "the landing hurts");
        assertFalse(GrabThrow.HELD.containsKey(u) || GrabThrow.THROWN.containsKey(u));
        assertNull(PowerEvents.state(host.player()).grabbed);
    }

    @Test
    void grabRefusesABodyAnotherSkillOwns() {
        suited(); LivingEntity z = zombie(3);
        PowerEvents.handleAction(host.player(), 22); // the uplift takes it
        host.run("key grab tap"); host.run("tick");
        assertNull(PowerEvents.state(host.player()).grabbed);
        assertFalse(GrabThrow.HELD.containsKey(z.m_20148_()));
        assertEquals("uplift", Owners.lastOwner);
    }

    @Test
    void ultimateRunsItsPhasesInOrderOnceAndExplodesWhatIsAhead() {
        suited(); LivingEntity near = zombie(6), far = zombie(10);
        host.run("key ultimate tap"); host.run("tick");
        PowerState s = PowerEvents.state(host.player());
        int start = s.ultimateStart; List<Integer> phases = new ArrayList<>();
        // Ninety ticks record each change of ultimatePhase, and a second tap at tick 30 must leave
        // ultimateStart as it was.
        for (int i = 0; i < 90; i++) {
            if (i == 1) assertTrue(UltimateClient.active(host.client().f_91074_));
            if (i == 30) { host.run("key ultimate tap"); host.run("tick"); assertEquals(start, s.ultimateStart, "not started twice"); }
            if (phases.isEmpty() || phases.get(phases.size() - 1) != s.ultimatePhase()) phases.add(s.ultimatePhase());
            host.run("tick");
        }
        // Phases 1, 2 and 3 must come in order, each once, and then go back to 0.
        assertEquals(List.of(1, 2, 3, 0), phases);
        assertTrue(!near.m_6084_() && !far.m_6084_(), "both exploded");
        // Two rings of 64 give 128.
        assertTrue(host.run("frame").contains("enchanted_glint_entity.png 128"), "the explosion's two rings");
    }
}
