/*
 * Draws a vertical rack of skill slots at the right edge of the screen from a list of Slot
 * records. render picks one scale and one or two columns from the screen height. It then hands
 * each column's sublist to drawColumn, which works inside a translated and scaled pose in unscaled
 * source pixels. After each render of a non-empty list, the public static fields hold a frame
 * count and the layout that was chosen.
 */
package dev.brivilia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Right-edge skill rack: each column is a hotbar strip built from {@code widgets.png} pieces and
 * rotated 90 degrees, vertically centered on the screen. The rack splits into two columns when a
 * single column would have to shrink below 0.72 scale. The names of active slots are drawn to the
 * left of the last column.
 */
public final class SkillColumn {

    /**
     * Sheet from which drawColumn cuts the strip middles, the two end caps and the selected-slot
     * outline, using fixed u and v coordinates.
     */
    private static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");

    /**
     * All three are unscaled; render multiplies them by the chosen scale when it places the
     * columns on screen.
     */
    private static final int PITCH = 20;   // slot center-to-center, source px
    private static final int THICK = 22;   // strip thickness, source px
    private static final int MARGIN = 3;   // right-edge gap, source px

    /** One column slot: a 16px frame of an icon strip, its key label, its name and its
     *  cooldown fraction. */
    public record Slot(ResourceLocation icons, int index, int textureWidth,
                       boolean active, String key, String name, boolean marked, float cooldown) {
        /**
         * Builds a slot with no cooldown. It passes 0, and drawColumn draws a veil only for values
         * above zero.
         */
        public Slot(ResourceLocation icons, int index, int textureWidth,
                    boolean active, String key, String name, boolean marked) {
            this(icons, index, textureWidth, active, key, name, marked, 0.0F);
        }
    }

    /** Diagnostics from the last render: frames drawn, placement, column split and scale. */
    public static int frames, lastX, lastY, lastColumns, lastSlotsPerColumn;
    /**
     * Never above 1, since render caps the scale at 1. It can still end below 0.72 when even two
     * columns do not fit, because the rack never splits further.
     */
    public static float lastScale;

    private SkillColumn() {
    }

    /**
     * Slots keep their list order: the first perColumn go down the right column, and the rest go
     * down the one to its left.
     */
    public static void render(GuiGraphics g, List<Slot> slots) {
        int n = slots.size();
        // An empty list draws nothing and leaves frames and the diagnostics unchanged.
        if (n == 0) return;
        Minecraft mc = Minecraft.m_91087_();
        // sw and sh act as the width and height the rack is laid out in: the rack is centred on sh
        // and anchored to sw.
        int sw = g.m_280182_(), sh = g.m_280206_();

        // Shrink to fit the screen height; split into two columns below 0.72 scale.
        float avail = sh - 6;
        int columns = 1;
        int perColumn = n;
        // For example, 17 slots are 342 px long. At sh 240, avail is 234 and the scale is 0.684,
        // so the rack splits into two columns of 9 (182 px), which fit at scale 1.
        float scale = Math.min(1f, avail / length(perColumn));
        if (scale < 0.72f) {
            columns = 2;
            // Odd counts round up, so the first column holds the extra slot.
            perColumn = (n + 1) / 2;
            scale = Math.min(1f, avail / length(perColumn));
        }
        // Sizes of one column after scaling. With two columns, stripLength follows the fuller
        // first column.
        float stripThickness = THICK * scale;
        float stripLength = length(perColumn) * scale;
        // Both columns share this top edge. A shorter second column ends higher.
        float startY = (sh - stripLength) / 2f;
        // The right edge of the rack; every column is placed leftward from here.
        float anchorX = sw - MARGIN;
        Font tr = mc.f_91062_;
        for (int c = 0; c < columns; c++) {
            int from = c * perColumn;
            int to = Math.min(n, from + perColumn);
            // Skips an empty second column. This happens when a single slot splits on a very short
            // screen.
            if (from >= to) break;
            // Column 0 is rightmost. Each further column steps left by one strip thickness plus a
            // scaled 2 px gap.
            float stripX = anchorX - (c + 1) * stripThickness - c * 2f * scale; // 2px gap
            // Only the last, leftmost column draws names, so the names never cover another column.
            drawColumn(g, tr, slots.subList(from, to), stripX, startY, scale, c == columns - 1);
        }
        // Counts only renders that drew something.
        frames++;
        // This is the left edge of the leftmost column: the stripX formula with c = columns - 1,
        // rounded. One column at scale 1 on sw 320 gives 320 - 3 - 22 = 295.
        lastX = Math.round(anchorX - columns * stripThickness - (columns - 1) * 2f * scale);
        lastY = Math.round(startY);
        lastColumns = columns;
        lastSlotsPerColumn = perColumn;
        lastScale = scale;
    }

    /**
     * The unscaled length of a column. For example, 9 slots give 9 * 20 + 2 = 182.
     */
    private static float length(int slots) {
        // The extra 2 px are the two 1 px end caps.
        return slots * PITCH + 2;
    }

    /** One column: the rotated strip with end caps and per-slot middles, the icons with their
     *  cooldown veils, marks and key labels, and, if asked, the active slots' names. */
    private static void drawColumn(GuiGraphics g, Font tr, List<Slot> slots,
                                   float stripX, float startY, float scale, boolean withNames) {
        int n = slots.size();
        PoseStack p = g.m_280168_();
        // Everything below is in source px. This push is popped at the end of the method, and the
        // two must stay balanced.
        p.m_85836_();
        // Moves the origin to the column's top-left corner on screen, then scales, so later
        // coordinates are source px.
        p.m_252880_(stripX, startY, 0);
        p.m_85841_(scale, scale, 1f);

        // The strip: widgets.png hotbar pieces rotated 90 degrees into a column.
        p.m_85836_();
        // The shift by THICK before the 90-degree turn keeps the rotated strip within x 0..THICK.
        // The strip's length then runs down the screen.
        p.m_252880_(THICK, 0, 0);
        p.m_252781_(Axis.f_252403_.m_252977_(90f));
        // The strip is slightly translucent. This tint stays set for the caps and middles until
        // the opaque reset after the outlines.
        g.m_280246_(1f, 1f, 1f, 0.92f);
        // In this turned frame the x coordinate runs along the column, so every piece is placed
        // along x at 1 + i * PITCH.
        g.m_280218_(WIDGETS, 0, 0, 0, 0, 1, THICK);                       // left cap
        // Each slot middle is one PITCH of the hotbar taken from u = 21. The caps are 1 px wide at
        // u 0 and 181.
        for (int i = 0; i < n; i++) g.m_280218_(WIDGETS, 1 + i * PITCH, 0, 21, 0, PITCH, THICK);
        g.m_280218_(WIDGETS, 1 + n * PITCH, 0, 181, 0, 1, THICK);         // right cap
        // Only active slots get the gold-tinted outline; any number of slots may be active at
        // once.
        for (int i = 0; i < n; i++) {
            if (slots.get(i).active) {
                g.m_280246_(1f, 0.82f, 0.25f, 1f);
                // The 24x24 outline at v 22 is offset by -1 to surround the 22 px slot.
                g.m_280218_(WIDGETS, -1 + i * PITCH, -1, 0, 22, 24, 24); // selected outline
            }
        }
        // Resets the tint so the icons start from opaque white.
        g.m_280246_(1f, 1f, 1f, 1f);
        // Pops only the rotation; the translate and scale stay in force for the icons and the
        // names.
        p.m_85849_();

        // The icons and key labels.
        for (int i = 0; i < n; i++) {
            Slot q = slots.get(i);
            // The slot's top in the unturned column frame. The icon sits 3 px in and 2 px down
            // from it.
            int iy = 1 + i * PITCH;
            // Inactive icons are dimmed to 78 percent brightness.
            float ib = q.active ? 1f : 0.78f;
            g.m_280246_(ib, ib, ib, 1f);
            // Frame u is index * 16 within a strip 16 px high, so textureWidth has to be the icon
            // image's real width for frames to map right.
            g.m_280163_(q.icons, 3, iy + 2, q.index * 16, 0F, 16, 16, q.textureWidth, 16);
            g.m_280246_(1f, 1f, 1f, 1f);
            if (q.cooldown > 0f) {
                // The veil grows from the top, with cooldown clamped at 1. For example, 0.5 gives
                // 8 px.
                int veil = Math.round(16f * Math.min(1f, q.cooldown));
                // The veil covers the icon's width, x 3 to 19, and runs downward from the icon's
                // top edge.
                g.m_280509_(3, iy + 2, 19, iy + 2 + veil, 0xA0000000);
            }
            // A 3x3 red mark in the icon's top-left corner.
            if (q.marked) g.m_280509_(4, iy + 3, 7, iy + 6, 0xFFFF4A3D);
            // Key label in the slot's lower-right corner, shrunk to fit the slot.
            String k = q.key();
            if (k != null && !k.isEmpty()) {
                float ks = 0.5f;
                // The unscaled text width, used both for the shrink test and for right alignment.
                int kw = tr.m_92895_(k);
                // Labels wider than 17 px at half scale shrink, with a floor of 0.34.
                if (kw * ks > 17f) ks = Math.max(0.34f, 17f / kw);
                p.m_85836_();
                // Right-aligned to x 20 and bottom-aligned in the slot. z 200 lifts the label
                // above the icons.
                p.m_252880_(20f - kw * ks, iy + 19f - 8f * ks, 200f);
                p.m_85841_(ks, ks, 1f);
                // Active slots get a gold label and others a white one.
                g.m_280056_(tr, k, 0, 0, q.active ? 0xFFFFE08A : 0xFFFFFFFF, true);
                p.m_85849_();
            }
        }

        // Names of the active slots, on a dark backing just left of the strip.
        if (withNames) for (int i = 0; i < n; i++) {
            Slot q = slots.get(i);
            // Inactive slots and empty or null names are skipped, so only active slots take up
            // space beside the strip.
            if (!q.active || q.name == null || q.name.isEmpty()) continue;
            float ts = 0.75f;
            int tw = tr.m_92895_(q.name);
            // Names at 0.75 scale are right-aligned 4 px left of the strip. The backing ends at x
            // -2.
            float tx = -4f - tw * ts;
            // The text is 8 * 0.75 = 6 px tall and sits 8 to 14 px below the top of slot i's strip
            // span.
            float ty = 1 + i * PITCH + 7f;
            // The backing pads the text by 3 px on the left, 2 px above and 1 px below. A 40 px
            // name gives tx -34, so the backing spans x -37 to -2.
            g.m_280509_(Math.round(tx - 3f), Math.round(ty - 2f),
                    -2, Math.round(ty + 8f * ts + 1f), 0xA0000000);
            p.m_85836_();
            p.m_252880_(tx, ty, 0);
            p.m_85841_(ts, ts, 1f);
            g.m_280056_(tr, q.name, 0, 0, 0xFFFFE08A, true);
            p.m_85849_();
        }
        // Pops the translate and scale pushed when the method began.
        p.m_85849_();
    }
}
