/*
 * Exercises the laser cut end to end through the example host, then tests CutMesh.split directly.
 * The end-to-end tests read CutClient's static counters before and after a shot, so only the
 * change made by this shot is checked. They cover whole-body cuts and leg cuts, entities that are
 * never cut, and the health threshold for suited players. The mesh test cuts a unit cube and
 * checks each half's sides, bounds and caps.
 */
package dev.brivilia.cut;

import static org.junit.jupiter.api.Assertions.*;

import dev.brivilia.client.LaserType;
import dev.brivilia.cut.CutMesh.Vertex;
import host.ExampleHost;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import org.junit.jupiter.api.Test;

/** The laser cut: whole-body and limb cuts through the started mod (vapor: HeatVisionTest), then the rules they rest on. */
class CutTest {
    /** A suited player with the laser mode the key steps to (the mode outlives a world, so always step once). */
    private static ExampleHost suited(int mode) {
        ExampleHost host = ExampleHost.start();
        host.run("equip suit");
        host.run("tick 25");
        do { host.run("key lasermode tap"); host.run("tick 1"); } while (LaserType.mode() != mode);
        return host;
    }

    private static LivingEntity spawn(ExampleHost host, String what) {
        String out = host.run("spawn " + what);
        return (LivingEntity) host.entity(Integer.parseInt(out.substring(out.indexOf("id=") + 3).trim()));
    }

    @Test
    void cutKillsZombieAndClientBuildsPiecesFromItsMesh() {
        ExampleHost host = suited(LaserType.CUT);
        LivingEntity zombie = spawn(host, "zombie 0.5 0 4");
        // The counter is static and shared across tests, so it is read before the shot and only
        // the change is checked.
        int captured = CutClient.capturedEvents;
        host.run("key heat down");
        host.run("tick 20");
        // The zombie sits where it spawned with 0.0 of its 20.0 health.
        assertTrue(host.run("status").contains("type=zombie pos=0.50,0.00,4.00 health=0.0/20.0"));
        String frame = host.run("frame");
        assertEquals(captured + 1, CutClient.capturedEvents, "the corpse was built from the captured mesh");
        assertTrue(CutClient.lastCrossedQuads > 0 && CutClient.lastCapQuads > 0);
        assertTrue(frame.contains("zombie/zombie.png") && frame.contains("entity_cutout_no_cull brivilia:textures/entity/cut25_flesh.png")
                && frame.contains("entity_translucent brivilia:textures/entity/cut25_flesh.png"), frame);
        // 80 more ticks pass, after which the pieces and flesh passes are gone from the frame and
        // the zombie is removed.
        host.run("tick 80");
        frame = host.run("frame");
        assertFalse(frame.contains("zombie.png") || frame.contains("cut25_flesh"), frame);
        assertTrue(zombie.m_213877_());
    }

    @Test
    void lowBeamSeversALegForAQuarterOfMaxHealth() {
        ExampleHost host = suited(LaserType.CUT);
        LivingEntity zombie = spawn(host, "zombie 0.5 0 4");
        // The look is turned before firing so the beam meets the zombie low and takes a leg.
        host.run("look 0 20");
        host.run("key heat down");
        host.run("tick 2");
        String frame = host.run("frame");
        // A severed leg costs a quarter of max health: 20 - 5 = 15.
        assertEquals(15.0F, zombie.m_21223_(), 1.0E-4F);
        assertTrue(zombie.m_6084_());
        assertNotNull(LimbClient.state((LivingEntity) host.client().f_91073_.m_6815_(zombie.m_19879_())), "the client keeps the cut limb");
        assertTrue(frame.contains("zombie/zombie.png") && frame.contains("entity_cutout_no_cull brivilia:textures/entity/cut25_flesh.png"), frame);
    }

    /**
     * Only the position matters here; the other fields are fixed filler.
     */
    private static Vertex v(float x, float y, float z) { return new Vertex(x, y, z, 1, 1, 1, 1, 0, 0, 0, 0, 0); }

    @Test
    void splitKeepsEachVertexOnItsSideAndCapsTheCut() {
        // The unit cube's six faces, cut at y = 0.3.
        float[][] c = {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, 1, 0}, {1, 1, 0}, {1, 1, 1}, {0, 1, 1}};
        // Each row indexes four corners of c: bottom, top, then the four sides.
        int[][] faces = {{0, 1, 2, 3}, {7, 6, 5, 4}, {0, 4, 5, 1}, {1, 5, 6, 2}, {2, 6, 7, 3}, {3, 7, 4, 0}};
        List<Vertex[]> cube = new ArrayList<>();
        for (int[] f : faces) cube.add(new Vertex[]{v(c[f[0]][0], c[f[0]][1], c[f[0]][2]), v(c[f[1]][0], c[f[1]][1], c[f[1]][2]),
                v(c[f[2]][0], c[f[2]][1], c[f[2]][2]), v(c[f[3]][0], c[f[3]][1], c[f[3]][2])});
        // A plane through (0.5, 0.3, 0.5) with normal +y, which crosses only the four side faces.
        CutMesh.Split split = CutMesh.split(cube, CutMesh.Plane.through(0, 1, 0, 0.5F, 0.3F, 0.5F), 1, 1, 1);
        assertEquals(4, split.crossedQuads());
        for (Vertex[] q : split.lower().quads()) for (Vertex x : q) assertTrue(x.y() <= 0.3F + 1.0E-6F);
        for (Vertex[] q : split.upper().quads()) for (Vertex x : q) assertTrue(x.y() >= 0.3F - 1.0E-6F);
        assertEquals(0.3F, split.lower().maxY(), 1.0E-6F);
        assertEquals(0.3F, split.upper().minY(), 1.0E-6F);
        // Each side is closed by caps on the plane covering the whole section, facing away from its piece.
        for (CutMesh.Half half : List.of(split.lower(), split.upper())) {
            // The lower half's cap faces +y and the upper half's faces -y, away from their pieces.
            float sign = half == split.lower() ? 1 : -1, area = 0;
            for (Vertex[] t : half.caps()) {
                for (Vertex x : t) { assertEquals(0.3F, x.y(), 1.0E-6F); assertEquals(sign, x.ny()); }
                float ax = t[1].x() - t[0].x(), az = t[1].z() - t[0].z(), bx = t[2].x() - t[0].x(), bz = t[2].z() - t[0].z();
                // The y part of the cross product (t1 - t0) x (t2 - t0). For t0 = (0,0), t1 =
                // (1,0), t2 = (0,1) in x,z, ax = 1 and bz = 1 give up = -1.
                float up = az * bx - ax * bz; // the winding's normal along +y
                assertTrue(up * sign > 0, "caps wind towards their normal");
                // Half of each cross product's size is a triangle's area. The caps must add up to
                // the cube's 1 x 1 section.
                area += Math.abs(up) / 2;
            }
            assertEquals(1.0F, area, 1.0E-5F);
        }
    }

    @Test
    void dragonsWithersAndInvisibleEntitiesAreNeverCut() {
        ExampleHost host = suited(LaserType.CUT);
        LivingEntity dragon = spawn(host, "dragon 0.5 0 10");
        // failedCaptures is read too, so the invisible zombie can be shown to never even try a
        // capture.
        int captured = CutClient.capturedEvents, failed = CutClient.failedCaptures;
        host.run("key heat down");
        host.run("tick 10");
        // Hit by the normal laser, but neither cut through nor short of a limb (a quarter of its health).
        assertTrue(dragon.m_6084_() && dragon.m_21223_() < dragon.m_21233_() && dragon.m_21223_() > dragon.m_21233_() * 0.75F, "" + dragon.m_21223_());
        dragon.m_146870_();
        // The wither is made and placed directly and then added to the level, then given the same
        // 10 laser ticks as the dragon.
        WitherBoss wither = EntityType.WITHER.m_20615_(host.level());
        wither.moveTo(0.5, 0, 4, 0, 0);
        host.level().m_7967_(wither);
        host.run("tick 10");
        assertTrue(wither.m_6084_() && wither.m_21223_() < wither.m_21233_() && wither.m_21223_() > wither.m_21233_() * 0.75F, "" + wither.m_21223_());
        wither.m_146870_();
        // The server cuts an invisible zombie down (two laser ticks could not kill it), but no client splits it: it dies whole.
        LivingEntity zombie = spawn(host, "zombie 0.5 0 4");
        zombie.setInvisible(true);
        host.run("tick 2");
        String frame = host.run("frame");
        assertFalse(zombie.m_6084_());
        assertEquals(captured, CutClient.capturedEvents);
        assertEquals(failed, CutClient.failedCaptures, "not even tried");
        assertFalse(frame.contains("cut25_flesh"), frame);
    }

    @Test
    void playerAboveThreeHealthIsNotExecuted() {
        ExampleHost host = suited(LaserType.CUT);
        LivingEntity target = spawn(host, "player 0.5 0 4");
        // Suiting the target makes the pair suited players, which is what the threshold rule
        // applies to.
        host.run("equip suit " + target.m_19879_());
        host.run("tick 2");
        float health = target.m_21223_();
        host.run("key heat down");
        host.run("tick 5");
        assertTrue(target.m_6084_() && target.m_21223_() < health && target.m_21223_() > 3.0F, "laser ticks only");
        // At the threshold of 3 named in the assertions, one more laser tick executes the target.
        target.m_21153_(3.0F);
        host.run("tick 1");
        assertFalse(target.m_6084_(), "executed at 3");
    }
}
