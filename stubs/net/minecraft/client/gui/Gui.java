// Stand-in of the host (Minecraft) for running the mod here; not the real code.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class Gui {
    protected static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png"), WIDGETS = new ResourceLocation("textures/gui/widgets.png");
    protected final Minecraft f_92986_; // minecraft
    protected int f_92989_; // tickCount
    public Gui(Minecraft minecraft) { f_92986_ = minecraft; }
    public int m_93079_() { return f_92989_; }
    /** Stand-in: one gui tick, run by the client tick. */
    public void stubTick() { f_92989_++; }
    /**
     * Draws nothing here, unlike the game's Gui, which draws the whole HUD.
     */
    public void m_280421_(GuiGraphics graphics, float partialTick) {}

    protected final void stubHearts(GuiGraphics g, Player player, int x, int y, int rowHeight, int regen, float maxHealth, int health, int displayHealth, int absorption, boolean blink) { m_168688_(g, player, x, y, rowHeight, regen, maxHealth, health, displayHealth, absorption, blink); }
    /** Containers, then full and half hearts (health and absorption), ten per row; the regen heart is raised 2 px. */
    private void m_168688_(GuiGraphics g, Player player, int x, int y, int rowHeight, int regen, float maxHealth, int health, int displayHealth, int absorption, boolean blink) {
        // The player is never read, so hearts are always the plain kind, never poisoned, withered,
        // frozen or hardcore, and they never shake at low health as the game's do.
        int containers = (int) Math.ceil(maxHealth / 2.0), extra = (int) Math.ceil(absorption / 2.0);
        for (int i = containers + extra - 1; i >= 0; i--) {
            int hx = x + i % 10 * 8, hy = y - i / 10 * rowHeight;
            if (i == regen) hy -= 2;
            g.m_280218_(ICONS, hx, hy, blink ? 25 : 16, 0, 9, 9);
            int half = i * 2;
            if (i >= containers) {
                int a = half - containers * 2;
                if (a < absorption) g.m_280218_(ICONS, hx, hy, a + 1 == absorption ? 169 : 160, 0, 9, 9);
                continue;
            }
            if (blink && half < displayHealth) g.m_280218_(ICONS, hx, hy, half + 1 == displayHealth ? 79 : 70, 0, 9, 9);
            if (half < health) g.m_280218_(ICONS, hx, hy, half + 1 == health ? 61 : 52, 0, 9, 9);
        }
    }
}
