/*
 * Drives hero flight through the example host's key, look and tick commands. It reads the phase on
 * the server through HeroPower.phase and on the client through HeroInput.phase. The tests rely on
 * phase 0 for none, 1 charging, 2 rising, 4 diving and 3 landed. flyingHigh builds on suited by
 * charging for 30 ticks with jump held and then letting go, and the dive, boom and landing tests
 * start from there.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.client.HeroInput;
import dev.brivilia.network.HeroFlightPacket;
import dev.brivilia.network.HeroNetwork;
import host.ExampleHost;
import java.util.function.IntFunction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Charged takeoff, rise, dive, superhero landing and sonic boom, driven through the example host. */
class HeroFlightTest {
    private static ExampleHost suited() { ExampleHost h = ExampleHost.start(); h.run("tick"); h.run("equip suit"); h.run("tick 2"); return h; }

    /** Holds jump through the charge, then lets go once the rise is over: the player flies about 11 blocks up. */
    private static ExampleHost flyingHigh() { ExampleHost h = suited(); h.run("key jump down"); h.run("tick 30"); h.run("key jump up"); h.run("tick 15"); return h; }

    /**
     * Returns the number after the last space of the first frame line that names the texture, or 0
     * if none does, so tests compare against a count taken earlier.
     */
    private static int count(String frame, String texture) {
        for (String l : frame.split("\n")) if (l.contains(texture)) return Integer.parseInt(l.substring(l.lastIndexOf(' ') + 1));
        return 0;
    }

    @Test
    void chargedTakeoffRisesThenFlies() {
        ExampleHost h = suited();
        h.run("key jump down"); h.run("tick 12");
        // After 12 ticks the player is still charging at height 0; 18 more, 30 in all, bring the
        // rise.
        assertEquals(1, HeroPower.phase(h.player()), "charging on the ground");
        assertEquals(0.0, h.player().m_20186_(), 1e-6);
        h.run("tick 18");
        assertEquals(2, HeroPower.phase(h.player()));
        assertEquals(2, HeroInput.phase(h.client().f_91074_), "the client sees the rise");
        String status = h.run("status");
        assertTrue(status.contains("flying=true") && h.player().m_20186_() > 3 && h.client().f_91074_.m_20184_().f_82480_ > 0.5, status);
    }

    @Test
    void diveLandsWithShockwaveAndCracks() {
        ExampleHost h = flyingHigh();
        int cracks = count(h.run("frame"), "black_concrete");
        // Pitch 80 aims the dive almost straight down, and the zombie's id is the text after
        // "id=".
        h.run("look 0 80"); int zombie = Integer.parseInt(h.run("spawn zombie 1.5 0 5").trim().split("id=")[1]);
        // Sprint and forward held while looking down start the dive within three ticks, at about
        // -1.97 a tick vertically.
        h.run("key sprint down"); h.run("key forward down"); h.run("tick 3");
        assertEquals(4, HeroPower.phase(h.player()), "diving");
        assertEquals(-1.97, h.client().f_91074_.m_20184_().f_82480_, 0.01);
        h.run("tick 10");
        assertEquals(3, HeroPower.phase(h.player()), "landed");
        LivingEntity z = (LivingEntity) h.entity(zombie);
        assertTrue(z.m_21223_() < 20.0F && z.m_20182_().m_82554_(new Vec3(1.5, 0, 5)) > 1.0, "pushed and hurt");
        assertTrue(count(h.run("frame"), "black_concrete") > cracks, "landing cracks drawn");
    }

    @Test
    void sonicBoomDrawsAndSpeedsTheDive() {
        ExampleHost h = flyingHigh();
        // Pressing sprint, releasing it and pressing it again on three ticks in a row sets off the
        // sonic boom.
        h.run("key sprint down"); h.run("tick"); h.run("key sprint up"); h.run("tick"); h.run("key sprint down"); h.run("tick");
        assertTrue(count(h.run("frame"), "forcefield.png") > 0, "boom vertices");
        h.run("look 0 80"); h.run("key forward down"); h.run("tick 3");
        assertEquals(-2.95, h.client().f_91074_.m_20184_().f_82480_, 0.01, "sonic dive 3.0 instead of 2.0");
    }

    @Test
    void takeoffAbortsOnDriftAirOrLapsedLease() {
        // These are the three ways to end a charge: drift a block sideways, stand two blocks up in
        // the air, or let the lease lapse.
        for (String abort : new String[] {"move 1.5 0 0.5", "move 0.5 2 0.5", "lease"}) {
            ExampleHost h = suited();
            h.run("key jump down"); h.run("tick 8");
            assertEquals(1, HeroPower.phase(h.player()), abort);
            // Only the server ticks, so only its own rules can end the charge (the client stops renewing the lease).
            if (!abort.equals("lease")) { h.run(abort); h.player().m_6853_(!abort.contains(" 2 ")); }
            // A lapsed lease needs 13 server-only ticks, while a broken rule ends the charge on
            // the first tick.
            for (int i = abort.equals("lease") ? 13 : 1; i > 0; i--) h.server().stubTick();
            assertEquals(0, HeroPower.phase(h.player()), abort);
            h.run("tick 25");
            assertFalse(h.player().m_150110_().f_35935_, abort + ": no launch");
        }
    }

    @Test
    void noLaunchUnderLowCeiling() {
        ExampleHost h = suited();
        h.run("block 0 3 0 stone"); h.run("key jump down"); h.run("tick 30");
        assertFalse(h.player().m_150110_().f_35935_);
        assertEquals(0, HeroPower.phase(h.player()));
        assertEquals(0.0, h.player().m_20186_(), 1e-6);
    }

    @Test
    void noLandingFromShallowOrSlowDescent() {
        // Both boosted by a sonic boom; shallow: diving at pitch 35 falls fast but not steeply; slow: sinking with sneak, looking down.
        for (String way : new String[] {"look 0 35,key forward down", "look 0 80,key sprint up,key sneak down"}) {
            ExampleHost h = flyingHigh();
            for (String c : ("key sprint down,tick,key sprint up,tick,key sprint down,tick," + way).split(",")) h.run(c);
            boolean landed = false;
            // Runs up to 60 ticks and stops at the first tick in phase 3; the last assertion makes
            // sure the player did come down.
            for (int i = 0; i < 60 && !landed; i++) { h.run("tick"); landed = HeroPower.phase(h.player()) == 3; }
            assertFalse(landed, way);
            assertTrue(h.player().m_20096_(), "reached the ground");
        }
    }

    @Test
    void outOfRangePacketIsDropped() {
        ExampleHost h = suited(); int id = h.player().m_19879_();
        // Each case changes one argument: case 1 the third from 2 to 5, case 2 the fourth from 0
        // to -1, case 3 the fifth from 10 to 121, case 4 the sixth to NaN, case 5 the eighth to
        // just above 3.0e7, and case 6 the ninth from 3.0 to 8.5. Case 7 changes none, and the
        // second argument, 5 + bad, differs in every packet.
        IntFunction<Integer> sent = bad -> {
            HeroNetwork.sync(h.player(), new HeroFlightPacket(id, 5 + bad, bad == 1 ? 5 : 2, bad == 2 ? -1 : 0, bad == 3 ? 121 : 10,
                bad == 4 ? Double.NaN : 0.5, 0, bad == 5 ? 3.0e7 + 1 : 0.5, bad == 6 ? 8.5F : 3.0F));
            return HeroInput.phase(h.client().f_91074_);
        };
        for (int bad = 1; bad <= 6; bad++) assertEquals(0, sent.apply(bad), "case " + bad);
        assertEquals(2, sent.apply(7), "an in-range packet is taken");
    }

    @Test
    void takeoffIsSeenAfterSuitOffAndOn() {
        // A first flight ending in a landing uses up four serials; a fresh track after the suit comes off must not reuse them.
        ExampleHost h = flyingHigh();
        h.run("look 0 80"); h.run("key sprint down"); h.run("key forward down"); h.run("tick 16");
        assertEquals(3, HeroPower.phase(h.player()));
        h.run("key sprint up"); h.run("key forward up"); h.run("look 0 0");
        // Taking the suit off for five ticks and putting it back on starts a fresh track before
        // the second takeoff.
        h.run("equip none"); h.run("tick 5"); h.run("equip suit"); h.run("tick 2");
        h.run("key jump down"); h.run("tick 30");
        assertEquals(2, HeroPower.phase(h.player()));
        assertEquals(2, HeroInput.phase(h.client().f_91074_), "the client sees the new rise");
    }
}
