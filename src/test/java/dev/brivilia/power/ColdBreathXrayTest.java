/*
 * Drives cold breath, super breath and x-ray through key commands on a suited example host. Blocks
 * are placed to set up water, fire and line of sight, and a zombie is spawned five blocks ahead.
 * The results are read from the zombie, from block queries and from frame dumps. A last test
 * covers a suited target, where the freeze holds only on the paired path.
 */
package dev.brivilia.power;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.BriviLia;
import host.ExampleHost;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Cold breath, super breath and x-ray, driven by the keys in the example host. */
class ColdBreathXrayTest {
    /** A suited player (the client counts as suited after the 20-tick re-sync) with a zombie 5 blocks ahead. */
    static ExampleHost suited(String... lines) {
        ExampleHost host = ExampleHost.start();
        host.run("equip suit"); host.run("tick 25");
        for (String l : lines) host.run(l);
        return host;
    }
    /**
     * Every digit in the spawn reply is taken as the id, so this relies on the reply carrying no
     * other digits.
     */
    static LivingEntity zombie(ExampleHost host) { return (LivingEntity) host.entity(Integer.parseInt(host.run("spawn zombie 0.5 0 5.5").replaceAll("\\D", ""))); }

    @Test
    void coldFreezesHurtsAndIces() {
        // The water at 0 0 3 lies between the player and the zombie, so the breath must turn it to
        // ice.
        ExampleHost host = suited("block 0 0 3 water");
        LivingEntity z = zombie(host);
        host.run("key cold tap"); host.run("tick 20");
        assertTrue(z.m_21023_(BriviLia.FROZEN.get()), "frozen");
        assertTrue(z.m_21223_() < 20F, "FROZEN hurts");
        var speed = z.m_21051_(Attributes.f_22279_);
        assertTrue(speed.m_22135_() < speed.getBaseValue(), "and slows");
        assertTrue(host.run("block 0 0 3").contains("is ice"));
    }

    @Test
    void breathPushesAwayAndPutsOutOnlyFireInSight() {
        // One fire is in sight. The other is behind the stone at -1 0 6, which blocks the line.
        ExampleHost host = suited("block 1 0 7 fire", "block -1 0 7 fire", "block -1 0 6 stone");
        LivingEntity z = zombie(host);
        host.run("key breath down"); host.run("tick 20");
        // The zombie spawned at z 5.5 must be pushed past z 8.
        assertTrue(z.m_20189_() > 8, "pushed along the look: " + z.m_20189_());
        assertTrue(host.run("block 1 0 7").contains("is air"));
        assertTrue(host.run("block -1 0 7").contains("is fire"), "behind the stone");
        host.run("key breath up"); host.run("tick 2");
        assertFalse(PowerEvents.state(host.player()).wantsBreath, "release ends it");
    }

    @Test
    void xrayDrawsWhileToggledOn() {
        ExampleHost host = suited();
        zombie(host);
        host.run("key xray tap"); host.run("tick");
        // The zombie is drawn as one x-ray box: 6 quads x 4 = 24 vertices.
        assertTrue(host.run("frame").contains("brivilia_xray 24"), "one box of 6 quads");
        host.run("key xray tap"); host.run("tick");
        assertFalse(host.run("frame").contains("brivilia_xray"));
    }

    @Test
    void suitedTargetFreezesOnlyPairedAndKeepsItThroughTheScrub() {
        ExampleHost host = ExampleHost.start();
        int id = Integer.parseInt(host.run("spawn player 0.5 0 5.5").replaceAll("\\D", ""));
        LivingEntity target = (LivingEntity) host.entity(id);
        // The target is suited before the caster, and the 25 ticks bring both to the suited state.
        host.run("equip suit " + id); host.run("equip suit"); host.run("tick 25");
        // Not through the paired path: the suit denies it.
        assertFalse(target.m_147207_(new MobEffectInstance(BriviLia.FROZEN.get(), 100, 0), null));
        target.m_21153_(50F); // full health outlasts the freeze's PvP hits
        // The 60 ticks outlast the 40-tick breath, so the check below falls after the scrub.
        host.run("key cold tap"); host.run("tick 60");
        // Paired (both suited): applied, and after the breath (40 ticks) the suit's scrub leaves the owned freeze alone.
        assertTrue(target.m_6084_() && target.m_21023_(BriviLia.FROZEN.get()));
    }
}
