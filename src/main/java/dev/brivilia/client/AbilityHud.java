/*
 * Forwards each HUD render pass unchanged to SkillBar.render.
 */
package dev.brivilia.client;

import net.minecraft.client.gui.GuiGraphics;

/** The HUD entry point (RenderGuiEvent.Post): the power rack. */
public final class AbilityHud {
    private AbilityHud() {}

    public static void render(GuiGraphics g) { SkillBar.render(g); }
}
