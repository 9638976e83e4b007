// Stand-in of the host (Forge) for running the mod here; not the real code.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The vanilla overlays in render order (a plain subset), each drawing something plain. */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar", (gui, g, p, w, h) -> gui.renderHotbar(g, w, h)),
    CROSSHAIR("crosshair", (gui, g, p, w, h) -> gui.renderCrosshair(g, w, h)),
    PLAYER_HEALTH("player_health", (gui, g, p, w, h) -> { if (gui.shouldDrawSurvivalElements()) gui.renderHealth(w, h, g); }),
    ARMOR_LEVEL("armor_level", (gui, g, p, w, h) -> { if (gui.shouldDrawSurvivalElements()) gui.renderArmor(g, w, h); }),
    FOOD_LEVEL("food_level", (gui, g, p, w, h) -> { if (gui.shouldDrawSurvivalElements()) gui.renderFood(w, h, g); }),
    AIR_LEVEL("air_level", (gui, g, p, w, h) -> { if (gui.shouldDrawSurvivalElements()) gui.renderAir(w, h, g); }),
    EXPERIENCE_BAR("experience_bar", (gui, g, p, w, h) -> { if (gui.shouldDrawSurvivalElements()) gui.renderExperience(g, w, h); });

    private final NamedGuiOverlay type;
    VanillaGuiOverlay(String id, IGuiOverlay overlay) { type = new NamedGuiOverlay(new ResourceLocation("minecraft", id), overlay); }
    public ResourceLocation id() { return type.id(); }
    public NamedGuiOverlay type() { return type; }
}
