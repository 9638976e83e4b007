// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** Draws the overlays in order, each after RenderGuiOverlayEvent.Pre (cancel skips it); left/rightHeight stack the bars. */
public class ForgeGui extends Gui {
    public int leftHeight = 39, rightHeight = 39;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public ForgeGui(Minecraft minecraft) { super(minecraft); for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) overlays.add(o.type()); }
    /** Stand-in: the overlays in render order (RegisterGuiOverlaysEvent adds to it). */
    public List<NamedGuiOverlay> stubOverlays() { return overlays; }
    private Player player() { return f_92986_.m_91288_() instanceof Player p ? p : null; }
    public boolean shouldDrawSurvivalElements() { Player p = player(); return p != null && !p.m_7500_() && !p.m_5833_(); }

    @Override public void m_280421_(GuiGraphics g, float partial) {
        leftHeight = rightHeight = 39;
        if (MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, partial))) return;
        for (NamedGuiOverlay o : List.copyOf(overlays)) {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(g, partial, o))) continue;
            o.overlay().render(this, g, partial, g.m_280182_(), g.m_280206_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, partial, o));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, partial));
    }

    public void renderHotbar(GuiGraphics g, int w, int h) {
        if (player() == null) return;
        g.m_280218_(WIDGETS, w / 2 - 91, h - 22, 0, 0, 182, 22);
        // The selection frame is always drawn over the first slot, and no items are drawn; the
        // game places it at the selected slot, twenty pixels apart, and draws the items.
        g.m_280218_(WIDGETS, w / 2 - 92, h - 23, 0, 22, 24, 22);
    }
    public void renderCrosshair(GuiGraphics g, int w, int h) { if (f_92986_.f_91066_.m_92176_().m_90612_()) g.m_280218_(ICONS, (w - 15) / 2, (h - 15) / 2, 0, 0, 15, 15); }
    public void renderHealth(int w, int h, GuiGraphics g) {
        Player p = player(); if (p == null) return;
        int health = (int) Math.ceil(p.m_21223_()), absorb = (int) Math.ceil(p.m_6103_());
        float max = Math.max(p.m_21233_(), health);
        int rows = (int) Math.ceil((max + absorb) / 2.0F / 10.0F), rowHeight = Math.max(10 - (rows - 2), 3);
        int left = w / 2 - 91, top = h - leftHeight;
        leftHeight += rows * rowHeight;
        if (rowHeight != 10) leftHeight += 10 - rowHeight;
        int regen = p.m_21023_(MobEffects.f_19605_) ? f_92989_ % (int) Math.ceil(max + 5.0F) : -1;
        stubHearts(g, p, left, top, rowHeight, regen, max, health, health, absorb, false);
    }
    public void renderArmor(GuiGraphics g, int w, int h) {
        Player p = player(); if (p == null) return;
        int armor = p.getArmorValue(), left = w / 2 - 91, top = h - leftHeight;
        if (armor <= 0) return;
        for (int i = 0; i < 10; i++) g.m_280218_(ICONS, left + i * 8, top, i * 2 + 1 < armor ? 34 : i * 2 + 1 == armor ? 25 : 16, 9, 9, 9);
        leftHeight += 10;
    }
    public void renderFood(int w, int h, GuiGraphics g) {
        Player p = player(); if (p == null) return;
        int food = p.m_36324_().getFoodLevel(), right = w / 2 + 91, top = h - rightHeight;
        rightHeight += 10;
        for (int i = 0; i < 10; i++) {
            int x = right - i * 8 - 9, idx = i * 2 + 1;
            g.m_280218_(ICONS, x, top, 16, 27, 9, 9);
            // Icons ignore the hunger effect and the shake at zero saturation, both of which the
            // game's food bar shows.
            if (idx < food) g.m_280218_(ICONS, x, top, 52, 27, 9, 9); else if (idx == food) g.m_280218_(ICONS, x, top, 61, 27, 9, 9);
        }
    }
    public void renderAir(int w, int h, GuiGraphics g) {
        Player p = player(); if (p == null) return;
        int air = p.m_20146_(), max = p.m_6062_(), right = w / 2 + 91, top = h - rightHeight;
        if (!p.isEyeInWater() && air >= max) return;
        int full = (int) Math.ceil((air - 2) * 10.0 / max), part = (int) Math.ceil(air * 10.0 / max) - full;
        for (int i = 0; i < full + part; i++) g.m_280218_(ICONS, right - i * 8 - 9, top, i < full ? 16 : 25, 18, 9, 9);
        rightHeight += 10;
    }
    /**
     * Only the empty bar is drawn here, with no progress fill and no level number, unlike the
     * game's experience bar.
     */
    public void renderExperience(GuiGraphics g, int w, int h) { if (player() != null) g.m_280218_(ICONS, w / 2 - 91, h - 29, 0, 64, 182, 5); }
}
