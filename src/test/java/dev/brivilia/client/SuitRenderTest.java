/*
 * Renders frames in the example host and compares per-pass vertex counts against box arithmetic,
 * at 24 vertices per box (6 faces x 4). It also checks the shoulder camera's place in the F5 cycle
 * and the fallback when a style texture is missing. The suited helper and the frame parser feed
 * every test, and the frame counts are keyed by render type and texture.
 */
package dev.brivilia.client;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Suit, glow, eyes, cape and the blank armour pass in a frame, the Absolute passes, and the shoulder camera in the F5 cycle. */
class SuitRenderTest {
    private static final String TEX = "brivilia:textures/entity/";

    /**
     * The 25 ticks let the suited state reach the client before anything is drawn.
     */
    private static ExampleHost suited(String style) { ExampleHost h = ExampleHost.start(); h.run("equip " + style); h.run("tick 25"); return h; }

    /** Vertices per "render type + texture" of one frame. */
    private static Map<String, Integer> frame(ExampleHost h) {
        Map<String, Integer> m = new HashMap<>();
        // Only four-token lines count. Tokens 1 and 2 form the key and token 3 is the vertex
        // count. A repeated key keeps the last count.
        for (String l : h.run("frame").split("\n")) { String[] p = l.split(" "); if (p.length == 4) m.put(p[1] + " " + p[2], Integer.parseInt(p[3])); }
        return m;
    }
    /**
     * An absent pass reads as 0, so "not drawn" can be asserted as a zero count.
     */
    private static int n(Map<String, Integer> m, String key) { return m.getOrDefault(key, 0); }

    @Test
    void suitedFrameDrawsSuitGlowEyesAndCape() {
        ExampleHost h = suited("suit");
        Map<String, Integer> f = frame(h);
        // Chest 3 boxes, legs and boots 2 each (the chest owns the body): 7 x 24; the relief: 7 boxes x 10 quads.
        assertEquals(168, n(f, "entity_cutout_no_cull " + TEX + "suit_s2025_hd.png"), f.toString());
        // 7 relief boxes x 10 quads x 4 vertices = 280.
        assertEquals(280, n(f, "entity_translucent_emissive " + TEX + "suit_s2025_glow.png"));
        assertTrue(n(f, "entity_cutout " + TEX + "cape_s2025_hd.png") > 1000);
        assertFalse(f.keySet().stream().anyMatch(k -> k.startsWith("eyes")), "the helmet covers the eyes");
        // The host's armour pass draws the mod's blank texture (4 pieces: 10 boxes x 24), never the material's.
        assertEquals(240, n(f, "armor_cutout_no_cull brivilia:textures/models/armor/blank.png"), f.toString());
        assertFalse(f.keySet().stream().anyMatch(k -> k.contains("netherite")), f.toString());
        assertNotNull(SuitRenderTest.class.getResource("/assets/brivilia/textures/models/armor/blank.png"));
        // With the helmet slot replaced and the heat key held for 3 ticks, an eyes pass of at
        // least 32 vertices must appear.
        h.player().m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        h.run("key heat down"); h.run("tick 3");
        f = frame(h);
        assertTrue(f.entrySet().stream().anyMatch(e -> e.getKey().startsWith("eyes ") && e.getValue() >= 32), f.toString());
        h.run("key heat up");
    }

    @Test
    void absoluteStyleAddsItsPasses() {
        ExampleHost h = suited("absolute");
        frame(h); // the first frame requests the style textures
        Map<String, Integer> f = frame(h);
        assertEquals(168, n(f, "entity_cutout_no_cull " + TEX + "suit_absolute.png"), f.toString());
        // The 280 relief vertices of the s2025 glow plus 120 for the Absolute bloom.
        assertEquals(280 + 120, n(f, "entity_translucent_emissive " + TEX + "suit_absolute_glow.png"), "relief + bloom");
        assertTrue(n(f, "entity_cutout " + TEX + "cape_absolute.png") > 1000);
        assertFalse(f.keySet().stream().anyMatch(k -> k.contains("s2025")), f.toString());
        // Each press is ticked so that it registers before LaserType is read again.
        while (!LaserType.selectedBlast()) { h.run("key lasermode tap"); h.run("tick"); }
        h.run("key heat down"); h.run("tick 3");
        f = frame(h);
        // Two more boxes, 2 x 24 = 48, draw the blast sleeves while the heat is on.
        assertEquals(168 + 48, n(f, "entity_cutout_no_cull " + TEX + "suit_absolute.png"), "blast sleeves: " + f);
        // The 400 of the cold glow, plus a 280 hot pass and 48 for the blast arms.
        assertEquals(400 + 280 + 48, n(f, "entity_translucent_emissive " + TEX + "suit_absolute_glow.png"), "hot pass + blast arms");
        h.run("key heat up");
    }

    private static double[] campos(String status) {
        // Takes the text after "campos=" and splits it on commas or whitespace. For
        // "campos=0.24,1.64,0.02 ..." it gives 0.24, 1.64 and 0.02.
        String[] v = status.substring(status.indexOf("campos=") + 7).split("[,\\s]");
        return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2])};
    }

    @Test
    void f5CyclesThroughShoulderView() {
        ExampleHost h = suited("suit");
        // Suited, the first tap is the shoulder view, which still reports THIRD_PERSON_BACK. The
        // plain back view follows, so the cycle has one extra step.
        String[] cycle = {"THIRD_PERSON_BACK", "THIRD_PERSON_BACK", "THIRD_PERSON_FRONT", "FIRST_PERSON"};
        for (int i = 0; i < 4; i++) {
            h.run("key togglePerspective tap"); h.run("tick");
            String s = h.run("status");
            assertTrue(s.contains("camera=" + cycle[i]), s);
            assertEquals(i == 0, ShoulderCamera.isShoulderActive(), s);
            double[] c = campos(s);
            // Eyes at 0.5,1.62,0.5 facing +z: the shoulder view enters 0.55 along its arm, behind and to the right.
            if (i == 0) assertArrayEquals(new double[] {0.24, 1.64, 0.02}, c, 0.011);
            // The plain back view sits 4 blocks behind the eyes: z 0.5 - 4 = -3.5.
            if (i == 1) assertArrayEquals(new double[] {0.5, 1.62, -3.5}, c, 0.011);
        }
        // Unsuited, one tap from first person goes straight to the plain back view with no
        // shoulder step.
        h.run("equip none"); h.run("tick 3");
        h.run("key togglePerspective tap"); h.run("tick");
        assertTrue(h.run("status").contains("camera=THIRD_PERSON_BACK") && !ShoulderCamera.isShoulderActive(), "unsuited: the plain cycle");
    }

    @Test
    void piecesNotWornAreNotDrawn() {
        ExampleHost h = suited("suit");
        h.player().m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_); h.player().m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        h.run("tick");
        Map<String, Integer> f = frame(h);
        // Only the chest's 3 boxes remain: 3 x 24 = 72.
        assertEquals(72, n(f, "entity_cutout_no_cull " + TEX + "suit_s2025_hd.png"), "body and arms only: " + f);
        // 3 boxes x 10 quads x 4 = 120.
        assertEquals(120, n(f, "entity_translucent_emissive " + TEX + "suit_s2025_glow.png"));
        assertTrue(n(f, "entity_cutout " + TEX + "cape_s2025_hd.png") > 0);
        h.run("equip suit"); h.player().m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_); h.run("tick");
        f = frame(h);
        assertEquals(72 + 48, n(f, "entity_cutout_no_cull " + TEX + "suit_s2025_hd.png"), "with no chest the legs piece draws the body: " + f);
        assertEquals(0, n(f, "entity_cutout " + TEX + "cape_s2025_hd.png"), "no chest, no cape");
    }

    @Test
    void missingStyleTextureFallsBack() {
        ExampleHost h = suited("absolute");
        Thread t = Thread.currentThread(); ClassLoader cl = t.getContextClassLoader();
        // Hiding suit_absolute.png behind the context class loader makes that one resource look
        // missing. stubReloadResources makes the textures get checked again.
        t.setContextClassLoader(new ClassLoader(cl) {
            @Override public URL getResource(String name) { return name.endsWith("/suit_absolute.png") ? null : super.getResource(name); }
        });
        try {
            h.client().stubReloadResources();
            // As in the Absolute test, the first frame requests the style textures and the second
            // one is counted.
            frame(h);
            Map<String, Integer> f = frame(h);
            assertEquals(0, n(f, "entity_cutout_no_cull " + TEX + "suit_absolute.png"), f.toString());
            assertEquals(168, n(f, "entity_cutout_no_cull " + TEX + "suit_s2025_hd.png"), "the HD 2025 suit stands in");
            assertTrue(n(f, "entity_cutout " + TEX + "cape_absolute.png") > 0, "the style's other textures still draw");
        } finally { t.setContextClassLoader(cl); h.client().stubReloadResources(); }
        // The loader is restored and resources reloaded in finally, so the Absolute suit texture
        // reads as ready again here.
        assertTrue(SuitTexture.ready(new net.minecraft.resources.ResourceLocation("brivilia", "textures/entity/suit_absolute.png")));
    }
}
