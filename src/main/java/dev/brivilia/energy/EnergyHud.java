/*
 * Draws the energy bar for the suited local player. The bar has a dark frame, a gold fill
 * proportional to EnergyClient.displayedEnergy, a sun icon with a dark glyph at its left, and an
 * infinity marker when the player is unlimited. The icon and marker come from fixed pixel tables
 * drawn as filled rectangles. render is called each frame from the overlay registered in
 * EnergyClient.Setup. It records the chosen layout in public static fields and in EnergyClient's
 * counters.
 */
package dev.brivilia.energy;

import dev.brivilia.client.ClientPowers;
import dev.brivilia.power.Energy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

public final class EnergyHud {

    /**
     * Each row is {startX, endX} on a 14-wide grid and is drawn 2 px tall. Scaling by 20/14 turns
     * {0, 14} into 0..20, giving a 20x18 sun.
     */
    private static final int[][] SUN = {
            {3, 11}, {1, 13}, {0, 14}, {1, 13}, {2, 12}, {3, 11}, {4, 10}, {5, 9}, {6, 8}
    };
    /**
     * Each entry is {x1, row1, x2, row2} on the same grid, with rows doubled like the sun.
     */
    private static final int[][] GLYPH = {
            {4, 1, 10, 2}, {3, 2, 6, 3}, {5, 3, 10, 4}, {8, 4, 11, 5}, {4, 5, 10, 6}
    };
    // A 9x5 infinity marker drawn as one-pixel-high runs of {startX, row, endX}.
    private static final int[][] INFINITY = {
            {1, 0, 3}, {6, 0, 8},
            {0, 1, 1}, {3, 1, 4}, {5, 1, 6}, {8, 1, 9},
            {0, 2, 1}, {4, 2, 5}, {8, 2, 9},
            {0, 3, 1}, {3, 3, 4}, {5, 3, 6}, {8, 3, 9},
            {1, 4, 3}, {6, 4, 8}
    };
    public static final int INFINITY_WIDTH = 9;
    public static final int INFINITY_HEIGHT = 5;
    /**
     * Opaque blue used only for the marker inside the bar.
     */
    private static final int INFINITY_COLOR = 0xFF1B3FA8;

    /**
     * Each run becomes a one-pixel-high rectangle from x + startX to x + endX on row y + row.
     */
    public static void drawInfinity(GuiGraphics graphics, int x, int y, int color) {
        for (int[] run : INFINITY) {
            graphics.m_280509_(x + run[0], y + run[1], x + run[2], y + run[1] + 1, color);
        }
    }

    // Layout of the last drawn frame, kept for inspection.
    public static int lastX;
    public static int lastY;
    public static int lastWidth;
    public static boolean lastUnlimited;
    public static int lastMarkerX;
    public static int lastMarkerY;
    public static int unlimitedFrames;

    private EnergyHud() {
    }

    public static void render(GuiGraphics graphics, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // When there is no player, f_92062_ is set or the player is unsuited, nothing is drawn and
        // no layout or counter is updated.
        if (player == null || minecraft.f_91066_.f_92062_ || !ClientPowers.suited(player)) return;

        // Beside the hotbar when there is room, otherwise above it at the left edge;
        // an unlimited player gets the infinity marker inside the bar.
        boolean unlimited = EnergyClient.unlimited(player);
        float energy = EnergyClient.displayedEnergy(player);
        // The bar must end 36 px left of the hotbar and needs at least 64 px. Width 427 gives 122
        // - 36 - 6 = 80, drawn beside the hotbar. Width 320 gives 27, so it moves above the hotbar
        // at 126 px.
        int hearts = width / 2 - 91;
        int maximum = hearts - 36;
        int energyWidth = Math.min(126, maximum - 6);
        final int x;
        final int y;
        if (energyWidth >= 64) {
            // x places the bar's right end exactly at maximum.
            x = maximum - energyWidth;
            y = height - 22;
        } else {
            energyWidth = Math.min(126, Math.max(64, width - 12));
            x = 6;
            // Above the hotbar the bar sits 31 px higher than in the beside-hotbar position and is
            // pinned 6 px from the left edge.
            y = height - 53;
        }
        // The fill starts at x + 26 and stops 2 px inside the frame. An 80 px bar gives 52, and 50
        // energy fills 26 of it.
        int inner = Math.max(1, energyWidth - 28);
        // The outer frame runs from x + 24 to the bar end and is 11 px tall, with a 1 px inset
        // face inside it. The space left of x + 24 holds the sun.
        graphics.m_280509_(x + 24, y + 4, x + energyWidth, y + 15, 0xE51F1808);
        graphics.m_280509_(x + 25, y + 5, x + energyWidth - 1, y + 14, 0xFF64501A);
        // A very small energy rounds to 0, and then no fill is drawn.
        int filled = Math.round(inner * energy / Energy.MAX);
        if (filled > 0) {
            graphics.m_280509_(x + 26, y + 6, x + 26 + filled, y + 13, 0xFFF1BA29);
            graphics.m_280509_(x + 26, y + 6, x + 26 + filled, y + 8, 0xFFFFE878);
        }
        for (int row = 0; row < SUN.length; row++) {
            // The scaled x uses integer division, so grid column 3 lands at 4 px and column 11 at
            // 15 px.
            graphics.m_280509_(x + SUN[row][0] * 20 / 14, y + row * 2, x + SUN[row][1] * 20 / 14, y + row * 2 + 2, 0xFFFFD34A);
        }
        for (int[] glyph : GLYPH) {
            // Each glyph stroke is the rectangle between its two corners after the same scaling;
            // row 1 to row 2 spans y + 2 to y + 4.
            graphics.m_280509_(x + glyph[0] * 20 / 14, y + glyph[1] * 2,
                    x + glyph[2] * 20 / 14, y + glyph[3] * 2, 0xFF735014);
        }
        if (unlimited) {
            // With an 80 px bar the marker spans x + 68 to x + 77.
            int markerX = x + energyWidth - 3 - INFINITY_WIDTH;
            // Right-aligned 3 px from the bar end and centred in the 7 px fill rows.
            int markerY = y + 7;
            drawInfinity(graphics, markerX, markerY, INFINITY_COLOR);
            lastMarkerX = markerX;
            lastMarkerY = markerY;
            unlimitedFrames++;
        }
        // lastUnlimited is written on every drawn frame, while the marker fields keep their values
        // from the last unlimited frame.
        lastUnlimited = unlimited;
        EnergyClient.lastEnergy = energy;
        EnergyClient.lastEnergyWidth = energyWidth;
        // Matches the 9 sun rows at 2 px each.
        EnergyClient.lastEnergyHeight = 18;
        EnergyClient.hudFrames++;
        lastX = x;
        lastY = y;
        lastWidth = energyWidth;
    }
}
